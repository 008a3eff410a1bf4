package com.welnetra.common.devicectrl;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.api.ApiClient;

public class InfoPresenter {
    public interface Host {
        /** The NVR's channel count and play states (one character a channel, '1' plays). */
        void onInfoLoaded(int videoCount, String playStates);

        /** The server refused or could not be reached; message is its reason. */
        void onInfoFailed(String message);
    }

    private final Host host;

    public InfoPresenter(Host host) {
        this.host = host;
    }

    /** Loads the NVR's channels from the server and hands them to the host. */
    public void showInfo(String deviceId) {
        ApiClient.getInstance().queryNvrInfo(InfoPresenter.class.getName(), deviceId, entity ->
                ApiClient.getInstance().deliverResult(entity, code -> {
                    if (code != ApiResult.ResultCode.SUCCESS) {
                        host.onInfoFailed(code.getMessage());
                        return;
                    }
                    String count = MapUtils.getString(entity.getResultMap(), "channel_num");
                    host.onInfoLoaded(count == null || count.isEmpty() ? 0 : Integer.parseInt(count),
                            MapUtils.getString(entity.getResultMap(), "play_status"));
                }));
    }

}
