/*
 * Wraps the support library bottom sheet dialog so its window height and collapsed peek height can
 * be applied, and so swiping the sheet away dismisses the dialog. The constructor only stores the
 * sizes it is given. onCreate sets the initialized flag and then pushes the sizes through the same
 * setters callers use, which from then on apply at once. The sheet's behavior is looked up once
 * and cached for both the peek height and the hide callback.
 */
package com.welnetra.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

public class BottomSheetSlideDialog extends BottomSheetDialog {

    private Context context;
    private Window window;
    private int peekHeight, dialogHeight;

    private BottomSheetBehavior behavior;
    /**
     * False until onCreate; before that the setters return at once without storing anything.
     */
    private boolean initialized;

    public BottomSheetSlideDialog(Context context, int width, int height) {
        super(context);
        init(context, width, height);
    }


    private BottomSheetBehavior findBehavior() {
        if (behavior != null) {
            return behavior;
        }
        // Looks up the frame the support dialog wraps its content in; the behavior found there is
        // cached so later calls skip the lookup.
        View layout = window.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(layout);
        return behavior;
    }

    private void init(Context context, int width, int height) {
        this.context = context;
        window = getWindow();
        dialogHeight = width;
        peekHeight = height;
    }

    private void registerCallback() {
        BottomSheetBehavior behavior = findBehavior();
        if (behavior != null) {
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    /**
     * Colors the parent of the given view, not the view itself, and the color argument is a color
     * resource id resolved through ContextCompat. Nothing happens if the id is not in the layout.
     */
    public void setContainerColor(int containerId, int color) {

        View containerView = findViewById(containerId);
        if (containerView != null) {
            View curView = (View) containerView.getParent();
            curView.setBackgroundColor(ContextCompat.getColor(context, color));
        }
    }

    public void setDialogHeight(int dialogHeight) {
        if (!initialized) {
            return;
        }
        this.dialogHeight = dialogHeight;
        // -1 is MATCH_PARENT, so the sheet spans the full width at the given pixel height, pinned
        // to the bottom.
        window.setLayout(-1, dialogHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setPeekHeight(int peekHeight) {

        if (!initialized)
            return;
        this.peekHeight = peekHeight;
        BottomSheetBehavior behavior = findBehavior();
        if (behavior != null)
            behavior.setPeekHeight(peekHeight);
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetSlideDialog.this.dismiss();
                // Resetting to collapsed right after dismissing keeps the behavior from staying in
                // the hidden state, so the next show starts with the sheet visible.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
        setDialogHeight(dialogHeight);
        setPeekHeight(peekHeight);
        registerCallback();//在callback中，如果dismiss对话框，将bottomsheet的状态设为STATE_COLLAPSED
    }
}
