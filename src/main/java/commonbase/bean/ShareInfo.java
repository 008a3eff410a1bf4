package commonbase.bean;

import java.io.Serializable;

/**
 * A device as the older device page shows and shares it (src/main/java/device): its name and type,
 * its state, sound and picture direction, the text, picture and link a share sends, and the rate
 * of its stream.
 */
public class ShareInfo implements Serializable {

    private String share_name;
    private String share_explain;
    private String share_image;
    private String share_url;
    private String mac_name;
    private String mac_type;
    private String status;
    private String mutestatus;
    private String flip;
    private String coderate;
    private String url;

    public ShareInfo(String mac_name, String mac_type, String status, String share_url, String url) {
        this.mac_name = mac_name;
        this.mac_type = mac_type;
        this.status = status;
        this.share_name = mac_name;
        this.share_explain = mac_name;
        this.share_image = "";
        this.share_url = share_url;
        this.mutestatus = "1";
        this.flip = "1";
        this.coderate = "HD";
        this.url = url;
    }

    public String getShare_name() {
        return share_name;
    }

    public String getShare_explain() {
        return share_explain;
    }

    public String getShare_image() {
        return share_image;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getMac_name() {
        return mac_name;
    }

    public String getMac_type() {
        return mac_type;
    }

    public String getStatus() {
        return status;
    }

    public String getMutestatus() {
        return mutestatus;
    }

    public void setMutestatus(String mutestatus) {
        this.mutestatus = mutestatus;
    }

    public String getFlip() {
        return flip;
    }

    public void setFlip(String flip) {
        this.flip = flip;
    }

    public String getCoderate() {
        return coderate;
    }

    /** The stream address of an IPC camera (it plays over RTMP, not P2P). */
    public String getUrl() {
        return url;
    }
}
