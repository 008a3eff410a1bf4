package commonbase.widget.avlib.player;

/** The controls of PhonePlayer that its screen acts on. */
public enum PlayerAction {
    FINISH, COMMENT, COMMENT_LIVE, SHARE, GOODS, SHOPHOME, FOLLOW
}
