package commonbase.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/** A shop goods item as a live binds it: id, name, price and picture (the server's goods keys). */
public class GoodsEntity implements Serializable {
    @JsonKey("id")
    private String id;
    @JsonKey("name")
    private String name;
    @JsonKey("goods_price")
    private String price;
    @JsonKey("pic_index")
    private String image;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getPrice() { return price; }

    public String getImage() { return image; }
}
