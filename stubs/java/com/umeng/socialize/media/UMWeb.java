// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize.media;

/** A web page link. */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }

    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }
}
