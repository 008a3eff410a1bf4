package live.adapter;

/** How a goods list is drawn: on a gray strip (the live set-up screens). */
public enum GoodsAdapterStyle {
    GRAY
}
