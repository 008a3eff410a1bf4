/*
 * A browser screen that shows the live rules page. When openLive is called, it starts the live
 * activity for type 0 or 1, passing the mac id when present, then closes itself.
 */
package com.lanmenex.android.ui.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.ui.activity.BrowserActivity;

import commonbase.widget.NavBarType;

public class LiveRules extends BrowserActivity {

    private String type = "";
    private String uuid = "";
    @Override
    protected void initData() {
        navBar.setType(NavBarType.DEFAULT);
        navBar.setTitle(getString(2131296450));
        webView.loadUrl("https://app.example/index.php?m=pay&c=index&a=live_rule");
        // Both values come from the launching intent; a missing extra leaves the field null, which
        // TextUtils.isEmpty treats as empty.
        type = getIntent().getStringExtra("intent_string");
        uuid = getIntent().getStringExtra("macId");
    }

    public void openLive(){
        if (TextUtils.isEmpty(type)) {
            finish();
            ToastUtils.show("直播开启失败，请重试");
        } else {
            // The target activity is named by a class string, so it is resolved only at runtime.
            Intent liveIntent = new Intent().setClassName(this, "live.ui.activity.LiveActivity");
            if (type.equals("0")) {
                if (!TextUtils.isEmpty(uuid))
                    liveIntent.putExtra("macId", uuid);
                // The type is passed on as an int under the same key it arrived under as a string.
                liveIntent.putExtra("intent_string", 0);
                startActivity(liveIntent);
            } else if (type.equals("1")) {
                if (!TextUtils.isEmpty(uuid))
                    liveIntent.putExtra("macId", uuid);
                liveIntent.putExtra("intent_string", 1);
                startActivity(liveIntent);
            }
            // This is reached for any non-empty type; a type other than 0 or 1 starts nothing and
            // only finishes.
            finish();
        }
    }

}
