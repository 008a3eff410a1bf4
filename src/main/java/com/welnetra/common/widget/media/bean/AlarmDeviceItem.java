package com.welnetra.common.widget.media.bean;

import com.galsania.avlib.basemedia.MediaControl;

import java.io.Serializable;

/**
 * A clip played from a url (cloud recording, alarm clip, live room): the url, how to play it, the
 * camera it belongs to and its id/name in the list it was picked from.
 */
public class AlarmDeviceItem implements Serializable {
    private String url;
    private MediaControl.PlayType playType = MediaControl.PlayType.REPLAY_TYPE;
    private String cameraId;
    private int videoID;
    private String videoName;

    public String getUrl() { return url; }
    public MediaControl.PlayType getPlayType() { return playType; }
    public String getCameraId() { return cameraId; }
    public int getVideoID() { return videoID; }
    public String getVideoName() { return videoName; }

    public void setUrl(String url) { this.url = url; }
    public void setPlayType(MediaControl.PlayType playType) { this.playType = playType; }
    public void setCameraId(String cameraId) { this.cameraId = cameraId; }
    public void setVideoID(int videoID) { this.videoID = videoID; }
    public void setVideoName(String videoName) { this.videoName = videoName; }
}
