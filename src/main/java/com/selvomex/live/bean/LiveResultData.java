package com.selvomex.live.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the end-of-live statistics (the endLiveStream answer: last, favour, views, fans...)
 * from a live room to LiveFinishActivity as one intent extra.
 */
public class LiveResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Keeps a copy of the statistics; null when the live ended without them.
     */
    public void setMap(Map<String, Object> map) {
        this.map = map == null ? null : new HashMap<>(map);
    }
}
