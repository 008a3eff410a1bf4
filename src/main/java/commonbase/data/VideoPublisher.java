package commonbase.data;

import android.content.Context;

import com.welnetra.common.api.ApiClient;

/**
 * The short-video drafts, kept on the server with the phone's file paths: a new draft, a changed
 * one, and one sent (published).
 */
public class VideoPublisher {

    public VideoPublisher(Context context) {
    }

    public void addVideo(String title, String duration, String groupId, String groupName, String address, String videoPath,
                         String coverPath, int status, int type, String createTime, String password) {
        ApiClient.getInstance().saveVideo("VideoDraft", "", title, videoPath, coverPath, duration, "0");
    }

    public void updateVideo(String id, String title, String address, String coverPath, String password) {
        ApiClient.getInstance().saveVideo("VideoDraft", id, title, "", coverPath, "", "");
    }

    public void submit(String id) {
        ApiClient.getInstance().saveVideo("VideoSubmit", id, "", "", "", "", "1");
    }
}
