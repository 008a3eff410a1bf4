package com.welnetra.common.devicectrl;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class InputValidator {
    private String cameraId;

    public interface Listener {

    }

    /**
     * Only the camera id is kept. Context and listener are not stored.
     */
    public InputValidator(Context context, String cameraId, Listener listener) {
        this.cameraId = cameraId;
    }

    public void validateId() {
        if (TextUtils.isEmpty(cameraId)) return;
    }

    public void notifyProgress(String cameraId, int progress, int listType, String songName) {

    }

    public void handleEvent(String s,Map<String,Object> data) {

    }
}
