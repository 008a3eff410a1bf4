package commonbase.widget.avlib.player;

import android.os.CountDownTimer;

class BaseVideoPlayer$2 extends CountDownTimer {
    final BaseVideoPlayer player;

    BaseVideoPlayer$2(BaseVideoPlayer player, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Cancelling still lets this tick report progress.
        if (player.activity == null || player.activity.isFinishing()) {
            player.recordTimer.cancel();
        }
        // Whole elapsed seconds, e.g. (600000 - 594500) / 1000 = 5.
        player.recordedSeconds = (player.recordDuration - millisUntilFinished) / player.tickInterval;
        player.callback.onRecordProgress((int) player.recordedSeconds);
    }

    @Override
    public void onFinish() {
        player.stopRecording();
    }
}
