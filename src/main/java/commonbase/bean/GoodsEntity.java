package commonbase.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/** A shop goods item as a live binds it: id and name (the server's goods keys). */
public class GoodsEntity implements Serializable {
    @JsonKey("id")
    private String id;
    @JsonKey("name")
    private String name;

    public String getId() { return id; }

    public String getName() { return name; }
}
