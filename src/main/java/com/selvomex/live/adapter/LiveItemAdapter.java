/*
 * Binds live room entries, each a map read through MapUtils, to a card showing title, nickname,
 * view count, live status and cover image. Tapping a card opens LiveRoomActivity with a fixed set
 * of the entry's fields copied over as string extras. The tap is dropped if ClickThrottle reports
 * a click within the last 800 ms.
 */
package com.selvomex.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;

import java.util.Map;

public class LiveItemAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context context;

    public LiveItemAdapter(Context activity) {
        super(activity, R.layout.live_item_view);
        this.context = activity;
    }

    @Override
    protected void convert(ItemViewHolder viewHolder, final Map<String, Object> entity, final int position) {

        viewHolder.setText(R.id.tv_Anchor, MapUtils.getString(entity, "title"));
        viewHolder.setText(R.id.tv_pet_name, MapUtils.getString(entity, "nickname"));
        viewHolder.setText(R.id.tv_fan_num, MapUtils.getString(entity, "views"));
        // Only a live_status of exactly "1" shows the live label; every other value shows the
        // not-live label.
        if (MapUtils.getString(entity, "live_status").equals("1")) {
            viewHolder.setText(R.id.tv_live_statue, "直播中");
        } else {
            viewHolder.setText(R.id.tv_live_statue, "未直播");
        }

        ImageLoader.loadTransparentImage((ImageView) viewHolder.getView(R.id.iv_bg), MapUtils.getString(entity, "image"));

        viewHolder.setOnClickListener(R.id.rl_item_layout, v -> {
            // Drops the tap when ClickThrottle reports a click within the last 800 ms, so a quick
            // double tap starts the room only once.
            if (ClickThrottle.isWithinInterval(800)) {
                return;
            }
            // The receiving activity reads these keys as strings, since every value here comes
            // from MapUtils.getString.
            Intent intent = new Intent(context, LiveRoomActivity.class);
            intent.putExtra("chat_group_id", MapUtils.getString(entity, "chat_group_id"));
            intent.putExtra("device_id", MapUtils.getString(entity, "device_id"));
            intent.putExtra("host", MapUtils.getString(entity, "host"));
            intent.putExtra("nickname", MapUtils.getString(entity, "nickname"));
            intent.putExtra("profile", MapUtils.getString(entity, "profile"));
            intent.putExtra("focus", MapUtils.getString(entity, "focus"));
            intent.putExtra("live_id", MapUtils.getString(entity, "live_id"));
            intent.putExtra("focus_num", MapUtils.getString(entity, "focus_num"));
            intent.putExtra("user_id", MapUtils.getString(entity, "user_id"));
            // play_url is passed under the key "play", while every other extra keeps its map key
            // name.
            intent.putExtra("play", MapUtils.getString(entity, "play_url"));
            intent.putExtra("image", MapUtils.getString(entity, "image"));
            intent.putExtra("feeds", MapUtils.getString(entity, "feeds"));
            context.startActivity(intent);
        });


    }

    public void setSortOrder(final ItemClickListener listener) {

    }

}
