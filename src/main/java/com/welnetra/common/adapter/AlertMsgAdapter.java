/*
 * Binds alarm event maps to rows showing the event time, a type label and icon, an optional
 * duration and a preview image, and highlights one selected row. Selection is held in lastPosition
 * (a row position) and selectId (an event id given through setPosition). A full bind colors the
 * row with the theme color when it matches either. A click sends partial updates with the payloads
 * "change" and "last", so only the text color of the new and old rows is redrawn and no image is
 * reloaded. A click also resets checkedStates, marks the clicked position and reports
 * onDataChanged.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.List;
import java.util.Map;

/**
 * Describe:报警消息列表
 */
public class AlertMsgAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;
    private OnAlertActionListener listener;
    /**
     * Checked flag per row position; setAllChecked rewrites positions 0 up to the item count minus
     * one.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted while
     * selectId is 0.
     */
    private int lastPosition = 0;
    /**
     * Event id to highlight on full binds; 0 means none was given, and lastPosition decides
     * instead.
     */
    private int selectId;

    public AlertMsgAdapter(Context context) {
        super(context, R.layout.adapter_alert_msg);
        Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        List<Object> objects = (List<Object>) msg.obj;
                        Bitmap bitmap = (Bitmap) objects.get(0);
                        ImageView iv = (ImageView) objects.get(1);
                        iv.setImageBitmap(bitmap);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        this.context = context;
        // Starts with the first position marked checked.
        setItemChecked(0, true);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, int position) {
    }

    @Override
    protected void convertPartial(ItemViewHolder holder, final Map<String, Object> item, int position, List<Object> payloads) {
        // Null or empty items leave the recycled row as it was.
        if (item == null || item.size() == 0) {
            return;
        }

        LogUtils.i("AlertMsgAdapter", "position: " + position);

        int widthPixels = ScreenUtils.getScreenWidth(context) / 9;
        // A type other than the six below keeps an empty label and leaves whatever icon the
        // recycled view had.
        String eventType = "";
        //移动报警
        if ("MOVE".equals(item.get("type"))) {
            eventType = context.getString(R.string.move_detection);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_move);
        }
        //哭声报警
        else if ("CRY".equals(item.get("type"))) {
            eventType = context.getString(R.string.cry_detection);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_cry);
        }
        //声音报警
        else if ("VOICE".equals(item.get("type"))) {
            eventType = context.getString(R.string.voices_detection);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_voice);
        }
        //门锁超时取消报警
        else if ("LINGER".equals(item.get("type"))) {
            eventType = context.getString(R.string.lock_linger);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_stay);
        }
        //门锁超长时间
        else if ("LONGLINGER".equals(item.get("type"))) {
            eventType = context.getString(R.string.lock_linger_long);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_stay_long);
        } else if ("VIDEO_UPLOAD".equals(item.get("type"))) {
            eventType = context.getString(R.string.video_msg);
            holder.setImageRes(R.id.iv_alert_type, R.drawable.event_icon_video);
        }


        // A partial bind only changes the text color: "change" gives the theme color, and "last"
        // or any other payload gives main_text.
        if(!payloads.isEmpty()){
            if ("change".equals(payloads.get(0))) {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
            } else if ("last".equals(payloads.get(0))) {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
            } else {
                holder.setTextColorRes(R.id.tv_time_type_name,R.color.main_text);
            }
        } else {
            // Precedence reads this as (lastPosition == position && selectId == 0) || selectId ==
            // id. With selectId 0 and lastPosition 0, row 0 is highlighted. With selectId 42, the
            // row whose id is 42 is highlighted and becomes lastPosition. The id is cast to
            // Integer and unboxed, so each item needs a non-null integer id.
            if (lastPosition == position && selectId == 0 || selectId == (Integer) item.get("id")) {
                lastPosition = position;
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
            } else {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
            }
        }
        String data = DateUtils.formatDate((String) item.get("create_time"), "HH:mm:ss");

        holder.setText(R.id.tv_time_type_name, data + "-" + eventType);
        // The duration line stays blank when the item has no duration.
        holder.setText(R.id.tv_total_time, item.get("duration") == null ? "" : context.getString(R.string.total_time) + " " + item.get("duration"));
        // Images load only on full binds, so the color-only updates sent by a click don't reload
        // the preview.
        if (payloads.isEmpty()) {
            // video_image wins; video_url is the fallback, and the default picture shows when both
            // are empty.
            if (TextUtils.isEmpty((String) item.get("video_image"))) {
                if (!TextUtils.isEmpty((String) item.get("video_url"))) {
                    String url = (String) item.get("video_url");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !StringChecks.isEmptyOrNullString(url) && url.startsWith("http://")) {
                        url = url.replaceFirst("http://", "https://");
                    }
                    ImageLoader.loadNewsImageRgbUrl((ImageView) holder.getView(R.id.iv_image), url);
                } else {
                    holder.setImageRes(R.id.iv_image, R.drawable.news_pic_default);
                }
            } else {
                String url = (String) item.get("video_image");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !StringChecks.isEmptyOrNullString(url) && url.startsWith("http://")) {
                    url = url.replaceFirst("http://", "https://");
                }
                ImageLoader.loadDefaultLogo((ImageView) holder.getView(R.id.iv_image), url);
            }
        }
        // The clicked row is redrawn with "change" and the previous one with "last" before
        // lastPosition moves; the order matters, because lastPosition must still name the old row
        // when it is notified. position is the value captured at this bind.
        holder.setOnClickListener(R.id.event_list_item, v -> {
            if (listener != null) listener.onItemClick(item);
            notifyItemChanged(position, "change");
            notifyItemChanged(lastPosition, "last");
            lastPosition = position;
            setAllChecked(false);
            setItemChecked(position, true);
        });
    }

    public void setItemChecked(int position, boolean isChecked) {
        checkedStates.put(position, isChecked);
    }

    public void setListener(OnAlertActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick fires on a row tap, and onDataChanged fires at the end of setAllChecked.
     */
    public interface OnAlertActionListener {
        void onItemClick(Map<String, Object> item);
        void onDataChanged();
    }

    /**
     * Only stores the id; it shows after the list is bound again in full.
     */
    public void setPosition(int selectid) {
        this.selectId = selectid;
    }

    /**
     * Sets the flag for every current item to ischeck, then tells the listener the data changed.
     */
    public void setAllChecked(boolean ischeck) {
        for (int i = 0; i < this.getItems().size(); i++) {
            if (ischeck) {
                setItemChecked(i, true);
            } else {
                setItemChecked(i, false);
            }
        }
        if (listener != null) listener.onDataChanged();
    }
}
