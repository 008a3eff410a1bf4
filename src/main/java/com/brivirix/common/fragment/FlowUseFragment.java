/*
 * Shows the usage page. It reads the camera record from its arguments and finishes the host
 * activity when the record is absent, while init and the view and click callbacks have empty
 * bodies.
 */
package com.brivirix.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.fragment.BaseFragment;

public class FlowUseFragment extends BaseFragment implements View.OnClickListener {

    private CameraBean information;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flow_use;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            information = (CameraBean) bundle.getSerializable("intent_string");
        }
        if(information == null) {
            getActivity().finish();
        }
        // init still runs after finish(), because there is no early return.
        init();
    }

    private void init() {
    }

    @Override
    protected void initViews() {
    }


    @Override
    public void onClick(View v) {
    }
}
