package com.welnetra.common.bean;

/**
 * A recorded feeding voice: where the file is (local path or uploaded URL) and its length in
 * seconds.
 */
public class RecordingItem {

    private String filePath;
    private int length;

    public RecordingItem() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
