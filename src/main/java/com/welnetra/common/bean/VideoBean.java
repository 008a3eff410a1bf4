/*
 * Describes one recorded video that can be sorted and passed through an Android Parcel. compareTo
 * orders videos by timestamp, newest first. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, with a flag byte in front of each nullable Long, and CREATOR
 * rebuilds instances from that layout.
 */
package com.welnetra.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Comparable<VideoBean>, Parcelable {
    private Long videoId;
    private String title;
    private String path;
    private Long timestamp;
    private String thumbnail;
    private String dateText;
    private boolean checked;

    @Override
    public int compareTo(VideoBean another) {
        // Compares the other item's timestamp to this one, which reverses the natural order: with
        // timestamps 5 and 9, the item with 9 sorts first.
        return another.getTimestamp().compareTo(this.timestamp);
    }

    public VideoBean() {
    }

    public String getDateText() {
        return dateText;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for null, or 1 followed by the value, because writeLong cannot take null; the
        // constructor reads this flag the same way.
        if (videoId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.videoId);
        }
        dest.writeString(this.title);
        dest.writeString(this.path);
        if (timestamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.timestamp);
        }
        dest.writeString(this.thumbnail);
        dest.writeString(this.dateText);
        // The boolean goes out as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (this.checked ? 1 : 0));
    }

    /**
     * Reads the fields in exactly writeToParcel's order; changing either side alone shifts every
     * later field.
     */
    protected VideoBean(Parcel in) {
        if (in.readByte() == 0) {
            videoId = null;
        } else {
            videoId = in.readLong();
        }
        this.title = in.readString();
        this.path = in.readString();
        if (in.readByte() == 0) {
            timestamp = null;
        } else {
            timestamp = in.readLong();
        }
        this.thumbnail = in.readString();
        this.dateText = in.readString();
        this.checked = in.readByte() != 0;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
