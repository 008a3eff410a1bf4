package com.selvomex.live.bean;

/**
 * A row of the product picker that is ticked. ProductAdapter reports its ticked rows with these.
 */
public class SelectedProduct extends Goods {

    private static final long serialVersionUID = 1L;
}
