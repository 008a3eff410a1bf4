/*
 * Shows the installed version on the settings screen and asks the server whether a newer one
 * exists. initData sends the check, onDateReturn routes the reply through ApiClient.parseResult,
 * and showVersion stores the reply and sets hasNewVersion when the server's "version_number" is
 * newer. doClick reads that flag. When it is set, tapping the version row opens an UpdateDialog
 * whose listener starts an AppUpdater download and reports progress and outcome through a Handler.
 * Opening the account page uses request code 100, and onActivityResult closes this screen when
 * that page returns RESULT_OK.
 */
package mine.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.basemedia.MediaNative;

import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.util.DialogHelper.ClickCallback;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar;
import commonbase.widget.NavBarType;

import mine.R;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;

public class SettingActivity extends BaseActivity {
    public static final String TAG = SettingActivity.class.getName();

    private CommonNavBar navBar;
    private TextView versionText;
    /**
     * Set only by showVersion after a successful check that reports a newer version; while false,
     * libEntity may be null, so doClick checks this flag before reading libEntity.
     */
    private boolean hasNewVersion;

    /**
     * Last reply from the version check, kept so the update dialog and the downloader can read its
     * result map later.
     */
    private NetEntity libEntity;
    AppUpdater updater;

    @Override
    protected int setContentById() {
        return R.layout.activity_setting;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewUtils.getView(R.id.fansNavBar);
        navBar.setTitle(getString(R.string.setting));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);

        versionText = (TextView) viewUtils.getView(R.id.tv_version);
        // Prefixes the installed versionName with "v", e.g. "1.2.0" shows as "v1.2.0"; showVersion
        // replaces this text when an update exists.
        versionText.setText("v" + AndroidUtils.getPackageInfo(this).versionName);
        viewUtils.setOnClickListener(R.id.DevelopSelect,this);
        viewUtils.setOnClickListener(R.id.DevelopLibNum,this);
        // The two developer rows get this activity as click listener but start hidden, so onClick
        // reaches them only if they are made visible.
        viewUtils.setVisible(R.id.DevelopSelect,false);
        viewUtils.setVisible(R.id.DevelopLibNum,false);
    }

    @Override
    protected void initData() {

        // The current versionName goes to the server along with TAG as the request tag; the reply
        // arrives in onDateReturn.
        ApiClient.getInstance().checkVersion(TAG, AndroidUtils.getPackageInfo(this).versionName, this::onDateReturn);
    }

    @Override
    public void onDateReturn(NetEntity libEntity) {
        // parseResult turns the raw reply into SUCCESS or FAIL; only SUCCESS changes the screen,
        // and FAIL just shows the result's message.
        ApiClient.getInstance().parseResult(libEntity, requestCode -> {

            switch (requestCode) {

                case SUCCESS:

                    showVersion(libEntity);
                    break;

                case FAIL:

                    toast(requestCode.getMessage());
                    break;

            }
        });
    }

    private void showVersion(NetEntity libEntity) {

        this.libEntity = libEntity;
        // A null reply or an older or equal "version_number" leaves the "v…" label and
        // hasNewVersion false. A newer one swaps the label for the new-version text in color_01.
        if(libEntity != null&&AppUpdater.isNewerVersion(MapUtils.getString(libEntity.getResultMap(), "version_number"))) {

            versionText.setText(getString(R.string.There_is_a_new_version));
            versionText.setTextColor(this.getResources().getColor(R.color.color_01));
            hasNewVersion = true;
        }
    }

    public void doClick(View view) {

        int id = view.getId();
        if (id == R.id.iconText_account) {

            if(AccountManager.getInstance().checkLogin(this)) {
                // Account access needs a login first; request code 100 is matched in
                // onActivityResult.
                startActivityForResult(new Intent(this, AccountActivity.class),100);
            }
        } else if (id == R.id.iconText_buy_notice) {

            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "https://service.example/index.php/help/help/detail/id/7/sid/1.html"));

        } else if (id == R.id.iconText_agreement) {

            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "https://service.example/index.php/help/help/detail/id/19/sid/1.html"));

        } else if (id == R.id.rl_version) {

            // If the check never succeeded or found nothing newer, this falls to the "latest
            // version" toast instead.
            if (hasNewVersion) {

                UpdateDialog dialog = new UpdateDialog(this, libEntity.getResultMap());
                dialog.show();
                dialog.setUpdateListener(() ->{

                    updater = new AppUpdater(this);
                    // The downloader reuses the same result map the dialog was built from; each
                    // Handler message arrives on the thread whose Looper the Handler was created
                    // on.
                    updater.startDownload(libEntity.getResultMap(), new Handler() {

                        // 101: download finished, 102: storage permission missing, 103: download failed
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 101) {

                                toast(getString(R.string.The_download_is_complete));
                                dialog.dismiss();
                                updater.installApk();
                            } else if(msg.what == 102) {

                                dialog.setProgress(0);
                                // Progress resets to 0 and the dialog stays open, so the user can
                                // tap update again.
                                DialogHelper.getInstance().showMessageDialog(SettingActivity.this,"当前应用缺少存储权限", getString(R.string.Common_Btn_Sure), false, (ClickCallback) dialogView ->{
                                });
                            }else if(msg.what == 103) {
                                toast("下载失败");
                                dialog.dismiss();
                            }else {
                                // Any other code is passed straight to the dialog as its progress
                                // value.
                                dialog.setProgress(msg.what);
                            }
                        }
                    });
                });

            } else {
                toast(getString(R.string.Is_the_latest_version));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes settings only when the account page started with code 100 returns RESULT_OK;
        // other results leave it open.
        if(resultCode == RESULT_OK&&100 == requestCode){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.DevelopSelect)
        {
            Intent intent=new Intent(this,BrowserActivity.class);
            intent.putExtra("intent_string","https://service.example/index.php?m=pay&c=index&a=de_bug");
            startActivity(intent);
        }else if(v.getId()==R.id.DevelopLibNum)
        {
            // Shows the native media library's version string in a dialog with one confirm button
            // and an empty click callback.
            DialogHelper.getInstance().showMessageDialog(this,MediaNative.GetVersion() ,getString(R.string.Common_Btn_Sure),false,dialogView->{

            });
        }
    }
}
