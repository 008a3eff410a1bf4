/*
 * Listens for broadcasts on behalf of a PhoneRecordActivity and, on a screen-off while its
 * recording flag is set, calls its pauseRecording.
 */
package live.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Pauses the short-video recording when the screen goes off. */
class ScreenStateReceiver extends BroadcastReceiver {
    private final PhoneRecordActivity activity;

    ScreenStateReceiver(PhoneRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a screen-off while not recording, is ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && activity.recording) {
            activity.pauseRecording();
        }
    }
}
