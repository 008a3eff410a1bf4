/*
 * Launch gate for the app. A link URI carrying a video_id jumps straight to MainActivity with that
 * id. Otherwise the app asks for phone-state and storage permissions and, once they are held,
 * starts the init service and the splash screen. If any permission is denied in the result
 * callback, the activity only finishes.
 */
package com.lanmenex.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AndroidUtils;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.ui.activity.SplashActivity;

public class LogoSplashActivity extends Activity {
    /**
     * Set when any requested permission comes back denied; nothing resets it.
     */
    public boolean permissionDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            String video_id = uri.getQueryParameter("video_id");
            // This runs for any link URI, even one without a video_id, which then falls through to
            // the permission check.
            ActivityStack.getInstance().finishAll();
            if(!TextUtils.isEmpty(video_id)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("intent_string", video_id);
                startActivity(intent);
                finish();
                return;
            }
        }
        // When requestPermissions returns true, startup continues here. Otherwise only
        // onRequestPermissionsResult with the same request code 0x1113 can continue it.
        if (AndroidUtils.requestPermissions(this, 0x1113, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            IniIntentService.start(this);
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1113) {
            // One denied entry is enough to stop; an empty grantResults array leaves the flag
            // false and counts as granted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                finish();
            } else {
                IniIntentService.start(LogoSplashActivity.this);
                // This path also calls ApiClient init, which the direct path in onCreate does not.
                ApiClient.getInstance().init();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
        }
    }
}
