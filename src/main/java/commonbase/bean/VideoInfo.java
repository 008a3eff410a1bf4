/*
 * A mutable bean whose fields are all Strings; only getVideoType and getPlayType derive anything,
 * both from the type field, and the rest are plain accessors. Nothing is parsed or checked, so
 * flags and counts such as isFollow or viewNumber come back exactly as they were set, null
 * included.
 */
package commonbase.bean;

import com.galsania.avlib.basemedia.MediaControl.PlayType;

import java.io.Serializable;

/**
 * A live or a recorded video as the older live screens show it: its stream, its camera and chat
 * room, its anchor (and shop), this viewer's IM ticket and follow state, and its share card. Type
 * "1" is a live; any other type is a recording.
 */
public class VideoInfo implements Serializable {
    /**
     * All fields are null until set, and yes/no flags like chat_flag, havaGoods and isFollow are
     * text, so compare them with equals, never with ==.
     */
    private String anchorId, anchorName, anchorTicket, cameraId, chatRoomId, chat_flag, havaGoods, headUrl, isFollow, macId, platformType, shopLogo, shopName, title, type, url, userId, userName, userTicket, viewNumber, share_name, share_explain, share_image, share_url, storeUrl, userUrl, home_sort, isCollection, is_store;

    /** 1 for a live, else 0. */
    public int getVideoType() {
        // The constant goes first so a null type is safe: null, "2" or " 1" all give 0, and only
        // exactly "1" gives 1.
        return "1".equals(type) ? 1 : 0;
    }

    public PlayType getPlayType() {
        // Follows getVideoType, so a null or unknown type yields REPLAY_TYPE, and a live is played
        // as a live only when type is exactly "1".
        return getVideoType() == 1 ? PlayType.LIVE_TYPE : PlayType.REPLAY_TYPE;
    }

    public String getAnchorId() { return anchorId; }

    public void setAnchorId(String anchorId) { this.anchorId = anchorId; }

    public String getAnchorName() { return anchorName; }

    public void setAnchorName(String anchorName) { this.anchorName = anchorName; }

    /**
     * Both the anchor's and this viewer's IM tickets are Strings, so mixing up this setter with
     * setUserTicket is not caught by the compiler.
     */
    public String getAnchorTicket() { return anchorTicket; }

    public void setAnchorTicket(String anchorTicket) { this.anchorTicket = anchorTicket; }

    public String getCameraId() { return cameraId; }

    public void setCameraId(String cameraId) { this.cameraId = cameraId; }

    public String getChatRoomId() { return chatRoomId; }

    public void setChatRoomId(String chatRoomId) { this.chatRoomId = chatRoomId; }

    public String getChat_flag() { return chat_flag; }

    public void setChat_flag(String chat_flag) { this.chat_flag = chat_flag; }

    public String getHavaGoods() { return havaGoods; }

    public void setHavaGoods(String havaGoods) { this.havaGoods = havaGoods; }

    public String getHeadUrl() { return headUrl; }

    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }

    public String getIsFollow() { return isFollow; }

    public void setIsFollow(String isFollow) { this.isFollow = isFollow; }

    public String getMacId() { return macId; }

    public void setMacId(String macId) { this.macId = macId; }

    public String getPlatformType() { return platformType; }

    public void setPlatformType(String platformType) { this.platformType = platformType; }

    public String getShopLogo() { return shopLogo; }

    public void setShopLogo(String shopLogo) { this.shopLogo = shopLogo; }

    public String getShopName() { return shopName; }

    public void setShopName(String shopName) { this.shopName = shopName; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getUserTicket() { return userTicket; }

    public void setUserTicket(String userTicket) { this.userTicket = userTicket; }

    public String getViewNumber() { return viewNumber; }

    public void setViewNumber(String viewNumber) { this.viewNumber = viewNumber; }

    public String getShare_name() { return share_name; }

    public void setShare_name(String share_name) { this.share_name = share_name; }

    public String getShare_explain() { return share_explain; }

    public void setShare_explain(String share_explain) { this.share_explain = share_explain; }

    public String getShare_image() { return share_image; }

    public void setShare_image(String share_image) { this.share_image = share_image; }

    public String getShare_url() { return share_url; }

    public void setShare_url(String share_url) { this.share_url = share_url; }

    public String getStoreUrl() { return storeUrl; }

    public void setStoreUrl(String storeUrl) { this.storeUrl = storeUrl; }

    public String getUserUrl() { return userUrl; }

    public void setUserUrl(String userUrl) { this.userUrl = userUrl; }

    /**
     * These three setters have no getters in this class; the values stay in the object and travel
     * with it when it is serialized.
     */
    public void setHome_sort(String home_sort) { this.home_sort = home_sort; }

    public void setIsCollection(String isCollection) { this.isCollection = isCollection; }

    public void setIs_store(String is_store) { this.is_store = is_store; }
}
