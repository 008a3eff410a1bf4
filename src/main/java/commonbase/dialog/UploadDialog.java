/*
 * Runs two cloud uploads in turn, video first and then cover, and then saves the video record on
 * the server with the returned URLs. The outcome is written into the caller's own map and passed
 * to the listener on the UI thread. The progress dialog stays up until dismiss is called.
 */
package commonbase.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.QCloudController;

import java.util.Map;

/**
 * Uploads a recorded short video and its cover through cloud storage and saves it on the server;
 * the listener hears the video's map with "uploadStatus" 3 when done, 2 when it failed.
 */
public class UploadDialog {

    public interface UploadListener {
        void onUploadStatus(Map<String, Object> video);
    }

    private final Activity activity;
    private final Map<String, Object> video;
    private final ProgressDialog dialog;
    private UploadListener listener;

    public UploadDialog(Activity activity, Map<String, Object> video) {
        this.activity = activity;
        this.video = video;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Uploading");
    }

    public void setUploadListener(UploadListener listener) { this.listener = listener; }

    public void show() {
        dialog.show();
        // A failed video upload stops here with status 2; on success the code's message carries
        // the uploaded video's URL.
        QCloudController.getInstance().upload(String.valueOf(video.get("localVideoPath")), videoCode -> {
            if (videoCode != ResultCode.SUCCESS) {
                done(2);
                return;
            }
            String videoUrl = videoCode.getMessage();
            QCloudController.getInstance().upload(String.valueOf(video.get("localCoverPath")), coverCode -> {
                // A failed cover upload does not stop the save; the video is saved with an empty
                // cover.
                String cover = coverCode == ResultCode.SUCCESS ? coverCode.getMessage() : "";
                ApiClient.getInstance().saveVideo("UploadVideo", "", String.valueOf(video.get("title")), videoUrl, cover,
                        String.valueOf(video.get("duration")), "1", entity -> ApiClient.getInstance().handleResult(entity,
                                code -> done(code == ResultCode.SUCCESS ? 3 : 2)));
            });
        });
    }

    private void done(int status) {
        // Changes the map given to the constructor, so the caller sees the status even without a
        // listener.
        video.put("uploadStatus", status);
        if (listener != null) activity.runOnUiThread(() -> listener.onUploadStatus(video));
    }

    public void dismiss() { dialog.dismiss(); }
}
