/*
 * Shows video thumbnails grouped in sections. A header row shows the section's header text. A
 * content row shows the item's date text in the duration field and loads the image at its path.
 */
package com.welnetra.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.ImageLoader;

import java.util.List;

public class VideosAdapter extends BaseSectionQuickAdapter<VideoSection, BaseViewHolder> {

    public VideosAdapter(List<VideoSection> mItems) {
        super(R.layout.rv_video_content_layout, R.layout.rv_header_layout, mItems);
    }

    @Override
    protected void convert(BaseViewHolder apiHolder, VideoSection videoSection) {
        // The duration field is filled from getDateText of the section's item.
        apiHolder.setText(R.id.tv_duration, videoSection.t.getDateText());
        ImageView imageView = apiHolder.getView(R.id.iv_photo);
        String photo_url = videoSection.t.getPath();
        ImageLoader.loadImageUrl(imageView, photo_url);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, VideoSection item) {
        helper.setText(R.id.tv_head, item.header);
    }
}
