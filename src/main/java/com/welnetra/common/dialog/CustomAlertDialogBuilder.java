/*
 * Builds a single AlertDialog around a layout inflated through ItemViewHolder, then exposes that
 * holder for reading and changing texts and click listeners on the layout's views. The dialog is
 * created once in the constructor, so builder options set afterwards do not reach it. show returns
 * that same instance.
 */
package com.welnetra.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.holder.ItemViewHolder;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    private AlertDialog dialog;

    private ItemViewHolder viewHelper;

    public CustomAlertDialogBuilder(Context context, int layoutRes) {
        super(context);
        init(context, layoutRes);
    }

    private void init(Context context, int layoutRes) {
        viewHelper = ItemViewHolder.create(context, layoutRes);
        setView(viewHelper.getItemView());
        setCancelable(true);
        dialog = create();
        dialog.setCanceledOnTouchOutside(true);
        // Removes the default window background so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.closeOptionsMenu();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public CharSequence getText(int resId) {
        return viewHelper.getText(resId);
    }

    public void setButtonListener(int resId, View.OnClickListener listener) {
        viewHelper.setOnClickListener(resId, listener);
    }

    public void setText(int resId, CharSequence text) {
        viewHelper.setText(resId, text);
    }

    @Override
    public AlertDialog show() {
        if (dialog != null)
            dialog.show();
        return dialog;
    }
}
