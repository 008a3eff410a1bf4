package com.welnetra.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries one feeding plan row (the server's map) from the plan list to the edit screen as an
 * intent extra.
 */
public class PetFeedPlanData implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> map = new HashMap<>();

    public PetFeedPlanData() {
    }

    public Map<String, Object> getMap() {
        return map;
    }

    /** Keeps a copy, so the list row is not changed by the edit screen. */
    public void setMap(Map<String, Object> map) {
        this.map = map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
