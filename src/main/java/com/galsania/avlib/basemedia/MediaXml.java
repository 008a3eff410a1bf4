/*
 * Serialises each media command into a one-line XML request string whose root attribute is the
 * command name. Every static builder creates a Request, chains put calls that each append one
 * child element in call order, and finishes with build(), which closes the root. put writes null
 * as an empty element, booleans as 1 or 0 and anything else through String.valueOf. escape()
 * replaces the five XML special characters in both the command name and each value. Nothing here
 * parses a reply or holds state between calls.
 */
package com.galsania.avlib.basemedia;

/**
 * Builds the XML stream requests (data type XML_STREAM) that MediaControl hands to MediaNative.
 * Every request has the form
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;request cmd="NAME"&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/request&gt;
 * </pre>
 * where NAME is the method name below; booleans are written 1/0 and text is XML-escaped.
 */
final class MediaXml {

    /**
     * Only static builders exist, so no instance is ever needed.
     */
    private MediaXml() {
    }

    /**
     * Accumulates the entries of one request.
     */
    private static final class Request {
        /**
         * build() appends the closing tag to this builder, so each Request is built once and then
         * dropped.
         */
        private final StringBuilder xml = new StringBuilder();

        Request(String cmd) {
            // The command goes inside a double-quoted attribute, which is why escape() also turns
            // '"' into &quot;.
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request cmd=\"").append(escape(cmd)).append("\">");
        }

        /**
         * The key is written as given and only the value is escaped; put("token", null) gives
         * <token></token>, and put("timestamp", 1234L) gives <timestamp>1234</timestamp>.
         * Returning this lets the builders chain entries, and the chain order is the element
         * order.
         */
        Request put(String key, Object value) {
            String text;
            if (value == null) {
                text = "";
            } else if (value instanceof Boolean) {
                // put("mute", true) writes <mute>1</mute>; false writes 0.
                text = ((Boolean) value) ? "1" : "0";
            } else {
                text = String.valueOf(value);
            }
            xml.append('<').append(key).append('>').append(escape(text)).append("</").append(key).append('>');
            return this;
        }

        String build() {
            return xml.append("</request>").toString();
        }
    }

    /**
     * text must not be null, which put guarantees by turning null into "" first. For example
     * a<b&"c becomes a&lt;b&amp;&quot;c.
     */
    static String escape(String text) {
        // The capacity is only a starting size; each replaced character adds three to five more
        // chars and the builder grows as needed.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                // Every other character, non-ASCII included, is copied unchanged.
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /*------------------------------------------ 媒体库 ------------------------------------------*/

    static String initialize() {
        // No entries: the result is just the XML declaration followed by <request
        // cmd="initialize"></request>.
        return new Request("initialize").build();
    }

    /**
     * surface and play_type are ints written in decimal, and a null token becomes an empty
     * <token></token> element.
     */
    static String play(String userId, String url, int surface, int playType, String token) {
        return new Request("play").put("user_id", userId).put("url", url).put("surface", surface)
                .put("play_type", playType).put("token", token).build();
    }

    static String playStop(String userId, int channel, int playType) {
        return new Request("playStop").put("user_id", userId).put("channel", channel).put("play_type", playType).build();
    }

    static String playPause(String userId, int channel) {
        return new Request("playPause").put("user_id", userId).put("channel", channel).build();
    }

    static String continuePlay(String userId, int channel) {
        return new Request("continuePlay").put("user_id", userId).put("channel", channel).build();
    }

    static String changePlayPosition(String userId, int minute, int second) {
        return new Request("changePlayPosition").put("user_id", userId).put("minute", minute).put("second", second).build();
    }

    /**
     * command is passed through as a number; the builder gives it no on or off meaning.
     */
    static String playRecordOnOff(String userId, int command, int channel, String path) {
        return new Request("playRecordOnOff").put("user_id", userId).put("command", command).put("channel", channel)
                .put("path", path).build();
    }

    static String playVideoCapture(String path, int channel) {
        return new Request("playVideoCapture").put("path", path).put("channel", channel).build();
    }

    static String setSurface(String userId, int channel, int agreement) {
        return new Request("setSurface").put("user_id", userId).put("channel", channel).put("agreement", agreement).build();
    }

    /**
     * mute is a boolean, so the element text is 1 when muting and 0 otherwise.
     */
    static String muteCtr(String userId, boolean mute, int agreement) {
        return new Request("muteCtr").put("user_id", userId).put("mute", mute).put("agreement", agreement).build();
    }

    /**
     * Only user_id and agreement go into this string; the audio bytes are not part of the XML.
     */
    static String audioData(String userId, int agreement) {
        return new Request("audioData").put("user_id", userId).put("agreement", agreement).build();
    }

    /**
     * The on flag is written as 1 or 0 between user_id and device_id.
     */
    static String intercomOnOff(String userId, boolean on, String deviceId, int agreement) {
        return new Request("intercomOnOff").put("user_id", userId).put("on", on).put("device_id", deviceId)
                .put("agreement", agreement).build();
    }

    /*------------------------------------------ 推流/本地录像 ------------------------------------------*/

    static String loginMediaServer(String userId, String connectId) {
        // connect_id is escaped like any other value, so it may contain XML special characters.
        return new Request("loginMediaServer").put("user_id", userId).put("connect_id", connectId).build();
    }

    static String logoutMediaServer(String userId) {
        return new Request("logoutMediaServer").put("user_id", userId).build();
    }

    /**
     * A null url is still written, as an empty <url></url> element.
     */
    static String pushOnOff(String userId, boolean on, String url) {
        return new Request("pushOnOff").put("user_id", userId).put("on", on).put("url", url).build();
    }

    static String recordOnOff(String userId, boolean on, String path) {
        return new Request("recordOnOff").put("user_id", userId).put("on", on).put("path", path).build();
    }

    /**
     * pause is written as 1 or 0.
     */
    static String recordPause(String userId, boolean pause) {
        return new Request("recordPause").put("user_id", userId).put("pause", pause).build();
    }

    /**
     * Header of one NV21 preview frame passed with InputAudioData's data argument.
     */
    static String videoData(String userId, int length, int rate, int rotation) {
        // length, rate and rotation are ints and appear in that order after user_id.
        return new Request("videoData").put("user_id", userId).put("length", length).put("rate", rate)
                .put("rotation", rotation).build();
    }

    /**
     * Header of one NV21 preview frame to be saved as a picture at path.
     */
    static String videoScreenshot(String userId, String path, int length) {
        // path is escaped, and length follows it as a decimal int.
        return new Request("videoScreenshot").put("user_id", userId).put("path", path).put("length", length).build();
    }

    /*------------------------------------------ P2P ------------------------------------------*/

    static String jclink_Init(String clientId, String server, int serverPort, String turnServer, int turnServerPort, String authUrl) {
        // The two ports are ints; the other four values are escaped strings.
        return new Request("jclink_Init").put("client_id", clientId).put("server", server).put("server_port", serverPort)
                .put("turn_server", turnServer).put("turn_server_port", turnServerPort).put("auth_url", authUrl).build();
    }

    static String jclink_UnInit(String clientId) {
        return new Request("jclink_UnInit").put("client_id", clientId).build();
    }

    static String jclink_mobile_link(String clientId, String token, String accessKey, String secretKey, String iotId,
                                     String deviceId, int relay) {
        // Seven entries in this fixed order, with relay written as a decimal int.
        return new Request("jclink_mobile_link").put("client_id", clientId).put("token", token).put("access_key", accessKey)
                .put("secret_key", secretKey).put("iot_id", iotId).put("device_id", deviceId).put("relay", relay).build();
    }

    static String jclink_mobile_Unlink(String clientId, long timestamp) {
        // timestamp is a long, so String.valueOf writes it in full, e.g. 1700000000000 stays
        // 1700000000000.
        return new Request("jclink_mobile_Unlink").put("client_id", clientId).put("timestamp", timestamp).build();
    }

    static String jclink_mobile_add_stream(String clientId, String deviceId, String action, long timeBegin, long timeEnd,
                                           int channel, int deviceStatus) {
        // time_begin and time_end are longs written in decimal; action is escaped text.
        return new Request("jclink_mobile_add_stream").put("client_id", clientId).put("device_id", deviceId)
                .put("action", action).put("time_begin", timeBegin).put("time_end", timeEnd).put("channel", channel)
                .put("device_status", deviceStatus).build();
    }

    static String jclink_mobile_del_stream(String clientId, long timestamp) {
        return new Request("jclink_mobile_del_stream").put("client_id", clientId).put("timestamp", timestamp).build();
    }

    static String p2p_set_data(String clientId, String json, String deviceId) {
        // The JSON goes in as element text, so its quotes are escaped: {"a":1} becomes
        // {&quot;a&quot;:1}.
        return new Request("p2p_set_data").put("client_id", clientId).put("data", json).put("device_id", deviceId).build();
    }

    static String iot_topic_set(String clientId, String topic) {
        // topic is the only value after client_id.
        return new Request("iot_topic_set").put("client_id", clientId).put("topic", topic).build();
    }

    static String iot_topic_unsubcribe(String clientId, String topic) {
        return new Request("iot_topic_unsubcribe").put("client_id", clientId).put("topic", topic).build();
    }

    static String p2p_iot_publish(String clientId, String topic, String message) {
        // message is escaped text, so any markup inside it arrives as plain characters.
        return new Request("p2p_iot_publish").put("client_id", clientId).put("topic", topic).put("message", message).build();
    }

    static String jclink_mobile_close_voice(String clientId, String deviceId, int channel) {
        // channel is written last as a decimal int.
        return new Request("jclink_mobile_close_voice").put("client_id", clientId).put("device_id", deviceId)
                .put("channel", channel).build();
    }

    static String jclink_mobile_PlayCapture(String clientId, int channel, String path) {
        return new Request("jclink_mobile_PlayCapture").put("client_id", clientId).put("channel", channel).put("path", path).build();
    }

    static String liveRecordCtr(String clientId, int channel, int serverCtr, boolean open, String deviceId) {
        // open is a boolean written as 1 or 0; server_ctr is passed through as a number.
        return new Request("liveRecordCtr").put("client_id", clientId).put("channel", channel).put("server_ctr", serverCtr)
                .put("open", open).put("device_id", deviceId).build();
    }

    static String jclink_mobile_remoteFileRequest(String clientId, String deviceId, String fileName, int channel,
                                                  int offset, String password) {
        // offset is an int; password is escaped like the other strings.
        return new Request("jclink_mobile_remoteFileRequest").put("client_id", clientId).put("device_id", deviceId)
                .put("file_name", fileName).put("channel", channel).put("offset", offset).put("password", password).build();
    }

    static String jclink_mobile_remoteFileCtrlRequest(String clientId, String deviceId, int kind, int value, int extra,
                                                      int flags, int size) {
        // The five int arguments are written in argument order after device_id.
        return new Request("jclink_mobile_remoteFileCtrlRequest").put("client_id", clientId).put("device_id", deviceId)
                .put("kind", kind).put("value", value).put("extra", extra).put("flags", flags).put("size", size).build();
    }
}
