/*
 * Base ListView adapter that keeps its own copy of the items and lets a subclass fill each row
 * through convert on an ItemViewHolder. When showProgress is on, one extra row of view type 0
 * follows the items; it shows the empty view factory's view if one is set, otherwise a centered
 * ProgressBar, and it is not clickable. Item rows use type 1 and are built or reused through
 * ItemViewHolder.obtain, which keeps one holder per row view.
 */
package com.norbenia.projectframe.holder.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbenia.projectframe.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class UniversalListAdapter<T> extends BaseAdapter{
    protected List<T> items;
    protected final Context context;
    protected final int layoutRes;
    protected boolean showProgress= false;
    /**
     * 空的view创建工厂
     */
    protected EmptyViewFactory emptyViewFactory;
    public UniversalListAdapter(Context context,int layoutRes){
        this(context,layoutRes,null);
    }
    public UniversalListAdapter(Context context,int layoutRes,List<T> items){
        // The given list is copied, so later add or replace calls do not change the caller's list.
        this.items = items==null?new ArrayList<T>():new ArrayList<T>(items);
        this.context=context;
        this.layoutRes=layoutRes;
    }
    public void addItems(List<T> datas){
        this.items.addAll(datas);
        notifyDataSetChanged();
    }
    protected abstract void convert(ItemViewHolder holder,T item);
    @Override
    public int getCount(){
        // With 3 items and showProgress on, the count is 4 and position 3 is the extra row.
        int flag = showProgress?1:0;
        return items.size()+flag;
    }
    @Override
    public T getItem(int position){
        // Positions past the items belong to the extra row, which has no item, so null is
        // returned.
        if(position>=items.size()) {
            return null;
        }
        return items.get(position);
    }
    @Override
    public long getItemId(int position){
        return position;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position){
        // Type 0 marks the extra row and 1 an item row; ListView only hands back a convertView of
        // the same type, so each branch of getView gets its own kind of view.
        return (position>=items.size())?0:1;
    }
    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        if (getItemViewType(position) != 0) {
         ItemViewHolder holder=ItemViewHolder.obtain(context,convertView,parent,layoutRes,position);

        T item=getItem(position);
        convert(holder,item);
        //        添加到holder
        holder.setAssociatedObject(item);
 
        convertView=holder.getItemView();

        }else{
            // A set factory replaces the progress view and gets the same convertView for reuse.
            if (emptyViewFactory != null) {
                return emptyViewFactory.createEmptyView(convertView, parent);
            }else {
                return createProgressView(convertView,parent);
            }


        }
        return convertView;
    }
    @Override
    public boolean isEnabled(int position) {
        // The extra row cannot be clicked or selected.
        return position < items.size();

    }
    protected View createProgressView(View convertView, ViewGroup parent) {
        // A non-null convertView here is an earlier type 0 view, so it is returned unchanged.
        if (convertView == null) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setForegroundGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(context);
            frameLayout.addView(progressBar);
            return frameLayout;
        }

        return convertView;
    }
    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setEmptyViewFactory(EmptyViewFactory factory) {
        emptyViewFactory = factory;
    }

    public void setShowProgress(boolean show) {
        // Notifies only on a real change, since the count depends on this flag.
        if (show == showProgress) {
            return;
        }
        showProgress = show;
        notifyDataSetChanged();
    }
    public interface EmptyViewFactory {
        View createEmptyView(View convertView, ViewGroup viewGroup);
    }
}
