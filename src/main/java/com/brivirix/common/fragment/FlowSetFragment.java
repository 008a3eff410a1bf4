/*
 * Provides the notification settings page: a toggle button shows or hides a number-entry layout,
 * and the number field's Done action closes the keyboard and warns if the field is empty. The
 * camera record comes from the fragment arguments, and the host activity is finished when it is
 * missing. isChecked starts false, each click on the toggle flips it, and updateSwitchState
 * redraws the switch and the entry layout from that value.
 */
package com.brivirix.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.ui.fragment.BaseFragment;

/**
 * 流量通知设置
 */

public class FlowSetFragment extends BaseFragment implements View.OnClickListener {

    private CameraBean information;
    /**
     * Holds the toggle state. It is changed only by clicks on the toggle and is read by
     * updateSwitchState.
     */
    private boolean isChecked;

    @Override
    protected void initViews() {
        viewHolder.setOnClickListener(R.id.tbtn_inform, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flow_set;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            information = (CameraBean) bundle.getSerializable("intent_string");
        }
        // This also covers a null Bundle. finish() does not return early, so the listener setup
        // below still runs.
        if (information == null) {
            getActivity().finish();
        }

        viewHolder.setChecked(R.id.tbtn_inform, false);

        ((EditText) viewHolder.getView(R.id.NumEt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed by returning true; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    validateNumber();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 校验输入的号码是否为空
     */
    public void validateNumber() {
        // Trimming makes input of only spaces, such as "  ", count as empty and show the warning.
        String phone = viewHolder.getText(R.id.NumEt).toString()
                .trim();
        // Only empty input gives feedback; a non-empty number leads to nothing further here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getActivity().getString(R.string.flow_set_text_5));
        }
    }

    public void updateSwitchState() {
        if (isChecked) {
            viewHolder.setBackgroundRes(R.id.tbtn_inform, R.drawable.list_switch_on);
        } else {
            viewHolder.setBackgroundRes(R.id.tbtn_inform, R.drawable.list_switch_off);
        }
        // The entry layout is visible only while the switch is on.
        viewHolder.setVisible(R.id.EtLayout, isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tbtn_inform) {
            isChecked = !isChecked;
            updateSwitchState();
        }
    }
}
