/*
 * Shows order payment details at the bottom of the screen and reports a tap on the pay button to a
 * listener before closing. onCreate inflates the layout, and initViews then looks up the text
 * views. Because of that, setCardInfo and setOrderDetails can only run once the dialog has been
 * shown; before that the views are null. Card data and the order body are read from maps with
 * MapUtils.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;

public class OrderPayDialog extends Dialog implements View.OnClickListener {
    private Context context;
    OnPayListener payListener;
    private CommonNavBar navBar;
    private TextView priceText, serviceText, last4Text, bankText;

    public OrderPayDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    private void initViews() {
        navBar = (CommonNavBar) findViewById(R.id.order_info_NavBar);
        navBar.setupStyleTwoWithIcons(0, 0, context.getString(R.string.order_pay_details));
        priceText = (TextView) findViewById(R.id.order_info_price);
        serviceText = (TextView) findViewById(R.id.order_info_service);
        last4Text = (TextView) findViewById(R.id.order_info_last4);
        bankText = (TextView) findViewById(R.id.order_info_brank);
        findViewById(R.id.order_info_pay).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is changed; the height keeps whatever the window attributes already held.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void setCardInfo(Map<String, Object> stringObjectMap) {
        bankText.setText(MapUtils.getString(stringObjectMap, "brand"));
        // Builds text like "(....4242)" from the map's last4 value.
        last4Text.setText("(...." + MapUtils.getString(stringObjectMap, "last4") + ")");
    }

    public void setPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }

    public void setOrderDetails(String orderPrice, NetEntity orderInfo) {
        // An empty or null price leaves the previous text in place; otherwise it is shown with a
        // "$" prefix, so "12.50" becomes "$12.50".
        if (!TextUtils.isEmpty(orderPrice)) {
            priceText.setText("$" + orderPrice);
        }
        // The service line shows the "body" entry of the entity's result map; a null entity leaves
        // it untouched.
        if (orderInfo != null) {
            Map<String, Object> objectMap = orderInfo.getResultMap();
            String body = MapUtils.getString(objectMap, "body");
            serviceText.setText(body);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_info_pay) {
            if (payListener != null) {
                // The listener is called before dismiss, while the dialog is still showing.
                payListener.onPay();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_orderinfo);
        initViews();
    }


    public interface OnPayListener {
        void onPay();
    }

}
