/*
 * Holds the server's answer on opening a phone live: @JsonKey maps the keys device_id, push_url,
 * chat_group_id, title, description, image and share_url onto fields that have only getters.
 * liveTime and viewNumber carry no key and have setters, so code fills them once the live ends.
 * Serializable lets the object travel in an Intent or Bundle.
 */
package live.bean;

import com.norbenia.projectframe.annotation.JsonKey;

import java.io.Serializable;

/** A phone live as the server opened it: its id, push address, chat room, share texts, and at its end the time and viewers. */
public class LiveStreamInfo implements Serializable {
    @JsonKey("device_id")
    private String videoId;
    @JsonKey("push_url")
    private String pushPath;
    @JsonKey("chat_group_id")
    private String chatRoom;
    /**
     * The share name and text are read from the live's own title and description keys.
     */
    @JsonKey("title")
    private String share_name;
    @JsonKey("description")
    private String share_explain;
    @JsonKey("image")
    private String share_image;
    @JsonKey("share_url")
    private String share_url;
    private String liveTime;
    private String viewNumber;

    public String getVideoId() { return videoId; }

    public String getPushPath() { return pushPath; }

    public String getChatRoom() { return chatRoom; }

    public String getShare_name() { return share_name; }

    public String getShare_explain() { return share_explain; }

    public String getShare_image() { return share_image; }

    public String getShare_url() { return share_url; }

    public String getLiveTime() { return liveTime; }

    public void setLiveTime(String liveTime) { this.liveTime = liveTime; }

    public String getViewNumber() { return viewNumber; }

    public void setViewNumber(String viewNumber) { this.viewNumber = viewNumber; }
}
