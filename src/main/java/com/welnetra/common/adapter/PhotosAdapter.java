/*
 * Shows photos grouped in sections. A header row shows the section's header text. A content row
 * loads the image at its item's path into iv_photo.
 */
package com.welnetra.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.ImageLoader;

import java.util.List;

public class PhotosAdapter extends BaseSectionQuickAdapter<VideoSection, BaseViewHolder> {

    public PhotosAdapter(List<VideoSection> mItems) {
        super(R.layout.rv_content_layout, R.layout.rv_header_layout, mItems);
    }

    @Override
    protected void convert(BaseViewHolder apiHolder, VideoSection videoSection) {
        ImageView imageView = apiHolder.getView(R.id.iv_photo);
        // t is the section's content item; its path is used as the image URL.
        String photo_url = videoSection.t.getPath();
        ImageLoader.loadImageUrl(imageView,photo_url);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, VideoSection item) {
        helper.setText(R.id.tv_head,item.header);
    }
}
