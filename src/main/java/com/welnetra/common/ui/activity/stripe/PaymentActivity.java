/*
 * Reads a card from a single-line Stripe CardInputWidget and asks the Stripe SDK to create a token
 * for it when the pay button is tapped. The result arrives in an anonymous callback: a success is
 * logged and handed to onTokenReceived, which shows the loading indicator, and a failure is only
 * logged. The order number from the intent is logged but used nowhere else, and no presenter is
 * created.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.LogUtils;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.p;
import com.stripe.android.view.CardInputWidget;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

public class PaymentActivity extends BaseActivity{
	CardInputWidget cardWidget;
	String orderNumber;
	private String tag = PaymentActivity.class.getName();


	@Override
	protected void initView() {
		CommonNavBar navBar = ViewFinder.getView(R.id.Stripe_NavBar);
		navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,0,getString(R.string.add_family));
		navBar.setOnNavBarClick(position -> {
			if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
				PaymentActivity.this.finish();
			}});

		// The cast relies on activity_stripe_pay declaring card_input_widget as a CardInputWidget.
		cardWidget = (CardInputWidget) PaymentActivity.this.findViewById(R.id.card_input_widget);

		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stripe_pay;
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	protected void initWindow() {
		setStatusBarColor(R.color.color_white);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initParams() {
		super.initParams();
		orderNumber = getIntent().getStringExtra("order");
		LogUtils.log(tag, "订单号：" + orderNumber);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.pay == id) {
			pay();
		}
	}

	private void pay() {
		Card card = cardWidget.getCard();

		// A null card means the widget input is incomplete or invalid, so no token request is
		// made.
		if (card == null) {
			LogUtils.log(tag, "Invalid Card Data");
			return;
		}

		// Creates a Stripe token for the entered card
		new Stripe(this)
				.createToken(card,
						PaymentConfiguration.a().b(),
						new p() {
							@Override
							public void b(Token token) {
								LogUtils.log(tag, "token--"+token.e().s());
								onTokenReceived(token.a());
							}
							@Override
							public void a(Exception error) {
								LogUtils.log(tag, error.getLocalizedMessage());
							}
			});
	}

	/**
	 * Runs from the token success callback and shows the loading indicator.
	 */
	private void onTokenReceived(String s){
		showLoading();
	}
}
