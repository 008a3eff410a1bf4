/*
 * A mutable holder with plain getters and setters; nothing is checked or defaulted, so each field
 * stays null until its setter runs. Because the class implements Serializable, every field type
 * must be serializable too, which holds for the Strings and for GoodsEntity.
 */
package commonbase.bean;

import java.io.Serializable;
import java.util.List;

/** A live being set up: camera, group, title, cover, password and the goods bound to it. */
public class LiveInfo implements Serializable {
    private String deviceId;
    private String groupId;
    private String groupName;
    private String liveTitle;
    private String coverURL;
    private String videoPwd;
    private List<GoodsEntity> bindGoodsList;

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getGroupId() { return groupId; }

    public void setGroupId(String groupId) { this.groupId = groupId; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getLiveTitle() { return liveTitle; }

    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }

    public String getCoverURL() { return coverURL; }

    public void setCoverURL(String coverURL) { this.coverURL = coverURL; }

    public String getVideoPwd() { return videoPwd; }

    public void setVideoPwd(String videoPwd) { this.videoPwd = videoPwd; }

    public List<GoodsEntity> getBindGoodsList() { return bindGoodsList; }

    /**
     * The list is stored as passed, not copied, so later changes to it through the caller or
     * through getBindGoodsList show up in this object.
     */
    public void setBindGoodsList(List<GoodsEntity> bindGoodsList) { this.bindGoodsList = bindGoodsList; }
}
