/*
 * Shows a tappable text title that opens a list of strings in a popup below an anchor view.
 * Picking an entry puts it in the title, closes the popup and reports the string and its index to
 * the listener. The popup, its adapter and an internal item list are built once in the
 * constructor. The host Activity and anchor view come later through setters and must be set before
 * the first tap, since opening the popup dims that Activity's window and swaps the title's arrow
 * icon.
 */
package com.welnetra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.PopupListAdapter;
import com.welnetra.common.base.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SmartSpinner extends LinearLayout implements View.OnClickListener, ItemClickListener {

    private TextView titleView;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private PopupListAdapter adapter;
    /**
     * Owned copy of the data; adapter click positions index into this list, and setData refills it
     * in place rather than replacing the reference.
     */
    private List<String> items;
    private OnItemSelectedListener listener;
    private View anchorView;
    /**
     * Used for window dimming and drawable lookup; it is null until setActivity runs, so showPopup
     * and dismissPopup need it set first.
     */
    private Activity activity;

    public interface OnItemSelectedListener {
        void onItemSelected(String item, int position);
    }

    public SmartSpinner(Context context) {
        this(context, null);
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.smart_spinner, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        View popup = LayoutInflater.from(context).inflate(R.layout.smart_spinner_popup, null, false);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(popup);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs on every dismissal, including an outside tap or back press, and restores full
        // brightness after the 0.5 dim that showPopup applies.
        popupWindow.setOnDismissListener(() -> {
            setWindowAlpha(1f);
            dismissPopup();
        });
        recyclerView = (RecyclerView) popup.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PopupListAdapter(context);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        items = new ArrayList<>();
    }

    /**
     * Alpha applies to the whole Activity window: 0.5 while the popup is open and 1 after it
     * closes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Guarded by isShowing, so calling it while the popup is closed changes nothing, not even the
     * icon.
     */
    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            Drawable ts = activity.getDrawable(R.drawable.calendar_icon_down);
            // Drawables passed to setCompoundDrawables need explicit bounds; this uses the
            // drawable's own minimum size.
            ts.setBounds(0, 0, ts.getMinimumWidth(), ts.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, ts, null);
        }
    }

    /**
     * anchorView must already be set through setShowAsPup, because the popup drops down beneath
     * it.
     */
    public void showPopup() {
        setWindowAlpha(0.5f);
        popupWindow.showAsDropDown(anchorView);
        Drawable ts = activity.getDrawable(R.drawable.calendar_icon_up);
        ts.setBounds(0, 0, ts.getMinimumWidth(), ts.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, ts, null);
    }


    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter and indexes the same list that setData filled.
        titleView.setText(items.get(position));
        dismissPopup();
        if (listener != null) {
            listener.onItemSelected(items.get(position), position);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title is the only view given this click listener, and each tap toggles the popup
        // open or closed.
        if (R.id.tv_title == id) {
            if (popupWindow.isShowing()) {
                dismissPopup();
            } else {
                showPopup();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requires a non-empty list, because get(0) throws on an empty one. For example,
     * ["Day","Week"] shows "Day" until another entry is picked.
     */
    public void setData(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        titleView.setText(this.items.get(0));
        adapter.setItems(this.items);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setShowAsPup(View view) {
        anchorView = view;
    }
}
