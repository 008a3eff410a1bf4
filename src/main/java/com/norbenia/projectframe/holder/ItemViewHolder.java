/*
 * Wraps one list or grid row view and gives chainable setters that address its children by view
 * id. Every setter goes through findView, which searches the row with findViewById once per id and
 * keeps the hit in a SparseArray, so later calls on the same row skip the tree search. The
 * constructor stores the holder as the row view's tag, and obtain reads that tag back when a
 * ListView hands in a recycled convertView, so a holder is built only for a new view. The static
 * factories differ in how the row view is produced or reused. The activity helpers all funnel into
 * startActivityWithExtra.
 */
package com.norbenia.projectframe.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * @desc 集成RecyclerView.ViewHolder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child id to view cache, filled lazily by findView and kept for the holder's lifetime.
     */
    private final SparseArray<View> views;
    private final Context context;
    public View itemView;
    /**
     * Holds the data item last bound to this row by UniversalListAdapter.getView.
     */
    private Object associatedObject;

    private int position;
    private ItemViewHolder(Context context, View itemView, int position) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<View>();
        this.itemView = itemView;
        // The tag is what lets obtain get this holder back from a recycled convertView instead of
        // building a new one.
        this.itemView.setTag(this);
    }
    /**
     * 创建ViewHolder
     *
     * @param context
     * @param layoutResId
     * @return
     */
    public static ItemViewHolder create(Context context,int layoutResId){
        // With a null root no parent supplies layout params, so the layout_width and layout_height
        // of the layout's root element are not applied when the view is inflated.
        View itemView=View.inflate(context,layoutResId,null);
        return new ItemViewHolder(context,itemView,-1);
    }

    /** The older widgets' (commonbase) name for inflate. */
    public static ItemViewHolder create(Context context, int layoutResId, ViewGroup parent) {
        return inflate(context, layoutResId, parent);
    }

    public static ItemViewHolder inflate(Context context, int layoutResId, ViewGroup parent) {
        // With a non-null parent, LayoutInflater adds the inflated layout to it and returns the
        // parent itself, and that is the view this holder wraps.
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent);
        return new ItemViewHolder(context, itemView, -1);
    }

    /**
     * 直接包装view生成ViewHolder
     *
     * @param context android上下文
     * @param itemView 条目view
     * @return
     */
    public static ItemViewHolder wrap(Context context, View itemView) {
        return new ItemViewHolder(context, itemView, -1);
    }
    /**
     * 获取一个ViewHolder
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @return
     */
    public static ItemViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return obtain(context,convertView,parent,layoutId,-1);
    }
    /**
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ItemViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false so the parent only supplies layout params; the adapter view
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ItemViewHolder(context, convertView, position);
        } else {
            // A non-null convertView must have been made by an earlier obtain, whose constructor
            // stored the holder as its tag; a view tagged otherwise fails this cast.
            holder = (ItemViewHolder)convertView.getTag();
            holder.position = position;
        }

        return holder;
    }

    /**
     * 绑定时调用
     *
     * @param position
     */
    public void onBindPosition(int position) {
    }

    /**
     * 设置进度和最大值的一种方法
     *
     * @param viewId   控件ID
     * @param progress 进度值
     * @param max      最大值
     * @return
     */
    public ItemViewHolder setMaxAndProgress(int viewId, int progress, int max) {
        // Max goes first because ProgressBar clamps progress to the current max: with old max 100,
        // setting progress 150 and then max 200 would leave 100, while this order gives 150.
        ProgressBar progressBar = (ProgressBar) this.findView(viewId);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public ItemViewHolder setOnRadioCheckedChangeListener(int viewId, RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup radioGroup = (RadioGroup) this.findView(viewId);
        radioGroup.setOnCheckedChangeListener(listener);
        return this;
    }

    public ItemViewHolder setDrawableRight(int viewId, Drawable drawable) {
        TextView textView = (TextView) this.findView(viewId);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so they are sized to
            // its minimum size here; a null drawable just clears the right side.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        // The other three sides are passed as null, so any drawable already on them is removed.
        textView.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    public ItemViewHolder setTextRes(int viewId, int textRes) {
        TextView textView = (TextView) this.findView(viewId);
        // The text is looked up through the application context rather than the holder's context.
        textView.setText(this.context.getApplicationContext().getText(textRes));
        return this;
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        TextView textView = (TextView) this.findView(viewId);
        textView.setText(text);
        return this;
    }

    public ItemViewHolder setTextColor(int viewId, int color) {
        TextView textView = (TextView) this.findView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public ItemViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView textView = (TextView) this.findView(viewId);
        textView.setTextColor(this.context.getResources().getColor(colorRes));
        return this;
    }


//有四个参数，分别代表（左、上、右、下）
    public void setCompoundDrawableRes(int viewId, int left, int top, int right, int bottom) {
        TextView textView = getView(viewId);
        Drawable leftdrawable = null;
        if (left > 0) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                leftdrawable = context.getDrawable(left);
            }else {
                leftdrawable = context.getResources().getDrawable(left);
            }
            if (leftdrawable != null) {
                leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(),
                        leftdrawable.getMinimumHeight());
            }
        }
        Drawable topdrawable = null;
        if (top > 0) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                topdrawable = context.getDrawable(top);
            }else {
                topdrawable = context.getResources().getDrawable(top);
            }
            if (topdrawable != null) {
                topdrawable.setBounds(0, 0, topdrawable.getMinimumWidth(),
                        topdrawable.getMinimumHeight());
            }
        }
        Drawable rightdrawable = null;
        if (right > 0) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                rightdrawable = context.getDrawable(right);
            }else {
                rightdrawable = context.getResources().getDrawable(right);
            }
            if (rightdrawable != null) {
                rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(),
                        rightdrawable.getMinimumHeight());
            }
        }
        Drawable buttomdrawable = null;
        if (bottom > 0) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                buttomdrawable = context.getDrawable(bottom);
            }else {
                buttomdrawable = context.getResources().getDrawable(bottom);
            }
            if (buttomdrawable != null) {
                buttomdrawable.setBounds(0, 0,
                        buttomdrawable.getMinimumWidth(),
                        buttomdrawable.getMinimumHeight());
            }
        }
        // All four sides are set in one call, so a side passed 0 also clears whatever drawable
        // that side had before.
        textView.setCompoundDrawables(leftdrawable, topdrawable, rightdrawable,
                buttomdrawable);
    }

    public ItemViewHolder setTextColorList(int viewId, ColorStateList colorList) {
        TextView textView = (TextView) this.findView(viewId);
        textView.setTextColor(colorList);
        return this;
    }

    public ItemViewHolder setDrawableTop(int viewId, Drawable drawable) {
        TextView textView = (TextView) this.findView(viewId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        textView.setCompoundDrawables(null, drawable, null, null);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean visible) {
        View view = this.findView(viewId);
        // GONE also frees the view's layout space; see setInvisible for hiding while keeping it.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CharSequence getText(int viewId) {
        TextView textView = (TextView) this.findView(viewId);
        return textView.getText();
    }

    public View getItemView() {
        return this.itemView;
    }

    /**
     * T is inferred from the caller's assignment; if the found view is of another type the
     * ClassCastException is raised at the caller.
     */
    public <T extends View> T getView(int viewId) {
        return this.findView(viewId);
    }

    public void startActivity(Activity activity, Class<?> target) {
        // requestCode -1 takes the plain startActivity path and finish false keeps the calling
        // activity open.
        this.startActivityWithExtra(activity, target, null, -1, false);
    }

    public void startActivityWithExtra(Activity activity, Class<?> target, Class<?> extra, int requestCode, boolean finish) {
        Intent intent = new Intent(activity, target);
        if (extra != null) {
            // The extra is a Class object, stored as a Serializable under the target class's full
            // name, so the started activity must read it with that same key.
            intent.putExtra(target.getName(), extra);
        }

        // Any negative request code means no result is expected; 0 or above goes through
        // startActivityForResult.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // finish runs after the start call, so the new activity is launched from a still running
        // one.
        if (finish) {
            activity.finish();
        }

    }

    public void startActivityAndFinish(Activity activity, Class<?> target, boolean finish) {
        this.startActivityWithExtra(activity, target, null, -1, finish);
    }

    protected <T extends View> T findView(int viewId) {
        // A missing id makes findViewById return null, which is cached; since the null check fails
        // again next time, every later call searches the tree once more.
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        // Unchecked cast to whatever T the caller expects.
        return (T) view;
    }

    public ItemViewHolder setBackgroundColor(int viewId, int color) {
        View view = this.findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ItemViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = this.findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ItemViewHolder setChecked(int viewId, boolean checked) {
        View view = this.findView(viewId);
        // Views that are neither CompoundButton nor CheckedTextView are left unchanged without an
        // error.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }

        return this;
    }

    public ItemViewHolder clearDrawables(int viewId) {
        TextView textView = (TextView) this.findView(viewId);
        textView.setCompoundDrawables(null, null, null, null);
        return this;
    }

    public ItemViewHolder setEnabled(int viewId, boolean enabled) {
        View view = this.findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public ItemViewHolder setHint(int viewId, CharSequence hint) {
        EditText editText = (EditText) this.findView(viewId);
        editText.setHint(hint);
        return this;
    }

    public ItemViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = (ImageView) this.findView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public ItemViewHolder setImageRes(int viewId, int imageRes) {
        ImageView imageView = (ImageView) this.findView(viewId);
        // Unlike the other setters, an id not present in the row does nothing here instead of
        // throwing.
        if (imageView != null) {
            imageView.setImageResource(imageRes);
        }

        return this;
    }

    public void setAssociatedObject(Object associatedObject) {
        this.associatedObject = associatedObject;
    }

    public ItemViewHolder setInvisible(int viewId, boolean invisible) {
        View view = this.findView(viewId);
        // INVISIBLE hides the view but keeps its space in the layout; false makes it visible
        // again.
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        return this;
    }

    public ItemViewHolder setMax(int viewId, int max) {
        ProgressBar progressBar = (ProgressBar) this.findView(viewId);
        progressBar.setMax(max);
        return this;
    }

    public ItemViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = (CompoundButton) this.findView(viewId);
        button.setOnCheckedChangeListener(listener);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = this.findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = this.findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public ItemViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = this.findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ItemViewHolder setProgress(int viewId, int progress) {
        ProgressBar progressBar = (ProgressBar) this.findView(viewId);
        progressBar.setProgress(progress);
        return this;
    }

    public ItemViewHolder setSelected(int viewId, boolean selected) {
        View view = this.findView(viewId);
        view.setSelected(selected);
        return this;
    }

    /** Sets the left drawable of a TextView and clears the other sides. */
    public ItemViewHolder setCompoundDrawable(int viewId, Drawable drawable) {
        TextView textView = (TextView) this.findView(viewId);
        if (drawable != null) {
            // Same bounds rule as setDrawableRight: sized to the minimum size because
            // setCompoundDrawables uses the current bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    // The forms below are the names callers use; each hands on to the member it names.
    public ItemViewHolder setClickListener(int viewId, View.OnClickListener listener) { return setOnClickListener(viewId, listener); }

    /**
     * Hides with GONE, not INVISIBLE.
     */
    public ItemViewHolder setViewVisible(int viewId, boolean visible) { return setVisible(viewId, visible); }

    // The names the older screens (commonbase, device, live, mall, mine) use.

    public View getRootView() { return getItemView(); }

    public ItemViewHolder setImageResource(int viewId, int imageRes) { return setImageRes(viewId, imageRes); }

    /**
     * Puts the drawable on the right side and clears the other three.
     */
    public ItemViewHolder setDrawable(int viewId, Drawable drawable) { return setDrawableRight(viewId, drawable); }

    public ItemViewHolder clearDrawable(int viewId) { return clearDrawables(viewId); }

    /**
     * With finish false this only starts the target; true also finishes the given activity.
     */
    public void openActivity(Activity activity, Class<?> target, boolean finish) { startActivityAndFinish(activity, target, finish); }
}
