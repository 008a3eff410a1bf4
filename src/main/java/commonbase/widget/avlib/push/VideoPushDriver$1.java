package commonbase.widget.avlib.push;

import com.norbenia.projectframe.d.e;
import com.lanmenex.commonbase.R;

class VideoPushDriver$1 implements Runnable {
    final VideoPushDriver driver;

    VideoPushDriver$1(VideoPushDriver videoPushDriver) {
        this.driver = videoPushDriver;
    }

    public void run() {
        this.driver.liveTime = System.currentTimeMillis() - this.driver.startTime;
        this.driver.viewHelper.a(R.id.VideoPush_StartTime, (CharSequence) e.a(this.driver.liveTime));
        this.driver.handler.postDelayed(this, 1000L);
    }
}
