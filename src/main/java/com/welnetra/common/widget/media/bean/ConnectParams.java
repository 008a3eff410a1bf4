package com.welnetra.common.widget.media.bean;

import com.welnetra.common.bean.DeviceType;

import java.io.Serializable;

/**
 * What a player needs to play a device stream over an established P2P link: the device, its
 * password, the link handler (the link's timestamp), the channel and, for a TF-card file, its name.
 */
public class ConnectParams implements Serializable {
    private String deviceUUID;
    private String devicePwd;
    private long linkHandler;
    private int chanel;
    private String fileName;
    private DeviceType deviceType;
    private boolean share;
    /** The link is a direct (hole-punched) one rather than relayed. */
    private boolean direct;
    /** The channel is to be played (NVR tiles). */
    private boolean isPlay;

    public String getDeviceUUID() { return deviceUUID; }
    public String getDevicePwd() { return devicePwd; }
    public long getLinkHandler() { return linkHandler; }
    public int getChanel() { return chanel; }
    public String getFileName() { return fileName; }
    public DeviceType getDeviceType() { return deviceType; }
    public boolean isShare() { return share; }
    public boolean isDirect() { return direct; }
    public boolean IsPlay() { return isPlay; }

    public void setDeviceUUID(String deviceUUID) { this.deviceUUID = deviceUUID; }
    public void setDevicePwd(String devicePwd) { this.devicePwd = devicePwd; }
    public void setLinkHandler(long linkHandler) { this.linkHandler = linkHandler; }
    public void setChanel(int chanel) { this.chanel = chanel; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setDeviceType(DeviceType deviceType) { this.deviceType = deviceType; }
    public void setShare(boolean share) { this.share = share; }
    public void setDirect(boolean direct) { this.direct = direct; }
    public void setIsPlay(boolean isPlay) { this.isPlay = isPlay; }

    /**
     * The password is left out, so the text can be logged.
     */
    @Override
    public String toString() {
        return "ConnectParams{deviceUUID=" + deviceUUID + ", linkHandler=" + linkHandler + ", chanel=" + chanel
                + ", fileName=" + fileName + ", deviceType=" + deviceType + ", share=" + share + ", direct=" + direct
                + ", isPlay=" + isPlay + "}";
    }
}
