package commonbase.widget.avlib.listener;

import commonbase.widget.avlib.player.PlayerAction;

/** What PhonePlayer tells the screen that plays a live or video in it. */
public interface PlayerControlListener {
    /** A control of the player was tapped. */
    void onPlayerAction(PlayerAction action);

    /** The anchor ended the live. */
    void onAnchorExit();

    /** The stream could not be played. */
    void onLoadFailed();

    void onPlayStopped();

    /** The anchor's password control was tapped. */
    void onPasswordRequired();
}
