/*
 * Logs each speech synthesis and playback callback to the Android log under one tag, together with
 * the callback's serial number. It covers the start and finish of synthesis, the start and finish
 * of playback, and errors. Every message passes through the protected log method, so a subclass
 * can reroute all of them by overriding only that method.
 */
package com.welnetra.common.base;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class SpeechMessageListener implements SpeechSynthesizerListener {

    private void logError(String msg) {
        log(msg, true);
    }

    private void logInfo(String msg) {
        log(msg, false);
    }

    /**
     * Single sink for logError and logInfo, where isError picks the error level over the info
     * level. An override that still wants the Android log must call this super version.
     */
    protected void log(String msg, boolean isError) {
        if(isError){
            Log.e("MessageListener", msg);
        }else{
            Log.i("MessageListener", msg);
        }

    }

    @Override
    public void onError(String serialNumber, SpeechError speechError) {
        logError("错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + serialNumber);
    }

    @Override
    public void onSpeechFinish(String serialNumber) {
        logInfo("播放结束回调, 序列号:" + serialNumber);
    }

    @Override
    public void onSpeechStart(String serialNumber) {
        logInfo("播放开始回调, 序列号:" + serialNumber);
    }

    @Override
    public void onSynthesizeFinish(String serialNumber) {
        logInfo("合成结束回调, 序列号:" + serialNumber);
    }

    @Override
    public void onSynthesizeStart(String serialNumber) {
        logInfo("准备开始合成,序列号:" + serialNumber);
    }

}
