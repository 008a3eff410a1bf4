/*
 * Serializable value for one model of an item, read and written as JSON under its @JsonKey names.
 * Every field is a String that starts empty rather than null, so the getters never return null
 * unless a setter is given null.
 */
package mall.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/** One model of a goods item: model name, price and stock (sku_id once saved). */
public class Sku implements Serializable {
    @JsonKey("sku_id")
    private String sku_id = "";
    @JsonKey("spec")
    private String spec = "";
    @JsonKey("market_price")
    private String market_price = "";
    @JsonKey("number")
    private String number = "";

    public String getSku_id() { return sku_id; }

    /**
     * Stores the decimal text of the number; setSku_id(42) leaves "42".
     */
    public void setSku_id(int skuId) { sku_id = String.valueOf(skuId); }

    public String getSpec() { return spec; }

    public void setSpec(String spec) { this.spec = spec; }

    public String getMarket_price() { return market_price; }

    public void setMarket_price(String marketPrice) { market_price = marketPrice; }

    public String getNumber() { return number; }

    /**
     * The int overload stores the decimal text, so setNumber(5) and setNumber("5") leave the same
     * value.
     */
    public void setNumber(int number) { this.number = String.valueOf(number); }

    public void setNumber(String number) { this.number = number; }
}
