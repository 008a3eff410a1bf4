package commonbase.widget.avlib.player;

import android.os.CountDownTimer;

import com.galsania.avlib.basemedia.MediaControl;

class BaseVideoPlayer$1 extends CountDownTimer {
    final BaseVideoPlayer player;

    BaseVideoPlayer$1(BaseVideoPlayer player, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (player.activity == null || player.activity.isFinishing()) {
            player.stopHeartbeat();
        }

        // replay non-P2P streams while the stream is kept alive
        if (player.keepAlive && Math.round(millisUntilFinished / 1000.0) % 5 == 0L &&
                player.videoView.getAgreementType() != MediaControl.AgreementType.P2P) {
            player.playMedia(player.mediaInfo, false);
        }
    }

    @Override
    public void onFinish() {
        player.started = false;
        player.keepAlive = false;
        player.stopHeartbeat();
        player.onErrorCode(0);
    }
}
