/*
 * Holds one row of the live room's chat list: the sender's name, id, avatar URL, level and name
 * colour, plus the text and a message type, all filled through setters after construction. The row
 * type is fixed in the constructor and returned by getItemType, which a multi-type list adapter
 * reads to choose a row layout. LiveRoomHandler builds incoming text rows with item type 2 and
 * message type 1.
 */
package com.selvomex.live.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

// 直播间聊天消息列表项
public class ChatMessage implements MultiItemEntity {

    private String content; //聊天内容
    private String userName;  //发言人用户名
    private String icon; //头像url
    /**
     * LiveRoomHandler sets this to 1 for every incoming text row.
     */
    private int messageType;
    private String nameColor;
    private String level;
    private String userId;  //发言人的Id
    /**
     * Set only by the constructor and never changed afterwards, because there is no setter.
     */
    private int itemType;

    public ChatMessage(int itemType) {
        this.itemType = itemType;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getNameColor() {
        return nameColor;
    }

    public String getLevel() {
        return level;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {

    }

    public void setPlaceholder(String placeholder) {

    }


}
