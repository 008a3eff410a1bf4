/*
 * Lets the user set a title, cover, location label and public or password visibility for a
 * recorded video handed in as a map, then either uploads it or saves it without uploading.
 * initData fills the form from the "intent_string" map and starts a location request, onClick and
 * onActivityResult edit the shared videoData map and form fields, and onNavBarClick or the next
 * button finish the flow. checkInput must succeed first, because it is what copies the trimmed
 * title into the title field that the upload and save paths read. Saving runs VideoPublisher calls
 * on new threads, and uploading goes through UploadDialog, whose listener replaces videoData.
 */
package live.ui.activity;

import com.welnetra.common.app.BaseContext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.callback.ValueCallback2;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.FileUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.widget.image.RoundedImageView;

import commonbase.data.VideoPublisher;
import com.welnetra.common.util.DialogHelper;
import commonbase.dialog.UploadDialog;
import com.welnetra.common.api.AccountManager;
import commonbase.manager.LocationHelper;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import com.welnetra.common.widget.CommonNavBar.OnNavBarClickListener;
import commonbase.widget.NavBarType;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;

import live.R;

/**
 * 发布时
 */

public class PublishActivity extends BaseActivity implements OnNavBarClickListener {

    public static final String TAG = PublishActivity.class.getName();

    protected CommonNavBar navBar;

    private
    RoundedImageView coverView;//封面

    private
    EditText titleEdit;//标题

    private
    TextView addressView;//地址
    private
    TextView publicView;//公开
    private
    TextView privateView;//私密


    /**
     * Does the local save work; each call is made on its own new thread and no result is read
     * back.
     */
    private VideoPublisher publisher;

    /**
     * Province plus city from the last successful location fix; stays empty if locating fails.
     */
    private String address = "";
    private String title;
    /**
     * Flipped on each tap of the address label; only its value at publish time decides whether the
     * address is sent.
     */
    private boolean addressHidden = true;
    /**
     * Empty means public; otherwise a five-digit code shown on the private label and sent as
     * "videoPwd".
     */
    private String password = "";



    /**
     * When true, saving updates the entry by its "_id", and a finished upload submits that id and
     * deletes the local video and cover files.
     */
    private boolean saveLocal;


    /**
     * Carries paths, title, password and ids between screens; both the "next" and save paths read
     * keys from it.
     */
    private
    HashMap<String, Object> videoData;
    private
    Bitmap coverBitmap;


    @Override
    protected int setContentById() {
        return R.layout.activity_local_video_publish;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.Common_NavBar);
        navBar.setIconTextAndTitle(com.lanmenex.commonbase.R.drawable.select_common_return_black, getString(R.string.Drafts), getString(R.string.Released_video));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(this);

        addressView = viewUtils.getView(R.id.tv_record_address);
        publicView = viewUtils.getView(R.id.tv_record_public);
        privateView = viewUtils.getView(R.id.tv_record_private);
        coverView = viewUtils.getView(R.id.iv_video_cover);
        titleEdit = viewUtils.getView(R.id.et_video_title);

        viewUtils.setVisible(R.id.NavBar_RightText, true);
    }

    @Override
    protected void initData() {

        // The extra must be present, since every later step reads keys from this map.
        videoData = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_string");
        saveLocal = getIntent().getBooleanExtra("SAVE_LOCAL", false);

        viewUtils.setVisible(R.id.labelLayout, false);
        publisher = new VideoPublisher(this);

        // An empty or absent video file counts as missing.
        File videoPath = new File((String) videoData.get("localVideoPath"));
        if (videoPath.length() == 0) {
            toast(getString(R.string.Video_file_does_not_exist));
            onBackPressed();
        }

        // The cover is decoded only when the file has content, so a missing cover leaves the
        // view's default image.
        File cover = new File((String) videoData.get("localCoverPath"));
        if (cover.length() != 0) {
            coverBitmap = BitmapFactory.decodeFile(cover.getAbsolutePath());
            coverView.setImageBitmap(coverBitmap);
        }

        if (!TextUtils.isEmpty((String) videoData.get("title"))) {
            titleEdit.setText((String) videoData.get("title"));
            titleEdit.setSelection(((String) videoData.get("title")).length());
        } else {
            // With no stored title, the default is the username followed by a fixed string, for
            // example "amy" plus that suffix.
            titleEdit.setText(MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "username") + getString(R.string.live_in));
        }


        // A stored password starts the screen in the private state and is kept, so publishing
        // again reuses it.
        if (!TextUtils.isEmpty((String) videoData.get("videoPwd"))) {
            publicView.setVisibility(View.GONE);
            privateView.setVisibility(View.VISIBLE);
            privateView.setText(getString(R.string.older_live_password) + videoData.get("videoPwd"));
            password = (String) videoData.get("videoPwd");
        }


        locate();
    }

    /**
     * 获取当前位置的城市
     */

    private void locate() {
        // The label update is posted to the UI thread; the failure branch only shows the result
        // message.
        LocationHelper.getInstance().requestLocation((result, location) -> {
            if (result == ResultCode.SUCCESS) {
                address = location.getProvince() + location.getCity();
                this.runOnUiThread(() -> addressView.setText(address));
            } else {
                toast(result.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {


        // Hiding the keyboard first keeps the select dialogs from opening behind it.
        hideKeyboard();

        int id = v.getId();
        if (id == R.id.iv_video_cover) {//选择封面

            String items[] = new String[]{getString(R.string.album), getString(R.string.camara)};

            // Index 0 picks from the album and index 1 takes a photo; both come back through
            // onActivityResult.
            DialogHelper.getInstance().showSelectDialog(this, items, (ValueCallback2<Integer>) i -> {

                if (i == 0) {
                    systemPhoto();
                } else if (i == 1) {
                    cameraPhoto(result -> toast(result.getMessage()));
                }
            });
        }
        if (id == R.id.btn_set_next) {//下一步

            if (checkInput()) {

                hideKeyboard();
                // title was just set by checkInput; the map is then handed to UploadDialog in
                // publish.
                videoData.put("title", title);
                videoData.put("groupId", "-1");
                // addressHidden is true while the label shows the address (the next tap hides it),
                // so the address goes out only then.
                videoData.put("locationAddress", addressHidden ? address : "");
                videoData.put("videoPwd", password);
                publish();
            }
        }

        if (id == R.id.tv_record_protocol) {//协议

            Intent browser = new Intent(this, BrowserActivity.class);
            browser.putExtra("intent_string", "https://app.example/index.php/misc/index/help_detail/id/3");
            startActivity(browser);
        }

        if (id == R.id.tv_record_address) {//地址

            // On this tap the label shows the address again, with an empty address replaced by the
            // unknown-location text.
            if (!addressHidden) {

                addressView.setText(address);
                address = TextUtils.isEmpty(address) ? getString(R.string.Unknown_locations) : address;
            } else {

                addressView.setText(getString(R.string.Locate_close));
            }
            addressHidden = !addressHidden;
        }

        if (id == R.id.tv_record_public || id == R.id.tv_record_private) {

            // Only the first two entries of the string array are offered, matching indexes 0 and 1
            // below.
            String items[] = new String[]{getResources().getStringArray(R.array.VideoEncryptionSelect)[0], getResources().getStringArray(R.array.VideoEncryptionSelect)[1]};

            DialogHelper.getInstance().showSelectDialog(this, items, (ValueCallback2<Integer>) i -> {

                if (i == 0) {
                    publicView.setVisibility(View.VISIBLE);
                    privateView.setVisibility(View.GONE);
                    password = "";
                } else if (i == 1) {

                    // nextInt(90000) gives 0 to 89999, so adding 10000 yields 10000 to 99999,
                    // always five digits.
                    password = (new SecureRandom().nextInt(90000) + 10000) + "";
                    publicView.setVisibility(View.GONE);
                    privateView.setVisibility(View.VISIBLE);
                    privateView.setText(getString(R.string.older_live_password) + password);
                }
            });
        }
    }

    /**
     * Fails when videoData has no cover path or the trimmed title is empty; on success the title
     * field holds the trimmed text.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty((String) videoData.get("localCoverPath"))) {
            toast(getString(R.string.Please_set_the_video_cover));
            return false;
        }

        title = titleEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)){
            toast(getString(R.string.Please_fill_out_the_video_title));
            return false;
        }

        return true;
    }

    /**
     * 视频发布
     */
    private void publish() {

        // The dialog receives videoData and reports progress back as a map through its listener.
        UploadDialog uploader = new UploadDialog(this, videoData);
        uploader.show();
        uploader.setUploadListener(map -> {
            // The listener's map becomes videoData, so later reads see its "_id" and paths.
            videoData = (HashMap<String, Object>) map;
            // Only status 3 leads on to the next screen; any other status just closes the dialog.
            if ((Integer) map.get("uploadStatus") == 3) {

                uploader.dismiss();
                try {
                    if (saveLocal) {
                        // The drafts screen is closed before the entry is submitted and its local
                        // files are deleted.
                        ActivityStack.getInstance().finishActivity(Class.forName("mine.ui.activity.DraftsActivity"));
                        submitVideoById(MapUtils.getString(map, "_id"));
                        new File(MapUtils.getString(map, "localVideoPath")).delete();
                        new File(MapUtils.getString(map, "localCoverPath")).delete();

                    } else {
                        ActivityStack.getInstance().finishActivity(PhoneRecordActivity.class);
                    }

                    // Both branches then open the live screen with type 2, found by class name; if
                    // it is not found, the error is printed and the activity still finishes.
                    Intent live = new Intent(this, Class.forName("com.selvomex.live.activity.MyLiveActivity"));
                    live.putExtra("type", 2);
                    startActivity(live);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                }
                finish();

            } else {
                uploader.dismiss();
            }

        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {

        // Only a focused title field has a keyboard to hide, so other taps leave input alone.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (titleEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 65281:

                    if (data.getData() == null) {
                        toast(getString(R.string.Picture_select_failure));
                        return;
                    }

                    // An album pick is cropped to 16:9 at 640x360.
                    cropImageUri(data.getData(), 16, 9, 640, 360, 65283);

                    break;

                case 65282:

                    // The camera photo is cropped square at 300x300.
                    cropImageUri(photoUri, 1, 1, 300, 300, 65283);

                    break;

                // Both crops pass 65283, so this case sets the cropped file as the new cover and
                // stores its path in videoData.
                case 65283:

                    coverBitmap = BitmapFactory.decodeFile(cropPath);

                    videoData.put("localCoverPath", cropPath);

                    coverView.setImageBitmap(coverBitmap);
                    break;

            }
        }
    }

    @Override
    public void onNavBarClick(NavBarPosition type) {
        if (type == NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (type == NavBarPosition.RIGHT_TEXT) {
            if (!checkInput()) {
                return;
            }

            // The save path reuses checkInput, so a missing cover or title keeps the user here.
            if (saveLocal) {
                updateVideo();
            } else {
                uploadNewVideo();
            }
            // The recorder and any open drafts screen are closed before a fresh drafts screen
            // starts, so only one drafts screen stays in the stack.
            ActivityStack.getInstance().finishActivity(PhoneRecordActivity.class);
            try {
                Class c = Class.forName("mine.ui.activity.DraftsActivity");
                ActivityStack.getInstance().finishActivity(c);
                Intent mIntent = new Intent(this, Class.forName("mine.ui.activity.DraftsActivity"));
                startActivity(mIntent);
                finish();
            } catch (ClassNotFoundException e) {
                LogUtils.log("没发现类");
                e.printStackTrace();
            }

        }
    }

    /**
     * 草稿上传
     */

    public void submitVideoById(String id) {

        // Submits an existing entry by id on a background thread; the activity does not wait for
        // it.
        new Thread(() -> publisher.submit(id)).start();
    }

    /**
     * 新建草稿
     */
    public void uploadNewVideo() {

        // Creates a new entry from the current form and map values, passing "-1" as the group as
        // publishing does.
        new Thread(() -> publisher.addVideo(title, (String) videoData.get("duration"),
                "-1", "视频", address, (String) videoData.get("localVideoPath"),
                (String) videoData.get("localCoverPath"),
                0, 0, (String) videoData.get("createTime"), password)).start();

    }

    /**
     * 草稿箱更新草稿
     */
    public void updateVideo() {
        // Updates only the title, address, cover and password of the entry named by "_id".
        new Thread(() -> publisher.updateVideo((String) videoData.get("_id"), title, address,
                (String) videoData.get("localCoverPath"), password)).start();
    }

}
