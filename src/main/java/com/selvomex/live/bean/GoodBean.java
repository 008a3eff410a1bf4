/*
 * Holds one product offered in a live stream: a numeric id, the name, the price kept as text, a
 * picture reference, an isExplain flag and a list of attribute strings. Fields are read and
 * written through plain accessors, and toggleExplain flips the flag. GiftListDialog reads the ids
 * of the stored goods and passes them to the product picker.
 */
package com.selvomex.live.bean;

import java.util.List;

public class GoodBean {
    /**
     * 商品ID
     */
    private int id;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 商品销售价
     */
    private String price;
    /**
     * 商品图
     */
    private String picIndex;
    /**
     * 是否正在讲解
     */
    private int isExplain;
    /**
     * These attribute texts are printed by toString on their own line after a line break.
     */
    private List<String> attrs;

    public List<String> getAttrs() {
        return attrs;
    }

    /**
     * The price is a String, so it is passed on as received and no number formatting or arithmetic
     * happens here.
     */
    public String getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicIndex() {
        return picIndex;
    }

    public int getIsExplain() {
        return isExplain;
    }

    /**
     * Only 1 becomes 0, and every other value becomes 1. For example, 0 becomes 1 and 2 also
     * becomes 1.
     */
    public void toggleExplain() {
        if (isExplain == 1) isExplain = 0;
        else isExplain = 1;
    }

    public void setAttrs(List<String> attrs) {
        this.attrs = attrs;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The older live screens mark the chosen group; the picker marks it by name. */
    public void setSelected(boolean selected) { }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicIndex(String picIndex) {
        this.picIndex = picIndex;
    }

    public void setIsExplain(int isExplain) {
        this.isExplain = isExplain;
    }

    @Override
    public String toString() {
        // Builds debug text for logs, showing every field with the attribute list printed through
        // the List's own toString.
        return "GoodBean{" +
                "id=" + id + "\'" +
                ", name=\'" + name + '\'' +
                ", price=\'" + price + '\'' +
                ", picIndex=\'" + picIndex + '\'' +
                ", isExplain=\'" + isExplain +
                ", \nattrs=" + attrs +
                '}';
    }
}
