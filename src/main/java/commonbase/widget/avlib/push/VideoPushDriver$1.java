package commonbase.widget.avlib.push;

import com.norbenia.projectframe.util.DateUtils;
import com.lanmenex.commonbase.R;

class VideoPushDriver$1 implements Runnable {
    final VideoPushDriver driver;

    VideoPushDriver$1(VideoPushDriver videoPushDriver) {
        this.driver = videoPushDriver;
    }

    public void run() {
        this.driver.liveTime = System.currentTimeMillis() - this.driver.startTime;
        this.driver.viewHelper.setText(R.id.VideoPush_StartTime, DateUtils.formatSeconds((int) (this.driver.liveTime / 1000)));
        this.driver.handler.postDelayed(this, 1000L);
    }
}
