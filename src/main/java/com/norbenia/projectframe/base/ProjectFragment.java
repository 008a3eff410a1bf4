/*
 * Base fragment that inflates its root view once and reuses it each time the view is recreated. It
 * builds the view from getLayoutId or, when that is not positive, from createLayoutView. It
 * registers itself with ProjectContext for NetEntity broadcasts. Each view creation runs
 * initViews, then lazyLoad if the fragment is visible, then initData. Later calls to
 * setUserVisibleHint either load or call onUserInvisible.
 */
package com.norbenia.projectframe.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.broadcast.Receiver;
import com.norbenia.projectframe.holder.ItemViewHolder;

/**
 * 懒加载：视图创建完成且对用户可见时调用 {@link #lazyLoad()}
 * @see ItemViewHolder
 * @see ProjectContext
 */
public abstract class ProjectFragment extends Fragment implements Receiver.NetEntityListener {

    protected View rootView;
    /**
     * Set once the view exists and never reset, so lazyLoad runs on every later change to visible,
     * not only the first.
     */
    protected boolean viewCreated = false;
    public ItemViewHolder viewHolder;
    /** The same holder as viewHolder, under the name some fragments use. */
    public ItemViewHolder viewFinder;
    /** The same holder again, under the names the older fragments (commonbase) use. */
    public ItemViewHolder viewUtils, viewHelper;

    private void lazyLoadIfVisible(){
        if(viewCreated&&getUserVisibleHint()){
            lazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built only on the first call; later calls keep the earlier rootView and
        // its holder.
        if(rootView==null){
            final int layoutId = getLayoutId();
            View layoutView = createLayoutView();
            // A positive layout id takes priority over createLayoutView; the exception is thrown
            // only when neither is available.
            if(layoutId<=0&&layoutView==null)throw new NullPointerException("layout can not be null.");
            ItemViewHolder viewHolder;
            if(layoutId>0){
                viewHolder = ItemViewHolder.create(getContext(),layoutId);
            }else viewHolder = ItemViewHolder.wrap(getContext(),layoutView);
            this.viewHolder = this.viewFinder = this.viewUtils = this.viewHelper = viewHolder;
            this.rootView = viewHolder.getItemView();
        }

        // A reused view may still be attached to the old container, and Android refuses to add a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent!=null)parent.removeView(rootView);
        // Registration happens on each view creation and is undone only in onDestroy.
        ProjectContext.instance.addListener(this);
        initViews();
        viewCreated = true;
        lazyLoadIfVisible();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProjectContext.instance.removeListener(this);
    }

    @Override
    public void onNetEntity(NetEntity netEntity) {}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this arrives before onCreateView, viewCreated is still false and nothing loads;
        // onCreateView then calls lazyLoadIfVisible itself.
        if (getUserVisibleHint()) lazyLoadIfVisible();
        else onUserInvisible();
    }

    protected void onUserInvisible(){}

    protected void lazyLoad(){}

    protected View createLayoutView(){
        return null;
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    protected abstract void initData();
}
