package com.welnetra.common.widget.universallist.config;

import com.norbenia.projectframe.bean.NetEntity;

import com.norbenia.projectframe.util.NetRequest;
import com.norbenia.projectframe.util.PhoneUtils;
import com.welnetra.common.widget.EmptyLayout;

import java.util.Map;

/**
 * Settings for a universal list: paging, footer, load permission and the content of the empty-data
 * view. Getters return the stored arrays and map themselves, so callers share them with this
 * object.
 */
public class ListParams {

    /** A list callback that is told only about answers; same as a NetCallback. */
    public interface RequestOptions extends NetRequest.NetCallback {
        void onSuccessNet(NetEntity entity);

        @Override
        default void onNetResult(NetEntity entity) { onSuccessNet(entity); }
    }

    // 是否分页，默认不分页
    private boolean paged = false;
    // 显示一个Footer
    private boolean showFooter = false;
    // 可以加载
    private boolean canLoad = true;
    // 缺省数据样式
    private EmptyLayout.EmptyType emptyStyle;
    // 空数据提示
    private CharSequence[] texts;
    private NetRequest.NetCallback[] options;
    private String hint;
    private String tip;
    // 扩展数据
    private Map<String, Object> extras;
    //带标题，内容及按钮
    private String title;
    private String message;
    private String[] keys;
    private boolean refreshEnabled = true;
    private boolean cacheEnabled = true;
    private boolean showLoading = false;


    public String[] getKeys() {
        return keys;
    }

    public EmptyLayout.EmptyType getEmptyStyle() {
        return emptyStyle;
    }

    public CharSequence[] getTexts() {
        return texts;
    }

    public NetRequest.NetCallback[] getOptions() {
        return options;
    }

    public String getHint() {
        return hint;
    }

    public String getTip() {
        return tip;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    /**
     * True only when both checks pass: one on title, message and hint as a group, and one on
     * texts.
     */
    public boolean hasContent() {
        return !PhoneUtils.isEmpty(title, message, hint) && !PhoneUtils.isEmpty(texts);
    }

    public boolean getCanLoad() {
        return canLoad;
    }

    public boolean getPaged() {
        return paged;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setEmptyStyle(EmptyLayout.EmptyType emptyStyle) {
        this.emptyStyle = emptyStyle;
    }

    /**
     * Varargs: a call with no arguments stores an empty array, not null.
     */
    public void setTexts(CharSequence... texts) {
        this.texts = texts;
    }

    /**
     * A call with no arguments stores an empty array, not null.
     */
    public void setOptions(NetRequest.NetCallback... options) {
        this.options = options;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    // Names UniversalRecycleView reads the settings by.

    /** The list shows a footer and loads the next page at the bottom. */
    public boolean isLoadMore() { return showFooter; }

    /** Nothing to request: no tag, URL or page key, or no list keys. */
    public boolean isInvalid() { return !hasContent(); }

    public EmptyLayout.EmptyType getEmptyType() { return emptyStyle; }

    public NetRequest.NetCallback[] getCallbacks() { return options; }

    /** The keys of the list in the answer, outermost first (e.g. "data", "task_list"). */
    public CharSequence[] getListKeys() { return texts; }

    /** The request parameter that carries the page number. */
    public String getPageKey() { return hint; }

    /** The list's URL. */
    public String getUrl() { return message; }

    /** No list adds an action path to its URL. */
    public String getAction() { return null; }

    public String getRequestTag() { return title; }

    /** Lists keep their last good answer, shown when the server cannot be reached. */
    public int getCacheMode() { return cacheEnabled ? 1 : 0; }

    /** Lists load without the loading dialog unless the caller asks for it. */
    public boolean isShowLoading() { return showLoading; }

    /** The request parameters; an empty map when none were set, which the page key is added to. */
    public Map<String, Object> getRequestMap() {
        if (extras == null) {
            extras = new java.util.HashMap<>();
        }
        return extras;
    }

    // The names the older screens (commonbase) fill and read a list request by.

    public void setUrl(String url) { message = url; }

    public void setParams(Map<String, Object> params) { extras = params; }

    public void setDataKeys(CharSequence... keys) { texts = keys; }

    public void setListKeys(CharSequence... keys) { texts = keys; }

    public void setTag(String tag) { title = tag; }

    public void setTaskId(String taskId) { title = taskId; }

    public void setPageKey(String pageKey) { hint = pageKey; }

    public void setPageParamName(String pageKey) { hint = pageKey; }

    public void setCallbacks(NetRequest.NetCallback... callbacks) { options = callbacks; }

    public void setEmptyType(EmptyLayout.EmptyType type) { emptyStyle = type; }

    public void setLoadMore(boolean loadMore) { showFooter = loadMore; }

    public void setEnableLoadMore(boolean loadMore) { showFooter = loadMore; }

    public void setLoadMoreEnabled(boolean loadMore) { showFooter = loadMore; }

    public boolean isLoadMoreEnabled() { return showFooter; }

    public void setPaging(boolean paging) { paged = paging; }

    public void setPagingEnabled(boolean paging) { paged = paging; }

    public void setRefreshEnabled(boolean refreshEnabled) { this.refreshEnabled = refreshEnabled; }

    public boolean isPullToRefreshEnabled() { return refreshEnabled; }

    public void setShowLoading(boolean showLoading) { this.showLoading = showLoading; }

    /** Off: the list is always fetched fresh, no kept answer shown. */
    public void setCacheEnabled(boolean cacheEnabled) { this.cacheEnabled = cacheEnabled; }

    public void setToken(String token) { getRequestMap().put("token", token); }

    /** Lists always send GET (sendGetWithCache), whatever the older GET/POST choice. */
    public void setGetRequest(boolean getRequest) { }

    /** Older lists' forced fetch, handed on as the request's refresh flag. */
    public boolean forceRequest;
}
