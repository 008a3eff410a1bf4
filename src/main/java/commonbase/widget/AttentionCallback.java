package commonbase.widget;

/** Told when AttentionButtom's follow or unfollow went through. */
public interface AttentionCallback {
    void onAttentionChanged();
}
