/*
 * Shows a centred dialog holding a pull-to-refresh list backed by PetFeedVoiceAdapter. The list
 * pages through the ApiClient list API using "page" as the page parameter and reads rows from the
 * "data" key. The list and window size are set up in onCreate, so setSize only takes effect when
 * it is called before the dialog is first shown. The cancel and done buttons each just dismiss the
 * dialog.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedVoiceAdapter;
import com.welnetra.common.api.ApiClient;
import com.norbenia.projectframe.util.ScreenUtils;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListParams;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class ItemSelectedDialog extends Dialog implements View.OnClickListener, PetFeedVoiceAdapter.OnVoiceActionListener {

    private UniversalRVWithPullToRefresh recyclerView;
    private ListParams listHelper;
    /**
     * A value of 0 for either width or height means the default size computed in applyWindowSize
     * is used.
     */
    private int width;
    private int height;
    private String selectedKey;
    private String selectedValue;
    protected PetFeedVoiceAdapter adapter;
    private Context context;

    public ItemSelectedDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_selected);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        applyWindowSize();
    }

    /**
     * The recycler view is bound before the window is sized. The width defaults to the screen
     * width minus 28dp and the height to half the screen height, so a 1920px-high screen gives a
     * 960px dialog.
     */
    private void applyWindowSize() {
        initRecyclerView();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (width != 0) { //通过接口设置宽高
            lp.width = width;
        } else {
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context,28);
        }
        if (height != 0) {
            lp.height = height;
        }else {
            lp.height =(int)( ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(lp);
    }

    private void initRecyclerView() {
        recyclerView = (UniversalRVWithPullToRefresh) findViewById(R.id.recycle_view);
        recyclerView.setLoadEnabled(true);
        // Loading more pages is enabled, and the response handler below ignores the result code,
        // leaving the list view to render the data or the empty state.
        recyclerView.setISFirstDeal(false);
        adapter = new PetFeedVoiceAdapter(context);
        adapter.setVoiceActionListener(this);
        listHelper = new ListParams();
        listHelper.setEmptyStyle(EmptyLayout.EmptyType.NO_LIST_DATA);
        listHelper.setMessage(ApiClient.getInstance().listApi);
        // Each dialog receives a new parameter map from ApiClient as its request extras.
        listHelper.setExtras(ApiClient.getInstance().newParams());
        listHelper.setTexts("data");
        listHelper.setTitle("ItemSelectedDialog");
        listHelper.setShowFooter(false);
        listHelper.setHint("page");
        listHelper.setOptions(entity -> ApiClient.getInstance().handleResponse(entity, result -> {
        }));
        recyclerView.bindAdapter(listHelper, adapter);
    }
    public String getSelectedKey() {
        return selectedKey;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
    /**
     * Only stores the values, which applyWindowSize reads during onCreate.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        }else if (v.getId() == R.id.btn_done) {
            dismiss();
        }
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {

    }

    @Override
    public void onVoiceItemClick(Map<String, Object> data, int position) {

    }
}
