package commonbase.widget.avlib.push;

import com.lanmenex.commonbase.R;

class VideoPushDriver$3 implements Runnable {
    final VideoPushDriver driver;

    VideoPushDriver$3(VideoPushDriver videoPushDriver) {
        this.driver = videoPushDriver;
    }

    public void run() {
        this.driver.viewHelper.setVisible(R.id.joinRoomTv, false);
    }
}
