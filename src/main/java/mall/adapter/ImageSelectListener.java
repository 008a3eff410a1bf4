package mall.adapter;

import java.util.List;

/** Told of the goods thumbnails' new order and of a tapped thumbnail. */
public interface ImageSelectListener {
    void setImages(List<String> images, int position);

    void onClick(int position);
}
