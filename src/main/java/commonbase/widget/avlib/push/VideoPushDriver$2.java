package commonbase.widget.avlib.push;

import android.net.TrafficStats;
import android.os.Process;

import com.lanmenex.commonbase.R;

class VideoPushDriver$2 implements Runnable {
    final VideoPushDriver driver;

    VideoPushDriver$2(VideoPushDriver videoPushDriver) {
        this.driver = videoPushDriver;
    }

    public void run() {
        long nowTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
        this.driver.netSpeed = (nowTxBytes - this.driver.lastTxBytes) / 2L / 1024L;
        if (this.driver.netSpeed >= 80L) {
            this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_good);
        } else if (this.driver.netSpeed < 80L && this.driver.netSpeed > 50L) {
            this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_caton);
        } else {
            this.driver.viewHelper.setImageResource(R.id.VideoPush_NetType, R.drawable.equipment_icon_network_poor);
        }

        this.driver.lastTxBytes = nowTxBytes;
        this.driver.handler.postDelayed(this, 2000L);
    }
}
