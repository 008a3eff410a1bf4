package live.adapter;

/** How a goods list is drawn: on a gray strip (the live set-up screens) or plain. */
public enum GoodsAdapterStyle {
    GRAY, NORMAL
}
