package mall.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/** A store publicity picture: its URL, and whether the list shows its check box and has it checked. */
public class ImageItem implements Serializable {
    @JsonKey("url")
    private String url;
    private boolean selected;
    private boolean show;

    public String getUrl() { return url; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isShow() { return show; }

    public void setShow(boolean show) { this.show = show; }
}
