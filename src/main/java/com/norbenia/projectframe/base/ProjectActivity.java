package com.norbenia.projectframe.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.broadcast.Receiver;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate runs the hooks below once each, in this order:
 * <ol>
 * <li>window: initWindow, setupWindow, setWindowStyle, initWindowStyle, initStatusBar</li>
 * <li>setContentView(getLayoutId(), or getLayoutResId() when that is 0) and {@link #viewFinder}</li>
 * <li>intent: initIntentData, readIntentExtras, readIntent, initIntent, initParams, readIntentData,
 * initExtras, parseIntent, loadDevices (views may be touched here; DeviceInfoGridActivity reads its
 * device list in loadDevices and hands it to its player grid in initView)</li>
 * <li>views: beforeInitView, initView, initViews, bindViews, initListener, initListeners,
 * initPresenter</li>
 * <li>data: initData, setupData, loadData, initOthers</li>
 * </ol>
 * Each name is an alternative a screen may override; the base bodies are empty. While created the
 * screen is in the {@link ActivityStack} and gets every NetEntity sent through
 * {@link ProjectContext#sendNetEntity} in {@link #onNetEntity} and its alternatives.
 */
public abstract class ProjectActivity extends FragmentActivity implements View.OnClickListener, Receiver.NetEntityListener {

    /** Finds and sets the views of the content view; ready from the intent hooks on. */
    public ItemViewHolder viewFinder;
    /** The same holder as {@link #viewFinder}, under the names some screens use. */
    public ItemViewHolder viewHolder, viewHelper, visibilityHelper, ViewFinder;
    /** The same holder again, under the name the older screens (commonbase) use. */
    public ItemViewHolder viewUtils;
    protected Context context;
    protected Resources resources;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = getResources();
        ActivityStack.getInstance().add(this);
        if (ProjectContext.instance != null) ProjectContext.instance.addListener(this);

        initWindow();
        setupWindow();
        setWindowStyle();
        initWindowStyle();
        initStatusBar();

        setContentViewBefore();
        int layoutId = getLayoutId() > 0 ? getLayoutId() : getLayoutResId() > 0 ? getLayoutResId() : setContentById();
        if (layoutId > 0) setContentView(layoutId);
        viewFinder = viewHolder = viewHelper = visibilityHelper = ViewFinder = viewUtils = ItemViewHolder.wrap(this, findViewById(android.R.id.content));
        setContentViewAfter();

        initIntentData();
        readIntentExtras();
        readIntent();
        initIntent();
        initParams();
        readIntentData();
        initExtras();
        parseIntent();
        loadDevices();

        beforeInitView();
        initView();
        initViews();
        bindViews();
        initListener();
        initListeners();
        initPresenter();

        initData();
        setupData();
        loadData();
        initOthers();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        dismissLoadingDialog();
        if (ProjectContext.instance != null) ProjectContext.instance.removeListener(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /** The layout of this screen; 0 to use {@link #getLayoutResId()}. */
    protected int getLayoutId() {
        return 0;
    }

    /** The layout of this screen when {@link #getLayoutId()} gives 0. */
    protected int getLayoutResId() {
        return 0;
    }

    /** The layout, as the older screens (commonbase) give it; used when the two above give 0. */
    protected int setContentById() {
        return 0;
    }

    /** Older screens' hooks just before and after the content view is set. */
    protected void setContentViewBefore() {}

    protected void setContentViewAfter() {}

    // Window hooks: run before the content view is set.
    protected void initWindow() {}

    protected void setupWindow() {}

    protected void setWindowStyle() {}

    protected void initWindowStyle() {}

    protected void initStatusBar() {}

    /** Adds window flags (WindowManager.LayoutParams.FLAG_*), e.g. FLAG_SECURE, to this screen's window. */
    public void setWindowFlags(int flags) {
        getWindow().addFlags(flags);
    }

    /** Sets the decor view's system UI visibility (View.SYSTEM_UI_FLAG_*), e.g. 8192 = light status bar. */
    public void setSystemUiFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /** The "mine" tab has a dark blurred header under the status bar: status bar icons go back to light. */
    public void onMineTabShown() {
        setSystemUiFlags(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // Intent hooks: run after the content view is set.
    protected void initIntentData() {}

    protected void readIntentExtras() {}

    protected void readIntent() {}

    protected void initIntent() {}

    protected void initParams() {}

    protected void readIntentData() {}

    protected void initExtras() {}

    protected void parseIntent() {}

    // View hooks.
    protected void beforeInitView() {}

    protected void initView() {}

    protected void initViews() {}

    protected void bindViews() {}

    protected void initListener() {}

    protected void initListeners() {}

    protected void initPresenter() {}

    // Data hooks.
    protected void initData() {}

    protected void setupData() {}

    protected void loadData() {}

    protected void loadDevices() {}

    protected void initOthers() {}

    /** Shared set-up a screen may call from its own hooks. */
    protected void initCommon() {}

    /** Runs first in onDestroy. */
    protected void releaseResources() {}

    @Override
    public void onClick(View v) {}

    /**
     * Gets every NetEntity sent through ProjectContext while this screen exists and hands it to
     * each of the alternative hooks below.
     */
    @Override
    public void onNetEntity(NetEntity netEntity) {
        onNetResult(netEntity);
        onDataReceived(netEntity);
        onNetEvent(netEntity);
        onEventReceived(netEntity);
        onNetEntityReceived(netEntity);
        onTaskResult(netEntity);
    }

    public void onNetResult(NetEntity netEntity) {}

    public void onDataReceived(NetEntity netEntity) {}

    public void onNetEvent(NetEntity netEntity) {}

    public void onEventReceived(NetEntity netEntity) {}

    public void onNetEntityReceived(NetEntity netEntity) {}

    public void onTaskResult(NetEntity netEntity) {}

    /** Shows a modal spinner until {@link #dismissLoadingDialog()}; a second call keeps the first. */
    public void showLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * True when every permission is granted. Otherwise asks for the missing ones with the request
     * code (the answer comes to onRequestPermissionsResult) and returns false.
     */
    public boolean checkPermissions(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
