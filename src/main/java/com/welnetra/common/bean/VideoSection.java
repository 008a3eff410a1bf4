/*
 * Adapts VideoBean for a sectioned list: one constructor makes a titled header row, the other a
 * row that holds a bean.
 */
package com.welnetra.common.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class VideoSection extends SectionEntity<VideoBean> {


    public VideoSection(boolean isHeader, String header) {
        super(isHeader , header);
    }

    public VideoSection(VideoBean bean) {
        super(bean);
    }
}
