/*
 * Shows a device invite screen. On start it fetches an invite code for the device id passed in the
 * intent, renders the code as a QR bitmap on a background thread, and hands the bitmap back to the
 * UI thread through the handler. The nav bar's right text, after confirmation, asks the server for
 * a new code and redraws the QR. Other clicks copy the code, save a snapshot of the invite view as
 * a PNG, or share a web page link that carries the code through ShareSDK's WeChat platform.
 * inviteCode and macId are shared by all these paths, and refreshing or sharing does nothing until
 * a code has been received.
 */
package device.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.PathUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogHelper.ButtonType;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import device.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 邀请好友
 */
public class WechatShareActivity extends BaseActivity {

    /**
     * Receives the QR bitmap from the handler once generation succeeds.
     */
    public ImageView qrCodeView;


    /**
     * Its drawing cache is the image that saveInviteImage writes to storage.
     */
    public View inviteView;

    /**
     * Written by the QR worker thread: first the requested size in pixels, then the size of the
     * cropped matrix.
     */
    private int qrHeight, qrWidth;

    /**
     * Set by both server callbacks and read by the handler, share, copy and refresh; empty until
     * the first successful request.
     */
    String inviteCode;

    /**
     * Device id from the "intent_string" extra, sent with both code requests and in the share
     * link.
     */
    private String macId;
    /**
     * Created on the thread that constructs the activity, so handleMessage runs there. what 0
     * means QR generation failed and only hides the loading dialog; what 1 carries the finished
     * bitmap in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissLoading();
            } else if (msg.what == 1) {
                dismissLoading();
                qrCodeView.setImageBitmap((Bitmap) msg.obj);
                // Shows the current inviteCode next to the QR image.
                viewHolder.setText(R.id.CodeTv, inviteCode);
            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_share;
    }


    @Override
    protected void initView() {
        CommonNavBar navBar = viewHolder.getView(R.id.NavBar);
        // The right text opens a confirm dialog that asks the server to replace the invite code.
        navBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back, getString(R.string.WechatShareActivity_text_02), getString(R.string.WechatShareActivity_text_01));
        TextView rightTv = navBar.getViewHolder().getView(R.id.NavBar_RightText);
        rightTv.setTextColor(getResources().getColor(R.color.color_01));
        navBar.setOnNavBarClick(navBarAction -> {
            if (navBarAction == NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarAction == NavBarPosition.RIGHT_TEXT) {
                DialogHelper.getInstance().showConfirmDialog(WechatShareActivity.this,
                        getString(R.string.WechatShareActivity_text_02), getString(R.string.WechatShareActivity_text_03),
                        getString(R.string.cancel), getString(R.string.confirm), false, type -> {
                            // Only the RIGHT (confirm) button triggers the update; cancel leaves
                            // the current code.
                            if (type == ButtonType.RIGHT) {
                                updateInviteCode();
                            }
                        });
            }
        });

        qrCodeView = viewHolder.getView(R.id.QrCodeIv);
        inviteView = viewHolder.getView(R.id.inviteView);
        // Without the drawing cache enabled, getDrawingCache returns null and saving the invite
        // image only logs.
        inviteView.setDrawingCacheEnabled(true);
    }

    /**
     * Shows loading and asks the server for this device's code. On success it stores the code,
     * loads the optional "image" URL, and starts QR generation, which dismisses the loading dialog
     * through the handler. Any failure, or an empty code, toasts and closes the screen, because
     * there is nothing to show.
     */
    public void requestInviteCode() {
        showLoading();
        ApiClient.getInstance().getInviteCode("GetCode", macId, entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    //绘制二维码
                    this.inviteCode = MapUtils.getString(entity.getResultMap(), "invite_code");
                    if (!TextUtils.isEmpty(MapUtils.getString(entity.getResultMap(), "image"))) {
                        ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.image), MapUtils.getString(entity.getResultMap(), "image"));
                    }
                    // A successful result without a code is treated like a failure and closes the
                    // screen.
                    if (TextUtils.isEmpty(this.inviteCode)) {
                        showToast(resultCode.getMessage());
                        finish();
                        return;
                    } else {
                        // Loading stays visible here; the handler dismisses it when the bitmap or
                        // the failure message arrives.
                        generateQrCode(this.inviteCode);
                    }
                } else {
                    dismissLoading();
                    showToast(resultCode.getMessage());
                    finish();
                }

            });


        });
    }

    /**
     * Same flow as requestInviteCode, but it sends the current code to be replaced, and it keeps
     * the screen open on failure so the old QR stays visible.
     */
    public void updateInviteCode() {
        // Nothing can be replaced before a code has been received.
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        showLoading();
        ApiClient.getInstance().updateInviteCode("UpdataCode", inviteCode, macId, entity -> {
            ApiClient.getInstance().handleResult(entity, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    //绘制二维码
                    this.inviteCode = MapUtils.getString(entity.getResultMap(), "invite_code");
                    if (!TextUtils.isEmpty(MapUtils.getString(entity.getResultMap(), "image"))) {
                        ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.image), MapUtils.getString(entity.getResultMap(), "image"));
                    }
                    // An empty code after success only toasts, and the previous QR image stays.
                    if (TextUtils.isEmpty(this.inviteCode)) {
                        showToast(resultCode.getMessage());
                        return;
                    } else {
                        generateQrCode(this.inviteCode);
                    }
                } else {
                    dismissLoading();
                    showToast(resultCode.getMessage());
                }
            });
        });
    }

    @Override
    protected void initData() {
        // macId must be set before requestInviteCode, which sends it.
        macId = getIntent().getStringExtra("intent_string");
        //获取邀请码
        requestInviteCode();


    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: copy code, save image, or share to WeChat.
        if (v.getId() == R.id.copyCode) {
            copyInviteCode();
        } else if (v.getId() == R.id.savaIv) {
            saveInviteImage();
        } else if (v.getId() == R.id.shareView) {
            // Sharing is skipped until a code exists, so the link never carries an empty code.
            if (TextUtils.isEmpty(inviteCode)) {
                return;
            }
            // The link carries the logged-in user id, macId and inviteCode as query parameters.
            String url = "https://app3.example/index.php?m=pay&c=index&a=recevie_invite&user_id=" + AccountManager
                    .getInstance().getUserId() + "&mac_id=" + macId + "&invite_code=" + inviteCode;
            shareToWechat("邀请你来看我的摄像机", "安装【示例】APP后，扫描观看二维码或输入邀请码就能看美景啦", url);

        }
    }

    /**
     * Encodes the code off the UI thread and reports back only through handler messages, so all
     * view updates happen in handleMessage.
     */
    private void generateQrCode(String inviteCode) {
        new Thread(() -> {
            try {
                // 200dp converted to pixels for the requested QR size, e.g. 600px at a density of
                // 3.
                qrWidth = ScreenUtils.dp2px(200);
                qrHeight = ScreenUtils.dp2px(200);
                Hashtable hst = new Hashtable();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别 这里选择最高H级别
                hst.put(EncodeHintType.MARGIN, 1); //边距
                //生成二维码
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix bitMatrix = writer.encode(inviteCode, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
                // Cropping strips the quiet zone, so the matrix shrinks to the code's own extent;
                // the width and height are read again because of this.
                bitMatrix = cropBitMatrix(bitMatrix);
                qrWidth = bitMatrix.getWidth();
                qrHeight = bitMatrix.getHeight();
                // Row-major ARGB buffer: with width 177, pixel (3, 2) sits at index 2*177+3 = 357.
                int[] pixels = new int[qrWidth * qrHeight];
                for (int y = 0; y < qrHeight; y++) {
                    for (int x = 0; x < qrWidth; x++) {
                        // Set modules become opaque black and unset ones opaque white.
                        if (bitMatrix.get(x, y))
                            pixels[y * qrWidth + x] = 0xff000000;
                        else
                            pixels[y * qrWidth + x] = 0xffffffff;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
                Message msg = Message.obtain();
                msg.obj = bitmap;
                msg.what = 1;
                handler.sendMessage(msg);

            } catch (Exception e) {
                // Any exception, such as an encoding failure, sends what 0 so the loading dialog
                // is still dismissed.
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }

        }).start();

    }


    /**
     * getEnclosingRectangle returns {left, top, width, height} of the set modules. The new matrix
     * is one larger than that width and height, and it copies from the offset source, e.g. {12,
     * 12, 176, 176} gives a 177x177 matrix where target (0,0) reads source (12,12).
     */
    private static BitMatrix cropBitMatrix(BitMatrix bitMatrix) {
        int[] enclosingRectangle = bitMatrix.getEnclosingRectangle();

        int width = enclosingRectangle[2] + 1;
        int height = enclosingRectangle[3] + 1;

        BitMatrix newBitMatrix = new BitMatrix(width, height);
        // Starts from all-unset bits so that only the copied modules end up set.
        newBitMatrix.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bitMatrix.get(x + enclosingRectangle[0], y + enclosingRectangle[1]))
                    newBitMatrix.set(x, y);
            }
        }
        return newBitMatrix;
    }

    /**
     * Builds a web-page share whose link fills url, titleUrl and siteUrl, with the app launcher
     * icon as the thumbnail.
     */
    public void shareToWechat(String title, String text, String url) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setImageData(BitmapFactory.decodeResource(BaseContext.resources, R.drawable.ic_launcher));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        sp.setText(text);
        sp.setTitleUrl(url);

        sp.setSiteUrl(url);
        sp.setSite(BaseContext.appContext.getString(com.lanmenex.commonbase.R.string.net_side));


        // Wechat.NAME is ShareSDK's WeChat friends (chat) platform.
        Platform wxFriend = ShareSDK.getPlatform(Wechat.NAME);
        wxFriend.SSOSetting(true);
        // With a null listener the share result is not reported back to this screen.
        wxFriend.setPlatformActionListener(null);
        wxFriend.share(sp);

    }


    /**
     * Saves a snapshot of the invite view; if the cache is null, nothing is written and only a
     * debug log is produced.
     */
    public void saveInviteImage() {
        Bitmap shareBitmap = inviteView.getDrawingCache();

        if (shareBitmap != null) {
            saveBitmapToFile(shareBitmap);
        } else {
            LogUtils.debug("bitmap空");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page start to Umeng analytics under the class name.
        com.umeng.analytics.MobclickAgent.onPageStart(getClass().getName());
    }

    /**
     * Writes a fixed name, invite_code.png, in the "image" directory, so each save replaces the
     * previous file.
     */
    public void saveBitmapToFile(Bitmap bitmap) {


        LogUtils.debug("保存图片");
        File saveFile = new File(PathUtils.getDirPath("image"), "invite_code.png");
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(saveFile);

            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            // The media-scanner broadcast lets the gallery index the new file.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));

            showToast("图片已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Both branches put the current inviteCode on the system clipboard as plain text and then
     * confirm with a toast.
     */
    public void copyInviteCode() {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context
                    .CLIPBOARD_SERVICE); //获取剪贴板管理器：
            clipboard.setText(inviteCode);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(null, inviteCode);
            clipboard.setPrimaryClip(clip);
        }
        showToast("已复制到粘贴板");
    }

}
