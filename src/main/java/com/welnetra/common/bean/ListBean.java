/*
 * Serializable holder for a flat list of key-value rows and for a map from a key to such lists;
 * the accessors store and return the given collection references as they are.
 */
package com.welnetra.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ListBean implements Serializable {
    private ArrayList<Map<String, Object>> list;
    private Map<String, ArrayList<Map<String, Object>>> map;

    public ArrayList<Map<String, Object>> getList() {
        return list;
    }

    public Map<String, ArrayList<Map<String, Object>>> getMap() {
        return map;
    }

    public void setList(ArrayList<Map<String, Object>> list) {
        this.list = list;
    }

    public void setMap(Map<String, ArrayList<Map<String, Object>>> map) {
        this.map = map;
    }
}
