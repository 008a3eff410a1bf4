/*
 * Extends the speech logging listener so that each log text is also forwarded to a UI Handler as a
 * message. Playback progress and synthesis data arrival numbers are posted to the same Handler.
 * The message what value tells them apart: 0 for log text, 1 for playback progress in arg1, and 2
 * for the synthesis data value in arg1.
 */
package com.welnetra.common.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UiMessageListener extends SpeechMessageListener {

    private Handler handler;

    public UiMessageListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void log(String msg, boolean isError) {
        sendUiMessage(msg, isError, 0);
    }

    /**
     * Logs through the parent first. The Handler gets the text with a trailing newline, so texts
     * appended one after another land on separate lines.
     */
    protected void sendUiMessage(String msg, boolean isError, int what) {
        super.log(msg, isError);
        if(handler != null){
            Message message = Message.obtain();
            message.what = what;
            message.obj = msg + "\n";
            handler.sendMessage(message);
            Log.i("UiMessageListener", msg);
        }
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
        Message msg = handler.obtainMessage(1, i, 0);
        handler.sendMessage(msg);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        Message msg = handler.obtainMessage(2, i, 0);
        handler.sendMessage(msg);

    }
}
