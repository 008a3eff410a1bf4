package com.selvomex.live.bean;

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
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Goods{id='" + id + "'}";
    }
}
