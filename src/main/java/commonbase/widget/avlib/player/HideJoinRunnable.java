/*
 * Hides the join notice on the live control layer; PhonePlayer posts this one instance with a
 * delay after each viewer join.
 */
package commonbase.widget.avlib.player;

import com.lanmenex.commonbase.R;

class HideJoinRunnable  implements Runnable{

    final PhonePlayer player;
    HideJoinRunnable(PhonePlayer phonePlayer) {
        player=phonePlayer;
    }

    @Override
    public void run() {
        player.replayHolder.setVisible(R.id.joinRoomTv, false);
    }
}
