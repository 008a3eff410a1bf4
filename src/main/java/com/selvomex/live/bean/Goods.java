package com.selvomex.live.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/**
 * A product picked for a live. The pickers pass the selection on in an intent extra, so it is
 * serializable.
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 商品ID, as the product list sends it
     */
    @JsonKey("id")
    private String id;

    /** Its name, as the shop's goods list sends it. */
    @JsonKey("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Goods{id='" + id + "'}";
    }
}
