/*
 * Shows a centered dialog with an edit entry and a delete entry that forward taps to the one click
 * listener given at construction. The layout is set in onCreate, and setupWindow then picks the
 * window size and wires the two entries. The listener receives the tapped view and can tell the
 * two apart by its id.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.norbenia.projectframe.util.ScreenUtils;

public class ItemActionDialog extends Dialog {
    private Context context;
    /**
     * Zero selects the default size in setupWindow.
     */
    private int width, height;
    private View.OnClickListener clickListener;

    public ItemActionDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Base_Custome_Dialog);
        this.clickListener = listener;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setCancelable(true);        //使用touch外部区取消
        setCanceledOnTouchOutside(true);
    }

    private void setupWindow() {
        //获得窗体对象
        Window window = getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != 0) {
            params.width = width;
        } else {
            // The defaults are the screen width minus 28dp and a fixed height of 101dp; at density
            // 3 that is 84px less than the screen width and 303px tall.
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 28f);
        }
        if (height != 0) {
            params.height = height;
        } else {
            params.height = ScreenUtils.dp2px(context, 101);
        }

        findViewById(R.id.tv_edit).setOnClickListener(clickListener);
        findViewById(R.id.tv_del).setOnClickListener(clickListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_item_view);
        setupWindow();
    }
}
