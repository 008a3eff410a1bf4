/*
 * Shows custom short toasts built from inflated layouts: one with a bitmap and text placed at the
 * top end of the screen, and one with a drawable icon in the centre. The icon variant dims the
 * given activity's window to half opacity while the toast view is attached. It restores full
 * opacity when the view detaches.
 */
package com.welnetra.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

public class ToastUtil {

    private static void setWindowAlpha(Activity activity, float alpha) {
        // Alpha applies to the whole activity window, and the edited attributes must be set back
        // on the window to take effect.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void showImageToast(Context context, Bitmap bitmap, String msg, int locationY) {
        Toast toast = new Toast(context);
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_message_layout, null);
        ImageView ivImage = toastLayout.findViewById(R.id.iv_image);
        ivImage.setImageBitmap(bitmap);
        TextView tvText = toastLayout.findViewById(R.id.tv_text);
        tvText.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Offsets are in pixels: 20 in from the end edge and locationY down from the top.
        toast.setGravity(Gravity.END | Gravity.TOP, 20, locationY);
        toast.setView(toastLayout);
        toast.show();
    }

    public static void showIconToast(Activity activity,int imageId, String msg) {
        // The toast and its layout are built from BaseContext.instance; activity is used only by
        // the attach listener below.
        Toast toast = new Toast(BaseContext.instance);
        View toastLayout = LayoutInflater.from(BaseContext.instance).inflate(R.layout.toast_image_msg_layout, null);
        ImageView ivImage = toastLayout.findViewById(R.id.iv_image);
        ivImage.setImageResource(imageId);
        TextView tvText = toastLayout.findViewById(R.id.tv_text);
        tvText.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        // Attach and detach follow the toast view's own display, so the dimming tracks how long
        // the toast is on screen.
        toastLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                setWindowAlpha(activity, 0.5f);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                setWindowAlpha(activity, 1.0f);
            }
        });
        toast.show();
    }
}
