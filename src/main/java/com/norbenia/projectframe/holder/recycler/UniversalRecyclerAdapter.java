/*
 * Base RecyclerView adapter that keeps its own copy of the items and binds each through the
 * abstract convert on an ItemViewHolder. View type 0 is reserved for an optional footer row placed
 * after the items, using the caller's footer view or a centered ProgressBar. Item rows use type 1,
 * or with a MultiItemTypeSupport the type it returns and the layout it maps that type to. The list
 * changers call notifyDataSetChanged, except addWithoutNotify, which leaves the refresh to the
 * caller.
 */
package com.norbenia.projectframe.holder.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 通用
 */
public abstract class UniversalRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder>{

    /**
     * Last holder made by onCreateViewHolder; each call overwrites it.
     */
    protected ItemViewHolder holder;
    protected Context context;
    protected int layoutRes;
    protected List<T> items;
    protected View footerView;
    protected boolean showFooter = false;
    /**
     * Set only by the multi type constructor; when it is set, getItemType must never return 0, or
     * that row gets the footer holder and no convert call.
     */
    protected MultiItemTypeSupport<T> multiItemSupport;
    public UniversalRecyclerAdapter(Context context, int layoutRes){
        this(context, layoutRes, null);
    }
    public UniversalRecyclerAdapter(Context context, int layoutRes, List<T> items){
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * This form leaves layoutRes at 0, since the layout comes from getLayoutId on each
     * onCreateViewHolder.
     */
    public UniversalRecyclerAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        items = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        this.context = context;
        if (multiItemTypeSupport == null) {
            throw new IllegalArgumentException("the multiItemTypeSupport can not be null.");
        }

        multiItemSupport = multiItemTypeSupport;
    }


    protected abstract void convert(ItemViewHolder holder, T item, int position);

    protected void convertPartial(ItemViewHolder holder, T item, int position, List<Object> payloads) {
    }

    public void setFooterView(View view){
        footerView = view;
    }

    private ItemViewHolder createFooterHolder(){
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setForegroundGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        frameLayout.addView(progressBar);
        return ItemViewHolder.wrap(context, frameLayout);
    }


    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> datas){
        items.addAll(datas);
        notifyDataSetChanged();
    }
    public void addWithoutNotify(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 items and the footer on, the count is 6 and position 5 is the footer.
        int footerNum = showFooter ? 1 : 0;
        return items.size() + footerNum;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions past the items are the footer (type 0); otherwise the multi type support
        // decides, or 1 without one.
        return (position >= items.size()) ? 0 : (multiItemSupport != null ? multiItemSupport.getItemType(position, items.get(position)) : 1);
    }
    public ArrayList<T> getItems() {
        return (ArrayList<T>) items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.onBindPosition(position);
        if(getItemViewType(position) != 0) {
            convert(holder, items.get(position),position);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default payload bind calls the two argument onBindViewHolder, so
        // convert runs in full first and convertPartial then runs with the payloads.
        super.onBindViewHolder(holder, position, payloads);
        holder.onBindPosition(position);
        if(getItemViewType(position) != 0) {
            convertPartial(holder, items.get(position),position,payloads);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType != 0) {
            if(multiItemSupport != null){
                // layoutRes is overwritten with the layout of this view type, so after a multi
                // type create it holds the most recent type's layout.
                layoutRes = multiItemSupport.getLayoutId(viewType);//重新赋值
                holder = ItemViewHolder.get(context, null, parent, layoutRes);
            }else{
                holder = ItemViewHolder.get(context, null, parent, layoutRes);
            }
        }else {
            // A set footer view is wrapped again on every type 0 create, otherwise a new
            // ProgressBar frame is built.
            holder = footerView != null ? ItemViewHolder.wrap(context, footerView) : createFooterHolder();
        }

        return holder;
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        LogUtils.d("BaseUniversalAdapter：datas="+items);
        // Copying before clear lets setItems(getItems()) work; clearing first would empty the same
        // list that is about to be added back.
        List<T> copy = new ArrayList<T>(items);
        this.items.clear();
        this.items.addAll(copy);
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean show) {
        // Notifies only on a real change, since getItemCount depends on this flag.
        if (show == showFooter) {
            return;
        }
        showFooter = show;
        notifyDataSetChanged();
    }

}
