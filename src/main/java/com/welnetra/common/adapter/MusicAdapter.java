/*
 * Lists tracks a device can play and marks the one playing. A tap sends a play command for that
 * track through playMusic. On success setPlaying records the track's id with status "2" and every
 * row is rebound. During binding the marked row gets the scene color, a playing animation while
 * the status is "2", and its URL passed to onPlayUrl.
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
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.widget.MusicPlayingView;

import java.util.Map;

public class MusicAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Context mContext;
    private String deviceId;
    private int sceneType;
    /**
     * Stays empty until a track is set, and while empty the first row is the marked one.
     */
    private String playingId = "";
    private String playStatus;


    public MusicAdapter(Activity context, String deviceId,int sceneType) {
        super(context, R.layout.adapter_music);
        this.deviceId = deviceId;
        this.mContext = context;
        this.sceneType = sceneType;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> data, int position) {
        holder.setText(R.id.musicName, MapUtils.getString(data,"name"));
        // With no id recorded, position 0 is marked. Otherwise the marked row is the one whose
        // "id", compared as text, equals playingId.
        if ((playingId.isEmpty() && position == 0) || (!playingId.isEmpty() && playingId.equals(String.valueOf(data.get("id"))))) {
            // A sceneType of 1, 2 or 3 picks that scene's color for the dot and the name; any
            // other value falls back to the primary color.
            holder.setVisible(R.id.chooseMusicIv, true);
            ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).setPointColor(
                    1 == sceneType ? R.color.scene_1:2 == sceneType ?R.color.scene_2:3 == sceneType?R.color.scene_3: R.color.default_colorPrimary);
            if ("2".equals(playStatus)) {
                ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).startAnimation();
            } else {
                ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).stopAnimation();
            }
            // This runs each time the marked row is bound, not only when the choice changes.
            onPlayUrl(MapUtils.getString(data,"url"));
            holder.setTextColorRes(R.id.musicName,
                    1 == sceneType? R.color.scene_1:2 == sceneType ?R.color.scene_2:3 == sceneType?R.color.scene_3: R.color.default_colorPrimary);

        } else {
            ((MusicPlayingView) holder.getView(R.id.chooseMusicIv)).stopAnimation();
            holder.setVisible(R.id.chooseMusicIv, false);
            holder.setTextColorRes(R.id.musicName,R.color.default_main_text);
        }
        holder.setOnClickListener(R.id.musicLayout, view -> {
            playMusic((String) data.get("url"), (String) data.get("id"));
        });



    }

    public void playMusic(String url, String musicId) {
        // No loading dialog is shown. A failure leaves the marked row as it was and shows the
        // server message.
        String setVoicePlay = CommandBuilder.setVoicePlay(url, "5", musicId);
        ApiClient.getInstance().uploadDeviceData("playMusic", deviceId, setVoicePlay, entity -> {
            ApiClient.getInstance().handleResult(entity, dataSource -> {
                if(dataSource == ApiResult.ResultCode.SUCCESS){
                    setPlaying(musicId,"2");
                    notifyDataSetChanged();
                }else{
                    ToastUtils.show(dataSource.getMessage());
                }
            });
        });
    }

    public void setPlaying(String ID,String status){
        this.playingId = ID;
        this.playStatus = status;
    }


    /**
     * Empty hook; an overriding subclass receives the marked track's URL from convert.
     */
    public void onPlayUrl(String playUrl){

    }
}
