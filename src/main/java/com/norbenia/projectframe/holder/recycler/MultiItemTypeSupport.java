package com.norbenia.projectframe.holder.recycler;

/**
 * 多类容
 */
public interface MultiItemTypeSupport<T> {

    /**
     * @param viewType
     * @return 布局id
     */
    int getLayoutId (int viewType);

    /**
     * @param position
     * @param data
     * @return item 类型
     */
    int getItemType (int position, T data);
}
