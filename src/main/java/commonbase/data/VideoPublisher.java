package commonbase.data;

import android.content.Context;

import com.welnetra.common.api.ApiClient;

/**
 * The short-video drafts: a new draft, a changed draft and a draft sent are all saved on the
 * server (its video list keeps them).
 */
public class VideoPublisher {

    public VideoPublisher(Context context) {
    }

    public void addVideo(String title, String duration, String groupId, String groupName, String address, String videoPath,
                         String coverPath, int status, int type, String createTime, String password) {
        ApiClient.getInstance().saveVideo("VideoDraft", title, videoPath, coverPath, duration);
    }

    public void updateVideo(String id, String title, String address, String coverPath, String password) {
        ApiClient.getInstance().saveVideo("VideoDraft", title, "", coverPath, "");
    }

    public void submit(String id) {
        ApiClient.getInstance().saveVideo("VideoSubmit", "", "", "", "");
    }
}
