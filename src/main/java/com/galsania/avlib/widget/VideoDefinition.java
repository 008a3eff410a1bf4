package com.galsania.avlib.widget;

/**
 * Definition (code rate in kbit/s) of a pushed camera stream.
 */
public enum VideoDefinition {
    /** 流畅 */
    SD(320),
    /** 高清 */
    HD(640),
    /** 超清 */
    SHD(1024);

    private final int rate;

    VideoDefinition(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
