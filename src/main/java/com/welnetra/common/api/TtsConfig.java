/*
 * Holds the settings for a speech synthesizer: app id, key, secret, TtsMode, extra parameters and
 * a SpeechSynthesizerListener. They are set only through the public constructor and read through
 * getters, with no setters.
 */
package com.welnetra.common.api;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class TtsConfig {

    private TtsMode mode;
    private String appId;
    private String appKey;
    private SpeechSynthesizerListener listener;
    /**
     * Stored as given, so later changes the caller makes to this map show through getParams.
     */
    private Map<String, String> params;
    private String appSecret;

    /**
     * The private no-arg constructor leaves every field null and can only be called from inside
     * this class.
     */
    private TtsConfig() {
    }

    public TtsConfig(String appId, String appKey, String appSecret, TtsMode mode, Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.mode = mode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public TtsMode getMode() {
        return mode;
    }


}
