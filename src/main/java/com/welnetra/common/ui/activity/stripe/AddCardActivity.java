/*
 * Collects card details from a multiline Stripe card widget and passes them to an InputValidator
 * presenter that is bound to the order number from the launching intent. initParams reads that
 * order number, and initPresenter hands it to the presenter, so the intent extra has to be read
 * before the presenter is built. Tapping done reads the card, shows loading and forwards the
 * card's values to the presenter. The listener callbacks then dismiss loading and either show a
 * toast or close the screen.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.util.LogUtils;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardMultilineWidget;
import com.welnetra.common.R;
import com.welnetra.common.devicectrl.InputValidator;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

public class AddCardActivity extends BaseActivity implements InputValidator.Listener{
	CardMultilineWidget cardWidget;
	String orderNumber;


	private String tag =AddCardActivity.class.getName();
	private Card card;
	private InputValidator presenter;
	private CommonNavBar navBar;

	@Override
	protected void initView() {
		navBar = ViewFinder.getView(R.id.AddCards_NavBar);
		navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back,0,getString(R.string.payment_add_cards));
		// Only the left back button reacts, and it closes the screen; other nav bar positions are
		// ignored.
		navBar.setOnNavBarClick(position -> {
			if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
				AddCardActivity.this.finish();
			}});

		cardWidget = (CardMultilineWidget) AddCardActivity.this.findViewById(R.id.card_multiline_widget);

		// The activity is the click listener, and onClick dispatches on the view id.
		findViewById(R.id.add_card_done).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_card;
	}

	@Override
	protected void initPresenter() {
		// orderNumber comes from initParams; if the intent had no "order" extra, null is passed on
		// unchanged.
		presenter=new InputValidator(this,orderNumber,this);
		presenter.validateId();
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
		getIntent().getStringExtra("money");
		LogUtils.log(tag, "订单号：" + orderNumber);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.add_card_done == id) {
			submitCard(false);
		}

	}

	private void submitCard(boolean save){
		card = cardWidget.getCard();
		// The Stripe widget returns null when the entered data doesn't form a valid card, so
		// nothing is sent and no loading is shown.
		if (card == null) {
			LogUtils.log(tag, "Invalid Card Data");
			return;
		}

		// The loading indicator stays up until onCardFailed or onCardSaved dismisses it.
		showLoading();

		presenter.notifyProgress(card.v(),card.r(),card.q(),card.o());
	}

	@Override
	public void onCardFailed(String message) {
		dismissLoading();
		showToast(message);
	}

	@Override
	public void onCardSaved() {
		dismissLoading();
		finish();
	}
}
