/*
 * Hosts a CustomWebView page in a screen with a navigation bar, passing device details from the
 * launching intent into the web view and turning page events into native UI changes. Page
 * callbacks drive the progress bar, the nav bar title and its visibility. NotifyService messages
 * become network-state changes, image requests from the page, or deviceNotify script calls. An
 * image request goes through capture or picking, then one or more crop activities, and ends with
 * base64 JSON handed to webView.setImage; banner, selectedUris, selectIndex and imageUri carry
 * that state across activity results. Back navigation walks the web history first and only closes
 * the screen when no earlier page is left.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.AndroidUtils;
import com.norbenia.projectframe.util.BitmapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.BitmapUtil;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.NetworkUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BrowserActivity extends BaseActivity implements CustomWebView.PageListener, CommonNavBar.OnNavBarClickListener, NotifyService.MessageListener {
    protected CommonNavBar navBar;
    protected CustomWebView webView;
    private String url;
    private String intentType;
    private CameraBean deviceBean;
    /**
     * Request code for the page's file chooser; its result goes back to the web view in
     * onActivityResult instead of entering the crop flow.
     */
    private int scanRequestCode = 10001;
    private String deviceId;
    /**
     * Images picked in one multi-select batch, cropped one at a time; null or empty means the
     * single-image path, where the crop result is read from imageUri.
     */
    private List<Uri> selectedUris;
    /**
     * Gates onDataReceived; it is set true in onResume and never reset in this class, so it only
     * blocks messages that arrive before the first resume.
     */
    public boolean resumed = false;
    /**
     * Position in selectedUris of the image being cropped; reset to 0 when a batch starts and
     * again after the whole batch has been sent.
     */
    private int selectIndex = 0;

    private String currentTitle;  // 记录当前页面标题
    public boolean resetWifi;

    private boolean banner = false;       //公告选择的图片要固定大小

    /**
     * Below Android Q, image choosing goes here: up to five images, no camera entry, with the
     * result returned under request code 2052 as a select_result list of paths.
     */
    private void openMultiImageSelector() {
        initAvatarPath();
        Intent intent = new Intent(BrowserActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", 5);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 2052);
    }

    /**
     * From Android Q on, image choosing takes this single-image path; onActivityResult handles
     * request code 2050 as a picked gallery image and crops it.
     */
    private void openDocumentPicker() {
        initAvatarPath();
        pickImageFromGallery();
    }

    /**
     * Wraps raw base64 JPEG data as a data URI in a one-key JSON object, so abc becomes
     * {"base64":"data:image/jpeg;base64,abc"}; a JSONException yields the empty object {} instead.
     */
    public static String toBase64Json(String base64) {
        JSONObject params = new JSONObject();
        try {
            params.put("base64", "data:image/jpeg;base64," + base64);
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
        return params.toString();
    }


    /**
     * Only a true argument has an effect; false leaves ProjectContext.instance.initialized
     * unchanged, so the flag is never cleared here.
     */
    private void markAdminLogin(boolean loggedIn) {
        if (loggedIn) {
            // 标记ProjectContext已经初始化
            ProjectContext.instance.initialized = true;
        } 
    }

    /**
     * Single-image ending of the crop flow: decodes the Uri, compresses it to base64 JSON and
     * hands it to the web view. A null Uri or an undecodable image sends nothing.
     */
    private void setImageFromUri(Uri uri) {
        if (uri == null)
        {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeUri(uri);
        if (bitmap == null)
        {
            return;
        }
        String base64 = "";
        if(banner)
            base64 = toBase64Json(BitmapUtils.compressBitmap(bitmap,100));
        else
            base64 = toBase64Json(BitmapUtils.compressBitmap(bitmap,100));
        webView.setImage(base64);
    }
    /**
     * Batch ending of the crop flow: converts each Uri to base64 JSON and sends the whole list in
     * one setImage call. An IOException skips just that image, but a null bitmap returns at once,
     * so none of the batch is sent.
     */
    private void setImagesFromUris(Context context,List<Uri> uris) {
        if (uris == null || uris.size() < 1) {
            return;
        }
        List<String> imagePaths = new ArrayList<>();
        for(Uri uri : uris) {
            try{
                Bitmap bitmap = BitmapUtils.getBitmapFromUri(context,uri);
                if (bitmap == null)
                {
                    return;
                }
                String base64 = "";
                if(banner)
                     base64 = toBase64Json(BitmapUtils.compressBitmap(bitmap,100));
                else
                    base64 = toBase64Json(BitmapUtils.compressBitmap(bitmap,100));

                imagePaths.add(base64);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        webView.setImage(imagePaths);
    }

    /**
     * Launches a crop activity that is asked to write its output back to the same Uri it reads,
     * with the result arriving as request code 2051. Every caller shown passes aspect true, which
     * selects the system crop action.
     */
    private void startCrop(Uri uri, int outputX, int outputY, boolean aspect) {
        Intent intent = null;
        if (aspect) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // Banner crops use a 270:110 ratio on every manufacturer; only the non-banner ratio
        // depends on whether Build.MANUFACTURER is exactly HUAWEI.
        if (Build.MANUFACTURER.equals("HUAWEI")){
            if(banner)
            {
                intent.putExtra("aspectX", 270);
                intent.putExtra("aspectY", 110);
            }
            else
            {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            }
        } else {
            if(banner)
            {
                intent.putExtra("aspectX", 270);
                intent.putExtra("aspectY", 110);
            }
            else
            {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
        }
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // 设置图片裁剪保存路径
        intent.putExtra("output", uri);
        // With return-data false the cropped image is not carried in the result intent, which is
        // why the 2051 handler reads imageUri or selectedUris instead of the returned data.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 2051);
    }

    /**
     * 检查拍照权限并拍照
     */
    private void checkCameraAndTakePhoto() {
        // Runtime permission only exists above API 22. requestPermissions returns before the user
        // answers, so when permission was missing the check below normally fails and this call
        // takes no photo; a later request after granting does.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasCameraPermission()) {
            ActivityCompat.requestPermissions(BrowserActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (hasCameraPermission()) {
            initAvatarPath();
            captureImage(imageUri);
        }
    }

    /**
     * Hides the page on a load error; onPageLoaded makes it visible again on the next successful
     * load. The right nav text is hidden once there is history to go back to.
     */
    @Override
    public void onPageFinishedError(WebView webView, String errorCode) {
        viewFinder.setVisible(R.id.Browser_PB, false);
        if (this.webView.canGoBack())
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        this.webView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Uses webView and navBar assigned in initView, so initView must have run first.
        resetWifi = getIntent().getBooleanExtra("reset_wifi", false);
        url = getIntent().getStringExtra("intent_string");
        if (!PhoneUtils.isEmptyString(url)) {
            // A path such as help/index.html becomes baseUrl + help/index.html by plain
            // concatenation; https URLs also start with http and are loaded unchanged.
            if (!url.startsWith("http"))
                url = ApiClient.getInstance().baseUrl + url;
            webView.loadUrl(url);
            LogUtils.info("url：" + url);
        }
        navBar.setRightText("");
        int networkType = NetworkUtils.getNetworkType(BrowserActivity.this);
        // A network type of -1 is treated as no connection; the empty layout covers the page until
        // a NetWorkStateSucc message hides it and reloads.
        if (-1 == networkType) {
            viewFinder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout)viewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }
        webView.setIsSetWiFi(resetWifi);
        String alarmCount = getIntent().getStringExtra("ALARM_Cprivacy_termsOUNT");
        // The alarm count is forwarded only when this extra is non-empty.
        if(!PhoneUtils.isEmptyString(alarmCount)) {
            webView.setAlarmCount(alarmCount);
        }
    }

    /**
     * Kept for goBackOrExit, whose Runnable needs the activity as the Context for clearing the
     * cache.
     */
    private Activity activity;
    @Override
    protected void initView() {
        activity = this;
        // Registers for NotifyService messages; onDestroy removes the same listener.
        BaseContext.instance.addNotifyListener(this);
        navBar = (CommonNavBar) viewFinder.getView(R.id.Browser_NavBar);
        webView = (CustomWebView) viewFinder.getView(R.id.Browser_WV);
        intentType = getIntent().getStringExtra("intent_type");
        String title = getIntent().getStringExtra("TITLE");
        if (title == null) {
            title = "";
        }
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, title);
        // The nav bar is hidden unless IS_SCREAM is explicitly false; onTitleReceived may show it
        // again for known titles.
        if (getIntent().getBooleanExtra("IS_SCREAM", true)) {
            navBar.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.VISIBLE);
        }
        navBar.setOnNavBarClick(this);
        webView.attach(this, this);
        deviceBean = (CameraBean) getIntent().getSerializableExtra("intent_bean");
        if (deviceBean != null) {
            webView.setCamera(deviceBean);
            // A non-empty child device id wins over the camera id, and a non-null child type over
            // the device type; a non-empty intent_device_Id extra set below overrides this id.
            webView.setDeviceId(TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId());
            webView.setDeviceType(deviceBean.getChildDeviceType() == null ? deviceBean.getDeviceType() : deviceBean.getChildDeviceType());
        }
        if (!PhoneUtils.isEmptyString(intentType)) {
            // intent_type must hold a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException.
            webView.setPageType(Integer.valueOf(intentType));
        }
        deviceId = getIntent().getStringExtra("intent_device_Id");
        if (!PhoneUtils.isEmptyString(deviceId)) {
            webView.setDeviceId(deviceId);
        }

        // Only C1 devices get the settings icon, whose RIGHT_FIRST click opens
        // CameraSettingsActivity.
        if (deviceBean != null && DeviceType.C1 == deviceBean.getDeviceType()) {
            navBar.setRightFirst(R.drawable.selector_setting_opera);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleReceived(WebView webView, String title) {
        // Stored for goBackOrExit, which compares it with the admin-login title.
        currentTitle = title;
        navBar.setTitle(title);

        // The nav bar is shown only for these titles; on the buy-cloud page a right text is added
        // whose click runs the page's pay_success() script. Any other title, except the one
        // handled below, hides the nav bar.
        if (getString(R.string.cloud_server).equals(title) ||
                getString(R.string.buy_cloud).equals(title) ||
                getString(R.string.play).equals(title) ||
                getString(R.string.play_cloud).equals(title) ||
                getString(R.string.alarm_cloud).equals(title) ||
                getString(R.string.cloud_title).equals(title) ||
                getString(R.string.agreement).equals(title) ||
                getString(R.string.smart_socket).equals(title) ||
                getString(R.string.password_help).equals(title) ||
                getString(R.string.password_help).equals(title) ||
                getString(R.string.live_broadcast_protocol).equals(title) ||
                getString(R.string.privacy_policy).equals(title) ) {
            if (getString(R.string.buy_cloud).equals(title)) {
                navBar.setRightText(getString(R.string.play));
            }
            navBar.setVisibility(View.VISIBLE);
        } else if(title.equals("全国新型肺炎疫情实时动态") )
        {
            // This page title is replaced by a shorter heading and keeps the nav bar visible.
            navBar.setTitle("防疫助手");
            navBar.setVisibility(View.VISIBLE);
        } else {
            navBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initWindow() {
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPageStart(WebView webView, String url, Bitmap favicon) {
        viewFinder.setVisible(R.id.Browser_PB, true);
        viewFinder.setProgress(R.id.Browser_PB, 0);
    }
    @Override
    public void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) { // 返回
            goBackOrExit();
        } else if (position == CommonNavBar.NavBarPosition.LEFT_SECOND) { // 关闭
            // Closes without walking back through history or calling sourceReturn, unlike
            // goBackOrExit.
            webView.destroy();
            AndroidUtils.clearCache(BrowserActivity.this);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            webView.loadUrl("javascript:pay_success()");
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            // Without an intent bean, a minimal one holding only the device id is built and kept
            // in deviceBean, so later clicks reuse it.
            if(deviceBean == null){
                deviceBean = new CameraBean();
                deviceBean.setCameraId(deviceId);
            }
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }
    }

    @Override
    public void onFileChooserOpen() {
        AndroidUtils.openFileChooser(this, scanRequestCode);
    }

    @Override
    public void onDataReceived(NetEntity data) {
        // Messages before the first onResume are dropped.
        if(!resumed)
        {
            return;
        }
        // Reconnection removes the no-network cover and reloads the page.
        if ("NetWorkStateSucc".equals(data.getTaskId())) {
            viewFinder.setVisible(R.id.emptyLayout, false);
            webView.reload();
        } else if ("NetWorkStateFail".equals(data.getTaskId())) {
            viewFinder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }

        if ("NetWorkStateFail".equals(data.getTaskId())) {
            viewFinder.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewFinder.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        } else if ("TAKE_PICTURE".equals(data.getTaskId())) {
            // 防止快速点击，1秒内只响应一次
            if (ClickThrottle.isWithinInterval(1000)) return;
            // banner selects the 750x308 crop at a 270:110 ratio instead of 750x750 at 1:1 for
            // every image of this request, and stays set until the next request.
            banner = false;
            LogUtils.debug("isBanner1=false");
            checkCameraAndTakePhoto();
        } else if ("TAKE_PICTURE_BANNER".equals(data.getTaskId())) {
            // 防止快速点击，1秒内只响应一次
            if (ClickThrottle.isWithinInterval(1000)) return;
            banner = true;
            LogUtils.debug("isBanner2=true");
            checkCameraAndTakePhoto();
        } else if ("CHOOSE_IMG".equals(data.getTaskId())) {
            // 防止快速点击，1秒内只响应一次
            if (ClickThrottle.isWithinInterval(1000)) return;
            banner = false;
            LogUtils.debug("isBanner3=false");
            // Android Q and later pick a single image through openDocumentPicker; older versions
            // allow up to five through the multi-image selector.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openDocumentPicker();
            } else {
                openMultiImageSelector();
            }
        } else if ("CHOOSE_IMG_BANNER".equals(data.getTaskId())) {
            // 防止快速点击，1秒内只响应一次
            if (ClickThrottle.isWithinInterval(1000)) return;
            banner = true;
            LogUtils.debug("isBanner4=true");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openDocumentPicker();
            } else {
                openMultiImageSelector();
            }
        } 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File chooser results go straight back to the web view; the other codes form the image
        // flow: 2049 and 2050 start a single crop, 2052 starts a batch, and 2051 follows each
        // crop.
        if (requestCode == scanRequestCode) {
            webView.handleFileResult(resultCode, data);
        } else if (requestCode == 2049) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Clearing a leftover batch makes the 2051 handler take the single-image path and read
            // imageUri.
            if (selectedUris != null)
                selectedUris.clear();
            // 拍照完成，使用拍照生成的Uri（imageUri）进行裁剪
            if (banner) {
                startCrop(imageUri, 750, 308, true);
            } else {
                startCrop(imageUri, 750, 750, true);
            }
        } else if (requestCode == 2050) {
            if (data == null || data.getData() == null) {
                return;
            }
            if (selectedUris != null)
                selectedUris.clear();
            // 从相册选择完成，使用相册返回的Uri进行裁剪
            Uri pickedUri = data.getData();
            // The picked Uri replaces imageUri so that setImageFromUri reads it after the 2051
            // crop result.
            imageUri = pickedUri;
            if (banner) {
                startCrop(pickedUri, 750, 308, true);
            } else {
                startCrop(pickedUri, 750, 750, true);
            }
        } else if (requestCode == 2051) {
            // A cancelled crop stops here without advancing selectIndex, so the rest of a batch is
            // not cropped and nothing is sent.
            if (resultCode == RESULT_CANCELED) {
                return; // 如果用户取消操作，直接返回
            }
            if (selectedUris == null || selectedUris.size() == 0) {
                setImageFromUri(imageUri);
            } else {
                //还有图片的话，就进行裁剪
                selectIndex ++;
                // With three images, the results after crops 0, 1 and 2 raise selectIndex to 1, 2
                // and 3; crops 1 and 2 are started from here, and at 3 the whole batch is sent and
                // the index reset.
                if (selectIndex >= selectedUris.size()) {
                    setImagesFromUris(this,selectedUris);
                    selectIndex = 0;
                } else {
                    if(banner)
                        startCrop(selectedUris.get(selectIndex), 750, 308, true);
                    else
                        startCrop(selectedUris.get(selectIndex), 750, 750, true);
                }
            }
        } else if (requestCode == 2052) {
            if (resultCode == RESULT_OK) {
                if(selectedUris == null) {
                    selectedUris = new ArrayList<>();
                }else {
                    selectedUris.clear();
                }
                selectIndex = 0;
                // Each selected path is first compressed to a new file; an empty return skips that
                // image, and a batch left empty ends the flow without any crop.
                List<String> uriStringList = data.getStringArrayListExtra("select_result");
                if(uriStringList != null) {
                    for (String uriString : uriStringList) {
                        String newPath = BitmapUtil.compressImage(uriString,false);
                        if(newPath.equals(""))
                        {
                            continue;
                        }
                        File file = new File(newPath);
                        LogUtils.debug("新图片地址="+newPath);
                        selectedUris.add(Uri.fromFile(file));
                        LogUtils.debug("图片结果：Path=" + uriString + ", Uri=" + Uri.fromFile(file));
                    }
                    if(selectedUris.size() <= 0){
                        return;
                    }
                    if (banner) {
                        // Cropping starts at selectIndex, which is reset to 0 for each new
                        // batch.
                        startCrop(selectedUris.get(selectIndex), 750, 308, true);
                    } else {
                        startCrop(selectedUris.get(selectIndex), 750, 750, true);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history, like the nav bar's back button.
        goBackOrExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the web view and unregisters from NotifyService, pairing the addNotifyListener
        // call in initView.
        webView.destroy();
        BaseContext.instance.removeNotifyListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the gate checked in onDataReceived.
        resumed = true;
        if(webView != null)
            webView.onResume();
    }

    @Override
    public void onPageLoaded(WebView webView, String data) {
        viewFinder.setVisible(R.id.Browser_PB, false);
        if (this.webView.canGoBack())
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        // Reverses the hiding done by onPageFinishedError.
        this.webView.setVisibility(View.VISIBLE);
    }

    public void goBackOrExit() {
        // Runs on the UI thread because the WebView and views must be touched there; when already
        // on it, runOnUiThread runs the code at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 检测是否是管理员登录页面
                boolean isAdminLogin = getString(R.string.addr_admin).equals(currentTitle);
                
                // 如果是管理员登录页，标记ProjectContext已初始化
                markAdminLogin(isAdminLogin);

                // Only the first page in history leaves the activity; after going back, the right
                // text shows play only when intent_boolean is set and Wi-Fi is connected.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (getIntent().getBooleanExtra("intent_boolean", false) && NetworkUtils.isWifiConnected(BaseContext.instance))
                        navBar.setRightText(getString(R.string.play));
                    else
                        navBar.setRightText("");
                } else {
                    // 退出前调用sourceReturn
                    webView.loadUrl("javascript:sourceReturn()");
                    // Exit clears the web cache and returns RESULT_OK to the caller.
                    webView.destroy();
                    AndroidUtils.clearCache(activity);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onMessageReceived(String message) {
        LogUtils.log("BrowserActivity", "deviceNotify message: " + message);
        // WebView script calls must run on the UI thread, so delivery is posted there.
        runOnUiThread(()->
        {
            if (TextUtils.isEmpty(message)) {
                showToast("message is null");
                return;
            }
            // For example the message {"online":1} becomes javascript:deviceNotify({"online":1}),
            // and plain text such as ok becomes deviceNotify("ok").
            webView.loadUrl("javascript:deviceNotify(" + toScriptArgument(message) + ")");
        });
    }

    /**
     * Turns a message into one JavaScript argument: JSON objects, arrays, numbers, booleans and
     * null pass through as JSON, while a JSON string, plain text or unparseable input becomes a
     * quoted JSON string of the raw message, so "x" with its quotes arrives as three characters.
     */
    private static String toScriptArgument(String message) {
        String json;
        try {
            Object value = new JSONTokener(message).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
                json = String.valueOf(value);
            } else {
                json = JSONObject.quote(message);
            }
        } catch (JSONException e) {
            json = JSONObject.quote(message);
        }
        return json.replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public void onProgress(WebView webView, int process) {
        // Progress runs from 0 to 100 and is reset to 0 in onPageStart.
        viewFinder.setMaxAndProgress(R.id.Browser_PB, process, 100);
    }
}
