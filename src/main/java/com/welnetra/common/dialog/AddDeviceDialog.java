/*
 * Shows a centred, non-cancellable dialog with one text field, configured by the input type passed
 * to the constructor, and the constructor opens it at once. The confirm button hands the typed
 * text and the dialog itself to an InputConfirmListener. Every exit path hides the soft keyboard
 * through hideKeyboard: confirm, close, the keyboard's send, done or Enter key, and a touch
 * outside the window. The constructor casts the context to Activity, so it must be given an
 * Activity.
 */
package com.welnetra.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.ScreenUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

public class AddDeviceDialog extends Dialog {
    /**
     * Kept from the constructor's context and used as the context for every hideKeyboard call.
     */
    private Activity activity;
    private ItemViewHolder viewHelper;
    private EditText inputView;

    public AddDeviceDialog(Context context, int inputType, boolean isShowBottomTxt, InputConfirmListener listener) {
        super(context, R.style.BaseDialog);
        activity = (Activity) context;
        viewHelper = ItemViewHolder.create(context, R.layout.dialog_add_device);
        setContentView(viewHelper.getItemView());

        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.dip2px(context, 297);
        inputView = (EditText) viewHelper.getView(R.id.add_camera_id_edt);
        // Type 2 shows a password field capped at 6 characters, and type 3 shows a numeric gateway
        // ID field. Any other value keeps the layout's own title, hint and input settings.
        if (2 == inputType) {
            viewHelper.setTextRes(R.id.title, R.string.camera_input_pwd);
            inputView.setHint(R.string.camera_input_pwd);
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(6)};
            inputView.setFilters(filters);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            inputView.setHeight(ScreenUtils.dp2px(50));
            viewHelper.setTextRes(R.id.add_camera_next_tv, R.string.Common_btn_Sure);
        } else if (3 == inputType) {
            viewHelper.setTextRes(R.id.title, R.string.manually_enter_gateway_ID);
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputView.setHint(R.string.enter_gateway_ID);
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputView.setHeight(ScreenUtils.dp2px(50));
            viewHelper.setTextRes(R.id.add_camera_next_tv, R.string.camera_scan_id_next);
        }
        viewHelper.setVisible(R.id.hint_text, isShowBottomTxt);
        // The listener receives the dialog and decides whether to dismiss it, because this button
        // does not dismiss. The keyboard is hidden after the callback returns.
        viewHelper.setOnClickListener(R.id.add_camera_next_tv, view -> {
            if (listener != null)
                listener.onInputConfirmed(AddDeviceDialog.this, inputView.getText().toString());
            hideKeyboard(activity, inputView);
        });
        viewHelper.setOnClickListener(R.id.add_device_close, view -> {
            hideKeyboard(activity, inputView);
            dismiss();
        });

        // Send and Done actions, and an Enter key-down from a hardware keyboard, only hide the
        // keyboard.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE)
                    hideKeyboard(activity, inputView);
                else if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)
                    hideKeyboard(activity, inputView);
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });

        // Showing from the constructor means callers get a visible dialog as soon as it is built.
        show();
    }

    /**
     * The event coordinates are relative to the dialog window, and the touch slop widens the
     * window's bounds on every side. For example, with slop 8 and a decor width of 600, x = 605
     * still counts as inside and x = 609 counts as outside.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 隐藏键盘
     *
     * @param context {Context}上下文参数
     * @param et      {EditText}要隐藏键盘所在编辑框
     */
    public void hideKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        LogUtils.debug("hideKeyboard   imm.isActive() = " + imm.isActive() + "       et.getWindowToken() = " + et.getWindowToken());
        // The hide request is made only when the input method manager reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }


    /**
     * True only for the initial ACTION_DOWN that lands beyond the slop-widened bounds, and only
     * once a decor view exists.
     */
    public boolean isOutsideTouch(Context context, MotionEvent event) {
        return (event.getAction() == MotionEvent.ACTION_DOWN)
                && isTouchOutside(context, event) && getWindow().peekDecorView() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches only hide the keyboard, because the dialog was made non-cancellable on
        // outside touch and stays open.
        if (isShowing()) {
            if (isOutsideTouch(getContext(), event)) {
                hideKeyboard(activity, inputView);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface InputConfirmListener {
        void onInputConfirmed(Dialog dialog, String inputText);
    }
}
