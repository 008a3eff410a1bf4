/*
 * Binds message rows showing a preview image, a new-or-viewed status badge, a content line and a
 * relative timestamp. Taps go to an optional OnMessageClickListener together with the row's
 * create_time.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class MessageListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private OnMessageClickListener listener;

    public MessageListAdapter(Context context) {
        super(context, R.layout.msg_rv_item_view);
        mContext = context;
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        holder.setText(R.id.tv_device_name, (String) item.get("device_name"));

        ImageView displayImage = holder.getView(R.id.iv_device);
        // The preview prefers video_image, then video_url, and falls back to the default drawable
        // when both are null or empty.
        if (!TextUtils.isEmpty((String) item.get("video_image"))) {
            String imgPath = (String) item.get("video_image");
            if ((Build.VERSION.SDK_INT >= 26) && !StringChecks.isEmptyOrNullString(imgPath) && imgPath.startsWith("http://")) {
                imgPath = "https://" + imgPath.substring("http://".length());
            }
            ImageLoader.loadDefaultLogoImage(displayImage, imgPath);
        } else if (!TextUtils.isEmpty((String) item.get("video_url"))) {
            String imgPath = (String) item.get("video_url");
            if ((Build.VERSION.SDK_INT >= 26) && !StringChecks.isEmptyOrNullString(imgPath) && imgPath.startsWith("http://")) {
                imgPath = "https://" + imgPath.substring("http://".length());
            }
            ImageLoader.loadDefaultLogoImage(displayImage, imgPath);
        } else {
            holder.setImageRes(R.id.iv_device, R.drawable.news_pic_default);
        }
        // status must be a non-null Integer. Value 0 means unread and gets the new-message text,
        // white text and new badge background; any other value gets the viewed style.
        if ((int) item.get("status") == 0) {
            holder.setText(R.id.tv_status, mContext.getString(R.string.status_new_msg));
            holder.setTextColorRes(R.id.tv_status, R.color.color_white);
            holder.setBackgroundRes(R.id.tv_status, R.drawable.shape_msg_news);
        } else {
            holder.setText(R.id.tv_status, mContext.getString(R.string.status_msg_look));
            holder.setTextColorRes(R.id.tv_status, R.color.home_tab_text_color);
            holder.setBackgroundRes(R.id.tv_status, R.drawable.shape_msg_look);
        }
        String type = (String) item.get("type");
        // The type chooses a default label; an unlisted type sets no label here.
        if ("CRY".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.cry_detect));
        } else if ("MOVE".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.move_detection));
        } else if ("VOICE".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.voices_detection));
        } else if ("LINGER".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.lock_linger));
        } else if ("LONGLINGER".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.lock_linger_long));
        } else if ("VIDEO_UPLOAD".equals(type)) {
            holder.setText(R.id.tv_content, mContext.getString(R.string.video_msg));
        }
        // A non-empty msg always replaces the type label.
        if (!StringChecks.isEmptyOrNullString((String) item.get("msg"))) {
            holder.setText(R.id.tv_content, (String) item.get("msg"));
        }

        final String createTime = (String) item.get("create_time");
        // The day difference picks the format. With 0 only HH:mm is shown; with 1 or 2 the
        // yesterday or day-before label comes first, so a difference of 1 shows the yesterday
        // label followed by HH:mm. Any other difference shows the full date and time.
        if (DateUtils.getDayDiff(createTime) == 0) {
            holder.setText(R.id.tv_data, DateUtils.formatTime(createTime, "HH:mm"));
        } else if (1 == DateUtils.getDayDiff(createTime)) {
            holder.setText(R.id.tv_data, mContext.getString(R.string.yesterday) + DateUtils.formatTime(createTime, "HH:mm"));
        } else if (2 == DateUtils.getDayDiff(createTime)) {
            holder.setText(R.id.tv_data, mContext.getString(R.string.before_yesterday) + DateUtils.formatTime(createTime, "HH:mm"));
        } else {
            holder.setText(R.id.tv_data, DateUtils.formatTime(createTime, "yyyy-MM-dd HH:mm"));
        }
        // The divider under a row is hidden only for the last item, found as getItemCount() - 1.
        if (getItemCount() - 1 == position) {
            holder.setVisible(R.id.line, false);
        } else {
            holder.setVisible(R.id.line, true);
        }

        // createTime is the value captured when the row was bound, and it is passed along so the
        // listener need not read it from the map again.
        holder.setOnClickListener(R.id.rl_item_layout, v -> {
            if (null != listener) {
                listener.onMessageClick(item, createTime);
            }
        });
    }

    public interface OnMessageClickListener {
        void onMessageClick(Map<String, Object> item, String createTime);
    }
}
