/*
 * Plays one device slot of a multi-view screen, over an overlay inflated from
 * layout_nvr_item_player with a default image, a loading view and a border. setDeviceVideo assigns
 * the connection, and playDeviceVideo starts relay playback and shows the loading view. The
 * onPlayReady hook hides both once playback starts, and stopAndShowDefault undoes this.
 * showingDefaultImage is true from onPlayReady until a stop, and playDeviceVideo starts only while
 * it is false.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.galsania.avlib.model.PlaybackInfo;
import com.welnetra.common.R;
import com.welnetra.common.widget.media.bean.ConnectParams;

public class NVRItemPlayer extends BaseVideoPlayer {
    public ItemViewHolder viewHolder;

    private int position;
    private ConnectParams assignedDeviceVideo;
    /**
     * True once playback is ready and the default image hidden; false after a stop.
     */
    public boolean showingDefaultImage;

    public NVRItemPlayer(Context context) {
        super(context);
        initPlayer();
    }

    public NVRItemPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public NVRItemPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    @Override
    protected void onPlayReady() {
        showingDefaultImage = true;
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, false);
        viewHolder.setVisible(R.id.loading_view, false);

    }

    @Override
    protected void onPlayStopped(int status) {
        // Called from the base hideTimer's finish; clearing the flag lets playDeviceVideo start
        // this slot again.
        showingDefaultImage = false;
    }

    public void initPlayer() {
        setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // Inflated into this view with the activity set by the base constructor, which has already
        // run.
        viewHolder = ItemViewHolder.inflate(activity, R.layout.layout_nvr_item_player, this);
        videoView.setZoom(false);
    }

    public void playDeviceVideo() {
        // Does nothing without assigned parameters or while a ready playback is running, so a
        // playing slot is not restarted.
        if (assignedDeviceVideo != null && !showingDefaultImage) {
            super.playVideoByRelay(assignedDeviceVideo);
            viewHolder.setVisible(R.id.loading_view, true);
        }
    }

    public void stopAndShowDefault() {
        // Cleared before stopping so the next playDeviceVideo can start again.
        showingDefaultImage = false;
        stopPlayback();
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        viewHolder.setVisible(R.id.loading_view, false);
    }

    public void showBorder() {
        viewHolder.setVisible(R.id.Border, true);
    }

    public void hideBorder() {
        viewHolder.setVisible(R.id.Border, false);
    }

    //选中的播放窗口显示边框
    public void markCurrent() {
        showBorder();
    }

    //取消选中状态
    public void resetState() {
        hideBorder();
    }

    public ConnectParams getDeviceVideo() {
        return assignedDeviceVideo;
    }

    public void setDeviceVideo(ConnectParams deviceVideo) {
        assignedDeviceVideo = deviceVideo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onVideoInfo(PlaybackInfo info) {

    }

    @Override
    protected void onImageUploaded(String path, String url) {

    }
}
