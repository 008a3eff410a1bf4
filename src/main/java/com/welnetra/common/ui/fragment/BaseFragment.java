/*
 * Adds loading-dialog and toast helpers on top of ProjectFragment, with empty refresh and data
 * handlers for subclasses to override. It registers with NetStateChangeReceiver in onResume and
 * removes itself in onStop, so network-state callbacks reach it only between those calls.
 */
package com.welnetra.common.ui.fragment;

import com.norbenia.projectframe.base.ProjectFragment;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.base.DataCallback;
import com.welnetra.common.bean.MessageEvent;
import com.welnetra.common.broadcast.NetStateChangeReceiver;
import com.welnetra.common.util.DialogHelper;

public abstract class BaseFragment extends ProjectFragment implements DataCallback {
    public void showLoading() {
        DialogHelper.getInstance().showLoadingDialog(getActivity());
    }

    public void dismissLoading() {
        DialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDataReceived(MessageEvent event) {

    }

    public void showToast(String content) {
        ToastUtils.show(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetStateChangeReceiver.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetStateChangeReceiver.removeListener(this);
    }
}
