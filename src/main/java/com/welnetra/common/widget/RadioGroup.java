/*
 * A LinearLayout that acts as a radio group for RadioButtons placed directly inside it, or nested
 * one level deeper. A hierarchy listener installs a shared check listener on buttons as they are
 * added and removes it when they are removed. When any wired button changes state, the check
 * listener unchecks the previously recorded button. It then records the new id and notifies
 * OnRadioCheckedListener. suppressCallback is raised while the group changes buttons itself, so
 * those changes are not handled as user actions.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 功能： 控制RadioButton的单选实现类
 */
public class RadioGroup extends LinearLayout {
    /**
     * -1 means no button is recorded. Buttons without an id are given their hashCode as one, so
     * every wired button can be found by id.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnRadioCheckedListener checkedListener;
    private HierarchyForwarder hierarchyForwarder;
    /**
     * Raised around the group's own setChecked calls, so the onCheckedChanged that results returns
     * at once instead of recursing.
     */
    private boolean suppressCallback = false;
    public interface OnRadioCheckedListener {
        public void onCheckedChanged(RadioGroup group, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT, so children may
            // omit them.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }

    /**
     * This object is the listener actually installed on the group. A caller's listener is kept in
     * delegate and called after the wiring is done.
     */
    private class HierarchyForwarder implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioGroup.this && child instanceof RadioButton) {
                if(child.getId() == View.NO_ID) {
                    // The generated id lets checkedId and findViewById refer to buttons that were
                    // declared without one.
                    child.setId(child.hashCode());
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            } else if(parent == RadioGroup.this && child instanceof ViewGroup) {
                // For a child ViewGroup, its direct children that are ViewGroups are searched as
                // the comments below describe; a RadioButton placed directly in the child is
                // skipped.
                ViewGroup vg = (ViewGroup)child;
                int childCount = vg.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    // For a nested group, each of its children that is a ViewGroup is searched, and
                    // only the first RadioButton inside each is wired.
                    if(!(vg.getChildAt(i) instanceof ViewGroup)) { continue; }
                    RadioButton radio = findFirstRadioButton((ViewGroup)vg.getChildAt(i));
                    if(radio == null) { continue; }
                    if(radio.getId() == View.NO_ID) {
                        radio.setId(radio.hashCode());
                    }
                    radio.setOnCheckedChangeListener(checkedChangeListener);
                }
            }
            // 调用 view 树结构变化监听器
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // A removed button loses the shared listener, so it no longer affects the group.
            if (parent == RadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            } else if(parent == RadioGroup.this && child instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)child;
                int childCount = vg.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    if(!(vg.getChildAt(i) instanceof ViewGroup)) { continue; }
                    RadioButton radio = findFirstRadioButton((ViewGroup)vg.getChildAt(i));
                    if(radio == null) { continue; }
                    radio.setOnCheckedChangeListener(null);
                }
            }
            // 调用 view 树结构变化监听器
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips the callback when it was caused by the group's own uncheck call.
            if (suppressCallback) {
                return;
            }

            suppressCallback = true;
            // This runs for checked and unchecked changes alike, and the button's id is then
            // recorded either way.
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            suppressCallback = false;

            int id = buttonView.getId();
            setCheckedIdFromChild(RadioGroup.this, id);
        }
    }

    static void setCheckedIdFromChild(RadioGroup group, int id) {
        group.setCheckedId(id);
    }

    public RadioGroup(Context context) {
        super(context);
        // Only this constructor forces a vertical orientation; the XML constructor leaves it to
        // layout attributes.
        setOrientation(VERTICAL);
        initListeners();
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        checkedChangeListener = new CheckedChangeListener();
        hierarchyForwarder = new HierarchyForwarder();
        // Calling super installs the forwarder itself, since this class's override of the setter
        // only sets the delegate. The constructors do this before any child can be added.
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setChildChecked(int checkedId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found as well.
        View checkedView = findViewById(checkedId);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    /**
     * 添加子View时，记录其中已选中的RadioButton
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Checked state is recorded before super.addView, which then fires the hierarchy callback
        // that wires the listener.
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                suppressCallback = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                suppressCallback = false;
                setCheckedId(button.getId());
            }
        } else if(child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)child;
            int childCount = vg.getChildCount();
            for(int i = 0; i < childCount; i++) {
                if(!(vg.getChildAt(i) instanceof ViewGroup)) { continue; }
                // The search mirrors the hierarchy listener's: only the first button inside each
                // ViewGroup grandchild is considered.
                RadioButton radio = findFirstRadioButton((ViewGroup)vg.getChildAt(i));
                if(radio != null && radio.isChecked()) {
                    suppressCallback = true;
                    if (checkedId != -1) {
                        setChildChecked(checkedId, false);
                    }
                    suppressCallback = false;
                    setCheckedId(radio.getId());
                }
            }

        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams.
        return p instanceof RadioGroup.LayoutParams;
    }

    /**
     * 根据view树，找到第一个RadioButton
     */
    public RadioButton findFirstRadioButton(ViewGroup vg) {
        // The search is depth-first but stops at the first child that is a RadioButton or a
        // ViewGroup. For children [empty LinearLayout, RadioButton] it returns null.
        RadioButton result = null;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (vg.getChildAt(i) instanceof RadioButton) {
                result = (RadioButton) vg.getChildAt(i);
                break;
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                result = findFirstRadioButton((ViewGroup) vg.getChildAt(i));
                break;
            }
        }

        return result;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public RadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // After inflation the button recorded in addView is checked again with callbacks
        // suppressed, and then the listener is notified of it.
        if (checkedId != -1) {
            suppressCallback = true;
            setChildChecked(checkedId, true);
            suppressCallback = false;
            setCheckedId(this.checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is stored as the delegate instead of replacing the forwarder, so
        // button wiring keeps working.
        hierarchyForwarder.delegate = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // The default params are WRAP_CONTENT in both directions and use this class's params type,
        // so they pass checkLayoutParams.
        return new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
