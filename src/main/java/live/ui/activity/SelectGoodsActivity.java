/*
 * Shows goods in a two-column grid where the user picks items, starting from a selection passed in
 * under "intent_string". loadGoods asks ApiClient for the goods list and, on success, replaces the
 * goods list and pushes it into the adapter. A pull-to-refresh or a result for request 291 clears
 * the adapter and reloads. The adapter reports each change through onSelectChanged, and every way
 * of closing returns the current selection as RESULT_OK under the same key.
 */
package live.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.pulltorefresh.PtrClassicFrameLayout;
import com.pulltorefresh.PtrDefaultHandler;
import com.pulltorefresh.PtrFrameLayout;

import com.selvomex.live.bean.Goods;
import com.welnetra.common.api.ApiClient;
import commonbase.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CommonNavBar.NavBarPosition;

import java.util.ArrayList;

import live.R;
import live.adapter.GoodsAdapter;
import live.adapter.GoodsSelectListener;

public class SelectGoodsActivity extends BaseActivity implements GoodsSelectListener {


    private final String TAG = SelectGoodsActivity.class.getName();

    private CommonNavBar navBar;

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    GoodsAdapter adapter;

    /**
     * Starts as the incoming selection and is then replaced by whatever list the adapter reports.
     */
    private ArrayList<Goods> selectedGoods = new ArrayList<>();
    private ArrayList<Goods> goods = new ArrayList<>();


    @Override
    protected int setContentById() {
        return R.layout.activity_select_goods;
    }


    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.SelectGoods_NB);
        navBar.setupStyleTwoTextOnly(getString(R.string.complete), getString(R.string.Choose_goods));
        navBar.setLeftRightTextColor(R.color.color_01);
        // Both the left and right buttons return the selection, so leaving never discards choices.
        navBar.setOnNavBarClick(action->{

            if (action == NavBarPosition.LEFT_FIRST){
                finishWithResult();
            }
            if (action == NavBarPosition.RIGHT_TEXT){
                finishWithResult();
            }
        });

        refreshLayout = viewUtils.getView(R.id.ptrClassicFrameLayout);
        recyclerView = viewUtils.getView(R.id.choose_commodity_recylerview);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {

        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        // The incoming intent is reused, so its other extras go back to the caller too.
        intent.putExtra("intent_string", selectedGoods);
        setResult(RESULT_OK, intent);
        finish();
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {


        // The caller must pass a list under this key, since addAll needs a non-null collection.
        selectedGoods.addAll((ArrayList<Goods>) getIntent().getSerializableExtra("intent_string"));
        adapter = new GoodsAdapter(this, selectedGoods);


        loadGoods();
        adapter.setSelectListener(this);

        recyclerView.setAdapter(adapter);
        // The adapter first gets the empty list; a successful load replaces it.
        adapter.setData(goods);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptr) {

                // Clearing the data and the adapter's state before reloading keeps old items from
                // mixing with the new reply.
                adapter.clearData();
                adapter.resetState();
                loadGoods();
            }
        });

    }


    final void loadGoods() {

        ApiClient.getInstance().getGoodsList(TAG, entity -> {
            ApiClient.getInstance().handleResult(entity, result -> {
                // The refresh spinner stops whether or not the request succeeded.
                refreshLayout.refreshComplete();
                if (result == ResultCode.SUCCESS) {
                    // The list is read from the "data" key of the reply as Goods items.
                    goods = MapUtils.getList(entity.getResultMap(), "data", Goods.class);
                    adapter.setData(goods);
                    adapter.notifyChanged();
                }
            });
        });

    }

    @Override
    public void onSelectChanged(ArrayList<Goods> goodsptys) {

        // Keeps the adapter's current list so finishWithResult returns it.
        selectedGoods = goodsptys;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike refresh, this also clears the adapter's selection before reloading.
        if (requestCode == 291) {
            adapter.clearData();
            adapter.clearSelection();
            adapter.resetState();
            loadGoods();
        }
    }
}
