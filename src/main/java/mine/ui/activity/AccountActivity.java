package mine.ui.activity;

import android.view.View;

import com.welnetra.common.api.AccountManager;
import com.welnetra.common.widget.CommonNavBar;

import commonbase.ui.activity.BaseActivity;
import commonbase.widget.NavBarType;

import mine.R;

/**
 * The older settings' account screen: the logged-in phone and the log-out button, which asks and
 * then logs out through the main AccountManager (back to the login screen).
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_older_account;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.older_account));
        navBar.setType(NavBarType.DEFAULTWHITE);
        navBar.setOnNavBarClick(position -> finish());
        viewUtils.setText(R.id.older_account_name, AccountManager.getInstance().getPref("mobile"));
        viewUtils.setOnClickListener(R.id.older_logout, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.older_logout) {
            AccountManager.getInstance().showLogoutDialog(this, true);
        }
    }
}
