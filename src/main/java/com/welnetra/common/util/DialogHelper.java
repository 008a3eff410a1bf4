/*
 * Keeps one shared helper that tracks one Dialog. On top of it, the class builds message, confirm,
 * loading, permission, check-box, list and password dialogs. Creation goes through
 * createSizedDialog, which dismisses the previously tracked dialog and stores the new one, so
 * dismissDialog closes only the latest. The many show* names are aliases that end in a few
 * builders: createMessageDialog, buildDialog, showPermissionsDialog, showDeleteCameraDialog and
 * showCancelableLoading. The message builders fill the layout, wire each button to dismiss and
 * then report LEFT or RIGHT, and set the cancel flags before showing.
 */
package com.welnetra.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.JustifyTextView;

public class DialogHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DialogHelper instance;
    /**
     * The one dialog this helper tracks. Each create call replaces it and dismissDialog clears it,
     * so only the most recent dialog can be closed through the helper.
     */
    private Dialog dialog;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }


    /**
     * Uses the default style, a width of 90% of the screen, and height 0, which leaves the
     * window's own height as it is.
     */
    public Dialog createDialog(Activity activity, View view) {
        return createSizedDialog(activity, view, 0, getDialogWidth(activity), 0);
    }


    /**
     * Returns null without touching the tracked field when the activity is null or finishing.
     * Otherwise it dismisses the old tracked dialog first, so two helper dialogs never stack. A
     * styleRes of 0 selects BaseDialog, and a width or height of 0 or less keeps the window's
     * value.
     */
    public Dialog createSizedDialog(Activity activity, View view, int styleRes, int width, int height) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        dismissDialog();
        int themeRes = styleRes == 0 ? R.style.BaseDialog : styleRes;
        dialog = new Dialog(activity, themeRes);
        dialog.setContentView(view);
        setDialogSize(dialog, width, height);
        return dialog;
    }


    /**
     * Fills dialog_message and returns the tracked dialog without showing it. The title is hidden
     * when empty or null. When leftBtnStr is empty, the left button and the verticalView divider
     * are hidden, which leaves a single right button. A value of 0 for messageGravity or
     * rightBtnTextColor keeps the layout's own value.
     */
    public Dialog createMessageDialog(Activity activity, String title, String content,
                                      String leftBtnStr, String rightBtnStr,Boolean visibility, int messageGravity,
                                      int rightBtnTextColor, ClickCallback clickCallback) {
        ItemViewHolder viewHolder = ItemViewHolder.create(activity, R.layout.dialog_message);
        createDialog(activity, viewHolder.getItemView());

        viewHolder.setText(R.id.MessageDialog_Title, title);
        viewHolder.setText(R.id.MessageDialog_Content, content);
        viewHolder.setVisible(R.id.MessageDialog_Title, !StringChecks.isEmptyOrNullString(title));
        viewHolder.setVisible(R.id.MessageDialog_LeftBtn, !TextUtils.isEmpty(leftBtnStr));
        viewHolder.setVisible(R.id.verticalView, !TextUtils.isEmpty(leftBtnStr));
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftBtnStr);
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftBtnStr);
        viewHolder.setText(R.id.MessageDialog_RightBtn, rightBtnStr);
        viewHolder.setText(R.id.tv_relogin, "");
        viewHolder.setVisible(R.id.tv_relogin,visibility);

        TextView messageTv = (TextView) viewHolder.getView(R.id.MessageDialog_Content);
        TextView rightBtn = (TextView) viewHolder.getView(R.id.MessageDialog_RightBtn);
        if (messageGravity != 0) {
            messageTv.setGravity(messageGravity);
        }
        if (rightBtnTextColor != 0) {
            rightBtn.setTextColor(rightBtnTextColor);
        }
        // Each button dismisses the tracked dialog before reporting its side. A callback that
        // opens a new dialog therefore does not have that dialog dismissed by this click.
        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.LEFT);
            }
        });
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.RIGHT);
            }
        });

        return dialog;
    }


    /**
     * Whether or not dismiss throws, every path ends with the field null. Later isShowing checks
     * and create calls therefore start from an empty slot.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                dialog = null;
            }
            dialog = null;
        }
        if (dialog != null) {
            dialog = null;
        }
    }


    /**
     * Truncates 90% of the screen width to an int: for example, a 1080 px screen gives 972.
     */
    public int getDialogWidth(Context context) {
        return (int) (ScreenUtils.getScreenWidth(context) * 0.90);
    }


    /**
     * A size of 0 or less leaves that dimension unchanged. When both sizes are 0 or less, or the
     * dialog has no window, nothing changes at all, including the gravity. Otherwise the window is
     * centred.
     */
    public void setDialogSize(Dialog dialog, int width, int height) {
        Window window = dialog.getWindow();
        if (window == null || (width <= 0 && height <= 0)) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Receives the side that was tapped, after the dialog has already been dismissed.
     */
    public interface ClickCallback {
        void onClick(ButtonType type);
    }

    /**
     * Also receives the check box state, read at the moment of the tap.
     */
    public interface CheckCallback {
        void onClick(ButtonType buttonType, boolean isCheck);
    }


    /**
     * Single-button dialogs put their only button on the right, so they report RIGHT.
     */
    public enum ButtonType {
        LEFT, RIGHT
    }

    /** Another name of {@link ClickCallback}. */
    public interface OnDialogButtonClickListener extends ClickCallback {
    }

    /**
     * Both dismiss and dismissLoading close whatever dialog is tracked, whether it is a loading
     * dialog or not.
     */
    public void dismiss() { dismissDialog(); }

    public void dismissLoading() { dismissDialog(); }

    /**
     * Shows a loading dialog that back cannot close, and that touch outside does not close either.
     */
    public Dialog showLoading(Activity activity) { return showLoadingDialog(activity); }

    public Dialog showDialog(Activity activity) { return showLoadingDialog(activity); }

    /**
     * A single-button message whose text goes on the right button.
     */
    public void showDialog(Activity activity, String message, String btnText, Boolean visibility, ClickCallback clickCallback) {
        showSimpleMessage(activity, message, btnText, visibility, clickCallback);
    }

    /**
     * A two-button message without a title, which back and touch outside can close.
     */
    public void showDialog(Activity activity, String message, String leftBtnStr, String rightBtnStr, Boolean visibility, ClickCallback clickCallback) {
        showConfirmMessage(activity, message, leftBtnStr, rightBtnStr, visibility, clickCallback);
    }

    /** A list of choices (the older screens' pickers, e.g. album or camera); the index tapped goes to the callback. */
    public void showListDialog(Activity activity, String[] items, com.norbenia.projectframe.callback.ValueCallback2<Integer> callback) {
        // A plain AlertDialog that is not stored in the tracked field, so dismissDialog cannot
        // close it and it leaves the tracked dialog alone. Tapping an item closes the list and
        // passes the item's index.
        new android.app.AlertDialog.Builder(activity).setItems(items, (dialog, which) -> callback.onReceiveValue(which)).show();
    }

    /**
     * Same list dialog as showListDialog.
     */
    public void showSelectDialog(Activity activity, String[] items, com.norbenia.projectframe.callback.ValueCallback2<Integer> callback) {
        showListDialog(activity, items, callback);
    }

    /**
     * Alias of showConfirmMessage.
     */
    public void showChooseDialog(Activity activity, String message, String leftBtnStr, String rightBtnStr, Boolean visibility, ClickCallback clickCallback) {
        showConfirmMessage(activity, message, leftBtnStr, rightBtnStr, visibility, clickCallback);
    }

    /**
     * Alias of showConfirmMessage.
     */
    public void showConfirm(Activity activity, String message, String leftBtnStr, String rightBtnStr, Boolean visibility, ClickCallback clickCallback) {
        showConfirmMessage(activity, message, leftBtnStr, rightBtnStr, visibility, clickCallback);
    }

    /**
     * Alias of showSimpleMessage.
     */
    public void showTipDialog(Activity activity, String message, String btnText, Boolean visibility, ClickCallback clickCallback) {
        showSimpleMessage(activity, message, btnText, visibility, clickCallback);
    }

    /**
     * Alias of showSimpleMessage.
     */
    public void showMessageDialog(Activity activity, String message, String btnText, Boolean visibility, ClickCallback clickCallback) {
        showSimpleMessage(activity, message, btnText, visibility, clickCallback);
    }

    /**
     * Alias of showSimpleMessage.
     */
    public void showSingleConfirm(Activity activity, String message, String btnText, Boolean visibility, ClickCallback clickCallback) {
        showSimpleMessage(activity, message, btnText, visibility, clickCallback);
    }

    /**
     * Delegates to showDeleteCameraDialog, where checkText becomes the check box label.
     */
    public void showCheckConfirm(Activity activity, String title, String content, String checkText, CheckCallback checkCallback) {
        showDeleteCameraDialog(activity, title, content, checkText, checkCallback);
    }


    /**
     * Passes false, so the back key does not cancel the loading dialog.
     */
    public Dialog showLoadingDialog(Activity activity) {
        return showCancelableLoading(activity, false);
    }


    public Dialog showCancelableLoading(Activity activity, boolean cancelable) {
        // If a tracked dialog is still showing, it is shown again instead of building a new
        // loading view.
        if (dialog == null || !dialog.isShowing()) {
            // A new loading view is built only when no tracked dialog is currently showing.
            ItemViewHolder viewHolder = ItemViewHolder.create(activity, R.layout.dialog_loding);
            Dialog loginingDialog = createDialog(activity, viewHolder.getItemView());
            if (loginingDialog != null) {
                // These calls act on the field, which createDialog has just set to the new loading
                // dialog. Touch outside never cancels it, and back cancels it only when cancelable
                // is true.
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            dialog.show();
        }
        // May be null when the activity was null or finishing and no dialog was tracked before.
        return dialog;
    }

    /**
     * Builds the titled message dialog, then applies both cancel flags and shows it. Nothing is
     * shown when the field is null after building.
     */
    public void showFullDialog(Activity activity, String title, String message, String leftBtnStr,
                               String rightBtnStr, Boolean visibility, int messageGravity, int rightBtnTextColor,
                               ClickCallback clickCallback, boolean cancelable, boolean canceledOnTouchOutside) {
        createMessageDialog(activity, title, message, leftBtnStr, rightBtnStr, visibility, messageGravity, rightBtnTextColor, clickCallback);
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Same as showFullDialog with a null title, so the title view is hidden.
     */
    public void showMessageDialogFull(Activity activity, String message, String leftBtnStr, String rightBtnStr, Boolean visibility,
                                      int messageGravity, int rightBtnTextColor, ClickCallback clickCallback,
                                      boolean cancelable, boolean canceledOnTouchOutside) {
        createMessageDialog(activity, null, message, leftBtnStr, rightBtnStr, visibility, messageGravity, rightBtnTextColor, clickCallback);
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Two buttons and no title, with back and touch outside both allowed to close the dialog.
     */
    public void showConfirmMessage(Activity activity, String message, String leftBtnStr, String rightBtnStr, Boolean visibility, ClickCallback clickCallback) {
        showMessageDialogFull(activity, message, leftBtnStr, rightBtnStr,visibility, 0, 0, clickCallback, true, true);
    }

    /**
     * Titled form of showConfirmMessage, with the same cancel flags.
     */
    public void showConfirmDialog(Activity activity, String title, String message, String leftBtnStr, String rightBtnStr,Boolean visibility, ClickCallback clickCallback) {
        showFullDialog(activity, title, message, leftBtnStr, rightBtnStr, visibility, 0, 0, clickCallback, true, true);
    }

    /**
     * The left text is null, so only btnText on the right button shows. Neither back nor touch
     * outside closes the dialog, so the button is the way out, and it reports RIGHT.
     */
    public void showSimpleMessage(Activity activity, String message, String btnText,Boolean visibility, ClickCallback clickCallback) {
        showMessageDialogFull(activity, message, null, btnText,visibility, 0, 0, clickCallback, false, false);
    }

    /**
     * Same as showSimpleMessage, but textColor recolours the right button. A value of 0 keeps the
     * layout's colour.
     */
    public void showColoredMessage(Activity activity, String message, String btnText,Boolean visibility, int textColor,
                                   ClickCallback clickCallback) {
        showMessageDialogFull(activity, message, null, btnText,visibility, 0, textColor, clickCallback, false, false);
    }


    /**
     * Fills dialog_authority_message without showing it; callers read the tracked field
     * afterwards. The SpannableString gets LinkMovementMethod so that clickable spans respond to
     * taps. A transparent highlight keeps a tapped link from flashing a background. The content
     * text goes into the JustifyTextView, and the title and button rules match
     * createMessageDialog.
     */
    private void buildDialog(Activity activity, String title, SpannableString message, String content,
                             String leftBtnStr, String rightBtnStr, int messageGravity,
                             int rightBtnTextColor, ClickCallback clickCallback) {
        ItemViewHolder viewHolder = ItemViewHolder.create(activity, R.layout.dialog_authority_message);
        this.createDialog(activity, viewHolder.getItemView());
        viewHolder.setText(R.id.MessageDialog_Title, title);
        TextView messageTv = (TextView) viewHolder.getView(R.id.MessageDialog_Content);
        JustifyTextView jt = (JustifyTextView) viewHolder.getView(R.id.jt_content);
        jt.setText(content);
        messageTv.setText(message);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        viewHolder.setVisible(R.id.MessageDialog_Title, !StringChecks.isEmptyOrNullString(title));
        viewHolder.setVisible(R.id.MessageDialog_LeftBtn, !TextUtils.isEmpty(leftBtnStr));
        viewHolder.setVisible(R.id.verticalView, !TextUtils.isEmpty(leftBtnStr));
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftBtnStr);
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftBtnStr);
        viewHolder.setText(R.id.MessageDialog_RightBtn, rightBtnStr);

        TextView rightBtn = (TextView) viewHolder.getView(R.id.MessageDialog_RightBtn);
        if (messageGravity != 0) {
            messageTv.setGravity(messageGravity);
        }
        if (rightBtnTextColor != 0) {
            rightBtn.setTextColor(rightBtnTextColor);
        }
        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.LEFT);
            }
        });
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.RIGHT);
            }
        });
    }

    /**
     * Shows the rich dialog as non-cancelable, 310 dp wide with wrap-content height, and with a
     * key listener that swallows back.
     */
    private void showSpannableDialog(Activity activity, String title, SpannableString message, String content,
                                     String leftBtnStr, String rightBtnStr, int messageGravity,
                                     int rightBtnTextColor, ClickCallback clickCallback,
                                     boolean cancelable, boolean canceledOnTouchOutside) {
        buildDialog(activity, title, message, content, leftBtnStr, rightBtnStr, messageGravity, rightBtnTextColor, clickCallback);
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These writes go into the attributes object the window already holds, replacing the
        // 90%-of-screen width that createDialog applied.
        dialog.getWindow().getAttributes().width = ScreenUtils.dp2px(activity,310);
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 屏蔽返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events for back, so the dialog
                // never sees them. Every other key passes through.
                if (keyCode == event.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows the spannable dialog with the layout's default gravity and button colour.
     */
    public void showRichMessage(Activity activity, String title, SpannableString message, String content, String leftBtnStr,
                                String rightBtnStr,Boolean visibility, ClickCallback clickCallback) {
        showSpannableDialog(activity, title, message, content, leftBtnStr, rightBtnStr, 0, 0, clickCallback, true, true);
    }

    /**
     * Shows dialog_permissions with the layout's own button labels, and shows nothing when the
     * activity is null or finishing. The message replaces contentTv's text only when it is
     * non-empty; otherwise the layout's text stays.
     */
    public void showPermissionsDialog(Activity activity, String message, ClickCallback clickCallback) {
        ItemViewHolder viewHolder = ItemViewHolder.create(activity, R.layout.dialog_permissions);
        if (this.createDialog(activity, viewHolder.getItemView()) == null) {
            return;
        }
        if (!TextUtils.isEmpty(message))
            viewHolder.setText(R.id.contentTv, message);

        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.LEFT);
            }
        });
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            if (clickCallback != null) {
                clickCallback.onClick(ButtonType.RIGHT);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * The title is always set, and the content view is hidden when the content is empty or null.
     * btn_false reports LEFT and btn_true reports RIGHT. Each also passes the check box state,
     * read after dismissal. The dialog is non-cancelable.
     */
    public void showDeleteCameraDialog(Activity activity, String title, String content, String btnTxt, CheckCallback checkCallback) {
        ItemViewHolder viewHolder = ItemViewHolder.create(activity, R.layout.dialog_delete_camera);
        this.createDialog(activity, viewHolder.getItemView());
        viewHolder.setText(R.id.tv_title,title);
        if (StringChecks.isEmptyOrNullString(content)) {
            viewHolder.setVisible(R.id.tv_content,false);
        } else {
            viewHolder.setVisible(R.id.tv_content, true);
            viewHolder.setText(R.id.tv_content,content);
        }
        CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.delete_checkbox);
        checkBox.setText(btnTxt);
        viewHolder.setOnClickListener(R.id.btn_false, v -> {
            dismissDialog();
            if (checkCallback != null) {
                checkCallback.onClick(ButtonType.LEFT, checkBox.isChecked());
            }
        });
        viewHolder.setOnClickListener(R.id.btn_true, v -> {
            dismissDialog();
            if (checkCallback != null) {
                checkCallback.onClick(ButtonType.RIGHT, checkBox.isChecked());
            }
        });

        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /** The older screens' password entry for a video id; OK hands the typed password on. */
    public void showPasswordDialog(Activity activity, String videoId, com.norbenia.projectframe.callback.ValueCallback<String> callback) {
        // The input type masks the typed characters as a password.
        android.widget.EditText input = new android.widget.EditText(activity);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Stored in the tracked field so that dismissDialog can close it. Because it is built
        // without createDialog, the previously tracked dialog is not dismissed first. Cancel only
        // closes the dialog; OK passes the typed text, which may be empty.
        dialog = new android.app.AlertDialog.Builder(activity).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onReceiveValue(input.getText().toString())).show();
    }
}
