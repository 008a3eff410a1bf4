/*
 * Runs loadData whenever the fragment has a view and its user-visible hint is true, checking from
 * both onCreateView and setUserVisibleHint because either can come first. After a load, losing
 * visibility calls onLazyInvisible. onDestroyView clears both flags, so a recreated view loads
 * again.
 */
package com.welnetra.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends BaseFragment {

    protected boolean isViewCreated = false;
    protected boolean isDataLoaded = false;

    private void lazyLoadIfVisible() {
        if (!isViewCreated) return;

        if (getUserVisibleHint()) {
            loadData();
            // Set on every visible check, so each return to visibility calls loadData again.
            isDataLoaded = true;
        } else if (isDataLoaded) {
            // 已加载过数据后变为不可见时做一些清理工作
            onLazyInvisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        isViewCreated = true;
        initViews();
        // 在这里检查是否需要懒加载
        lazyLoadIfVisible();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfVisible();
    }

    // 当 Fragment 变为可见时调用，子类需要覆盖这个方法来加载数据
    protected abstract void loadData();

    // 当 Fragment 变为不可见时调用，子类可以覆盖这个方法来做一些清理工作
    protected void onLazyInvisible() {
        // 默认不做任何事情
    }


}
