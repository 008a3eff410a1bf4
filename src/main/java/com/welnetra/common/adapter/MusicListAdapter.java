/*
 * Lists tracks that can be chosen for a device and marks the chosen one with a check icon. The
 * first choice is the first bound row whose "play" is 1. The choice changes when a tap saves that
 * track's url, id and name as device parameters and the server accepts them. setPlayingId then
 * rebinds all rows.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;

import java.util.Map;

public class MusicListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private String deviceId;
    private String playingId = "";
    private String currentName;

    public MusicListAdapter(Activity context,String deviceId) {
        super(context, R.layout.adapter_musics);
        this.deviceId = deviceId;
        this.mContext = context;
    }


    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {

        holder.setText(R.id.musicName, MapUtils.getString(data,"name"));
        // While nothing is chosen, each bound row is tested and the first with "play" equal to 1
        // becomes the choice. "play" must hold an Integer.
        if (playingId.isEmpty()) {
            int play = (int) data.get("play");
            if (1 == play) playingId = String.valueOf(data.get("id"));

        }

        if ((!playingId.isEmpty() && playingId.equals(String.valueOf(data.get("id"))))) {
            // Kept so getCurrentName returns the name of the last row bound as the chosen one, or
            // null before any such row.
            currentName = (String) data.get("name");
            holder.setVisible(R.id.chooseMusicIv, true);
            holder.setImageRes(R.id.chooseMusicIv,R.drawable.equipment_icon_select);
            onPlayUrl(MapUtils.getString(data,"url"));
        } else {
            holder.setVisible(R.id.chooseMusicIv, false);
        }
        holder.setOnClickListener(R.id.musicLayout, view -> {
            ApiClient.getInstance().setDeviceMultiParam("MusicActivity",
                    deviceId, "cry_play_url",
                    (String) data.get("url")
                    , "cry_play_id",
                    (String) data.get("id")
                    , "cry_play_name",
                    (String) data.get("name"), entity -> {
                        ApiClient.getInstance().handleResult(entity, dataSource -> {
                            DialogHelper.getInstance().dismissDialog();
                            if (dataSource == ApiResult.ResultCode.SUCCESS) {
                                // On failure the check mark stays on the old track and the server
                                // message is shown.
                                setPlayingId(MapUtils.getString(data,"id"));
                            }else{
                                ToastUtils.show(dataSource.getMessage());
                            }

                        });
                    });
        });


    }

    public String getCurrentName(){
        return currentName;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
        this.notifyDataSetChanged();
    }

    /**
     * Empty hook, called with the chosen row's URL each time that row is bound.
     */
    public void onPlayUrl(String playUrl) {

    }

}
