/*
 * Hosts a drawer with a two-entry menu and a content frame that switches between HomeFragment and
 * AboutFragment by hiding one and showing the other in a single transaction. initView sizes the
 * drawer, builds the menu and shows the home fragment; initData checks for an app update against
 * the logged-in user's data. homeShown links fragment switching to back handling: back first
 * closes an open drawer, then returns to home, and on home it needs two presses within two seconds
 * to finish every activity.
 */
package com.welnetra.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdater;
import com.welnetra.common.ui.fragment.AboutFragment;
import com.welnetra.common.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DrawerLayout drawerLayout;
    private ListView menuList;
    private View leftMenu;
    private RelativeLayout userLayout;
    private ImageView headImage;
    /**
     * Kept after the first creation or lookup, so later switches reuse the same instance instead
     * of adding another.
     */
    private HomeFragment homeFragment = null;
    private AboutFragment aboutFragment = null;
    private FragmentManager fragmentManager;
    /**
     * The transaction currently being built; the show methods open it and hideFragments adds to
     * it.
     */
    private FragmentTransaction fragmentTransaction;
    private TextView userNameText;
    /**
     * True while the home fragment is the one shown; onBackPressed uses it to choose between
     * returning home and exiting.
     */
    private boolean homeShown;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.alpha);
    }

    @Override
    protected void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        drawerLayout = viewFinder.getView(R.id.id_drawerLayout);
        menuList = viewFinder.getView(R.id.left_menu_list);  // 菜单列表
        userLayout = viewFinder.getView(R.id.left_menu_user_lay);  // 用户详情
        headImage = viewFinder.getView(R.id.iv_head_portraits);
        userNameText = viewFinder.getView(R.id.tv_menu_user_name);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);   //解锁左侧菜单
        drawerLayout.setScrimColor(0x55000000);    //设置“被挡住部分”的颜色
        leftMenu = viewFinder.getView(R.id.id_left_menu);
        // Sets the drawer width to 70% of the screen, for example 1080 px to 756 px. The listener
        // stays registered and runs after every layout pass, so the width is set only when it
        // differs: setting it again would request the next pass, and so on without end.
        leftMenu.getViewTreeObserver().addOnGlobalLayoutListener(() -> leftMenu.post(() -> {
            ViewGroup.LayoutParams layoutParams = leftMenu.getLayoutParams();
            int width = (int) (ScreenUtils.getScreenWidth(MainActivity.this) * 0.7);
            if (layoutParams.width != width) {
                layoutParams.width = width;
                leftMenu.setLayoutParams(layoutParams);
            }
        }));
        // Must be set before showHomeFragment runs, because that method begins its transaction
        // from it.
        fragmentManager = getSupportFragmentManager();
        // Menu positions 0 and 1 map to home and about in onItemClick.
        setupMenuList();
        showHomeFragment();
        setupDrawerListener();
    }

    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = drawerLayout.getChildAt(0);
                // scale runs from 1 at slideOffset = 0 to 0.2 at slideOffset = 1. The first value
                // therefore goes from 0.6 to 0.92, and the offset reaches 0.8 of drawerView's
                // measured width.
                float scale = 1 - slideOffset * 0.8f;
                // For example, a slideOffset of 0.5 gives a scale of 0.6, an alpha of 0.76 and a
                // content shift of 0.4 of the drawer width.
                drawerView.setAlpha(0.4f * (1 - scale) + 0.6f);
                mContent.setTranslationX(drawerView.getMeasuredWidth() * (1 - scale));
                mContent.setPivotX(0);
                mContent.setPivotY(mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
    }

    private void setupMenuList() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] title = {getResources().getString(R.string.title_cameras), getResources().getString(R.string.title_about)};
        int[] imgId = {R.drawable.menu_icon_about_n, R.drawable.menu_icon_about_n};
        for (int i = 0; i < title.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("titleImg", imgId[i]);
            map.put("title", title[i]);
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.left_meun_list_item, new String[]{"titleImg", "title"}, new int[]{R.id.left_menu_item_img, R.id.left_menu_item_content});
        menuList.setAdapter(adapter);
        // Marks the first row as checked to match the home fragment shown at startup.
        menuList.setItemChecked(0, true);
        menuList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // homeFragment is not null here because initView shows it before any click can arrive. If
        // it is already visible, the drawer just closes.
        if (i == 0) {
            if (!homeFragment.isHidden()) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                showHomeFragment();
            }
        } else if (i == 1) {
            showAboutFragment();
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Opens the personal center, then closes the drawer if it is still open.
        if (viewId == R.id.left_menu_user_lay) {
            viewFinder.startActivityAndFinish(this, PersonalCenterActivity.class, false);
            if (drawerLayout.isDrawerOpen(leftMenu)) {
                drawerLayout.closeDrawers();
            }
        }
    }

    protected void hideFragments() {
        // Works only inside a transaction that a show method has begun. Fragments are looked up by
        // tag, so ones the FragmentManager restored are hidden too, even before the fields are
        // set.
        if (fragmentTransaction != null) {
            if (fragmentManager.findFragmentByTag("HomeFragment") != null)
                fragmentTransaction.hide(fragmentManager.findFragmentByTag("HomeFragment"));
            if (fragmentManager.findFragmentByTag(AboutFragment.TAG) != null)
                fragmentTransaction.hide(fragmentManager.findFragmentByTag(AboutFragment.TAG));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a name changed elsewhere shows on return; an empty stored
        // name falls back to the welcome text.
        viewFinder.setText(R.id.tv_menu_user_name, TextUtils.isEmpty(AccountManager.getInstance().getPref("username"))
                ? getString(R.string.welcome) : AccountManager.getInstance().getPref("username"));
    }

    public void closeLeftMenu() {
        // Opens the start drawer and leaves it unlocked.
        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }

    public void showAboutFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        // The field is filled once: by a fragment the FragmentManager already holds under the tag,
        // for example after recreation, or else by a new one added to content_frame.
        if (aboutFragment == null) {
            if (fragmentManager.findFragmentByTag(AboutFragment.TAG) == null) {
                aboutFragment = new AboutFragment();
                fragmentTransaction.add(R.id.content_frame, aboutFragment, AboutFragment.TAG);
            } else {
                aboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(AboutFragment.TAG);
            }
        }
        homeShown = false;
        // Hiding both fragments and then showing the target in the same transaction leaves only
        // the target visible.
        hideFragments();
        fragmentTransaction.show(aboutFragment);
        // Allows the commit even after the state has been saved, where a plain commit would throw;
        // the change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showHomeFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (homeFragment == null) {
            if (fragmentManager.findFragmentByTag("HomeFragment") == null) {
                homeFragment = new HomeFragment();
                fragmentTransaction.add(R.id.content_frame, homeFragment, "HomeFragment");
            } else {
                homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
            }
        }
        hideFragments();
        fragmentTransaction.show(homeFragment);
        homeShown = true;
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(leftMenu)) {
            drawerLayout.closeDrawers();
        } else {
            // When the about fragment is shown, back returns home instead of exiting.
            if (!homeShown) {
                showHomeFragment();
            } else {
                handleBackExit();
            }
        }
    }

    public void handleBackExit() {
        if (drawerLayout.isDrawerOpen(leftMenu)) {
            drawerLayout.closeDrawers();
        }
        // With a 2000 ms window, a press at t shows the toast and a second press at t plus 1500
        // exits. A press at t plus 2500 instead shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToastRes(R.string.press_one_more_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ToastUtils.cancel();
            // The toast is cancelled first, and all activities are finished 300 ms later.
            new Handler().postDelayed(() -> ActivityStack.getInstance().finishAll(), 300);
        }
    }

    @Override
    protected void initData() {
        checkAppUpdate();
    }

    public void checkAppUpdate() {
        // Without a user entity there is no version data to compare, so no update check is made.
        if (BaseContext.instance.getUserEntity() == null) {
            return;
        }
        if (AppUpdater.isNewerVersion(MapUtils.getString(BaseContext.instance
                .getUserEntity().getResultMap(), "version_number"))) {
            UpdateDialog dialog = new UpdateDialog(MainActivity.this,
                    BaseContext.instance.getUserEntity().getResultMap());
            dialog.show();
            // The download starts only when the dialog calls this listener; the dialog and the
            // updater are passed to DownloadHandler.
            dialog.setUpdateListener(() -> {
                AppUpdater updater = new AppUpdater(MainActivity.this);
                updater.startDownload(BaseContext.instance.getUserEntity().getResultMap(),
                        new DownloadHandler(MainActivity.this, dialog, updater));
            });
        }
    }
}
