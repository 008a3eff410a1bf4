// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): an adapter of section headers and rows.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/** Header items use the header layout and convertHead; the rest use the row layout and convert. */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    protected static final int SECTION_HEADER_VIEW = 0x00000444;
    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == SECTION_HEADER_VIEW ? mSectionHeadResId : mLayoutResId;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        T item = mData.get(position);
        if (item.isHeader) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }

    /** On a grid a header fills its row, as the library's adapter lays it out. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        if (!(view.getLayoutManager() instanceof GridLayoutManager)) return;
        GridLayoutManager grid = (GridLayoutManager) view.getLayoutManager();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == SECTION_HEADER_VIEW ? grid.getSpanCount() : 1;
            }
        });
    }
}
