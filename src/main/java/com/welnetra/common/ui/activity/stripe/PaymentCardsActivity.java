/*
 * Lists saved payment cards and, when started with an order number, lets the user pay that order
 * with a chosen card through a confirmation dialog. Each load builds a new InputValidator bound to
 * the order number and calls validateId. Results come back through listener callbacks:
 * onCardsLoaded fills the adapter and toggles the empty layout, onOrderLoaded keeps the order
 * entity for the dialog, onPaid returns RESULT_OK, and onCardFailed shows a toast. Loads start
 * from initPresenter, pull-to-refresh and load-more, a tap on the empty layout, and every
 * onResume, so adding a card in AddCardActivity refreshes the list on return.
 */
package com.welnetra.common.ui.activity.stripe;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AlertMsgAdapter;
import com.welnetra.common.adapter.PaymentCardAdapter;
import com.welnetra.common.dialog.OrderPayDialog;
import com.welnetra.common.devicectrl.InputValidator;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.NativeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentCardsActivity extends BaseActivity implements AlertMsgAdapter.OnAlertActionListener, InputValidator.Listener {

    public static final String TAG = PaymentCardsActivity.class.getName();
    String orderNumber;
    String money;

    private NetEntity cardEntity;
    /**
     * Replaced as a whole by each onCardsLoaded, never appended to.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    private PaymentCardAdapter adapter;
    private NativeListView listView;
    private EmptyLayout emptyLayout;
    private CommonNavBar navBar;

    private InputValidator presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_cards;
    }

    @Override
    protected void initPresenter() {
        adapter = new PaymentCardAdapter(this);
        adapter.setListener(this);
        // Dismissed by onCardsLoaded or onCardFailed.
        showLoading();
        loadCards(false);
        listView.setup(adapter, new NativeListView.LoadListener() {
            @Override
            public void loadMore() {
                loadCards(true);
            }

            @Override
            public void refresh() {
                loadCards(false);
            }
        });
    }

    @Override
    protected void initView() {
        navBar = ViewFinder.getView(R.id.PaymentCards_NavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.payment_cards));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                PaymentCardsActivity.this.finish();
            }});

        emptyLayout = ViewFinder.getView(R.id.emptyLayout);
        // Tapping the empty placeholder retries a fresh load.
        emptyLayout.setOnClickLinsener(() -> loadCards(false));
        listView = ViewFinder.getView(R.id.listView);
    }

    @Override
    protected void initParams() {
        super.initParams();
        orderNumber = getIntent().getStringExtra("order");
        money = getIntent().getStringExtra("money");
        LogUtils.log(TAG, "订单号：" + orderNumber);
    }

    @Override
    public void onItemClick(final Map<String, Object> data) {
        // Without an order number, tapping a card does nothing, so the list is view-only.
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        OrderPayDialog payDialog = new OrderPayDialog(this);
        payDialog.setPayListener(new OrderPayDialog.OnPayListener() {
            @Override
            public void onPay() {
                // Confirming in the dialog sends the payment request for this card.
                deleteCard(data);
            }
        });
        payDialog.show();

        // cardEntity is still null if onOrderLoaded hasn't arrived yet, and it is passed as is.
        payDialog.setOrderDetails(money, cardEntity);

        payDialog.setCardInfo(data);
    }

    private void deleteCard(final Map<String, Object> data) {
        showLoading();
        // Uses the presenter from the latest loadCards call, and the loading shown here ends in
        // onPaid or onCardFailed.
        presenter.handleEvent(orderNumber, data);
    }

    public void loadCards(final boolean isLoadMore) {
        // Every call replaces the previous presenter with a new one bound to the current order
        // number.
        presenter = new InputValidator(this, orderNumber, this);
        presenter.validateId();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.add_cards) {
            Intent intent = new Intent(this, AddCardActivity.class);
            // The extras are forwarded only when an order exists; AddCardActivity reads "order"
            // for its own presenter.
            if(!TextUtils.isEmpty(orderNumber)){
                intent.putExtra("order", orderNumber);
                intent.putExtra("money", money);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first start right after initPresenter's load and the
        // return from AddCardActivity.
        super.onResume();
        loadCards(false);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onCardFailed(String message) {
        dismissLoading();
        showToast(message);
    }

    @Override
    public void onCardsLoaded(List<Map<String, Object>> cards) {
        dismissLoading();
        // Stops the pull-to-refresh indicator once data arrives.
        listView.refreshComplete();
        datas = cards;
        adapter.replaceItems(datas);
        // For example, an empty card list shows the empty layout, and one or more cards hide it.
        emptyLayout.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOrderLoaded(NetEntity order) {
        cardEntity = order;
    }

    @Override
    public void onPaid() {
        dismissLoading();
        // RESULT_OK tells the calling screen that the order was paid.
        setResult(RESULT_OK);
        finish();
    }
}
