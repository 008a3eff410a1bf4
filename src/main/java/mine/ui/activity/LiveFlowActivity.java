/*
 * Reuses the shared browser screen to show a fixed web page. It adds right-hand nav bar text that
 * calls the page's listSide JavaScript function and a left button that closes the screen.
 */
package mine.ui.activity;

import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;
import commonbase.widget.NavBarType;

import mine.R;

public class LiveFlowActivity extends BrowserActivity {
    @Override
    protected void initView() {
        super.initView();
        navBar.setRightText(getString(R.string.LiveFlowActivity_text_01));
        // Both positions are checked separately, and any other nav bar action does nothing.
        navBar.setOnNavBarClick(action -> {
            if (action == NavBarPosition.RIGHT_TEXT) {
                webView.loadUrl("javascript:listSide()", null);
            }
            if (action == NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setLeftRightTextColor(R.color.color_01);
    }

    @Override
    protected void initData() {
        super.initData();
        // The right text is made visible after super.initData and before the page starts loading.
        navBar.getViewHolder().setVisible(com.lanmenex.commonbase.R.id.NavBar_RightText, true);
        webView.loadUrl("https://app.example/index.php?m=pay&c=index&a=video_flow");
    }
}
