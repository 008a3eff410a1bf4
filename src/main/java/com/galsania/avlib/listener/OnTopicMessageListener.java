package com.galsania.avlib.listener;

/**
 * Receives the messages published to the MQTT topic set with {@code MediaControl.setTopic}.
 */
public interface OnTopicMessageListener {

    /**
     * @param msg the message text as published to the topic
     */
    void onMessage(String msg);
}
