package mall.adapter;

/** Told that a model row was removed. */
public interface OnSkuRemoveListener {
    void onSkuRemoved(Object item);
}
