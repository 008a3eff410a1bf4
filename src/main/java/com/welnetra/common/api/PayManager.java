/*
 * Singleton that places a payment order through ApiClient and hands the returned parameters to the
 * WeChat or Alipay SDK. pay checks login, stores the activity and result callback in shared
 * fields, and on a successful order calls dispatchPay. The WeChat path only sends the request,
 * while the Alipay path runs payV2 on a new thread and maps its result status back on the UI
 * thread. The on* handlers use the stored activity, so pay must have run first, and only success
 * and failure reach the callback.
 */
package com.welnetra.common.api;

import com.alipay.sdk.app.PayTask;
import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;

import java.util.Map;

public class PayManager {
    /**
     * Each constant carries a lowercase channel name in type.
     */
    public enum PayType {
        WECHAT("wechat"), ALI("alipay");
        public String type;

        PayType(String payType) {
            this.type = payType;
        }
    }

    public static final String TAG = "com.welnetra.common.a.l0";
    private ApiResult.ResultCallback payListener;
    private BaseActivity activity;
    private static PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * An order response without a result map starts no payment and calls no handler.
     */
    private void dispatchPay(PayType payType, NetEntity netEntity) {
        if (netEntity.getResultMap() != null) {
            switch (payType) {
                case WECHAT:
                    payWithWechat(activity, netEntity.getResultMap());
                    break;
                case ALI:
                    payWithAlipay(activity, netEntity.getResultMap());
                    break;
            }
        }
    }

    private void payWithWechat(BaseActivity activity, Map<String, Object> payEntity) {
        // No handler is called on this path; the WeChat outcome is not observed in this class.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity,"YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = MapUtils.getString(payEntity, "appid");
        req.partnerId = MapUtils.getString(payEntity, "partnerid");
        req.prepayId = MapUtils.getString(payEntity, "prepayid");
        req.nonceStr = MapUtils.getString(payEntity, "noncestr");
        req.timeStamp = MapUtils.getString(payEntity, "timestamp");
        req.packageValue = MapUtils.getString(payEntity, "package");
        req.sign = MapUtils.getString(payEntity, "sign");
        req.extData = "app data";
        msgApi.sendReq(req);

    }

    private void payWithAlipay(final BaseActivity activity, Map<String, Object> payEntity) {
        // payV2 waits for the payment to end, so it runs on its own thread and results are posted
        // back with runOnUiThread.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            String orderInfo = MapUtils.getString(payEntity, "order_info");
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // A null or empty result calls no handler.
            if (result != null && !result.isEmpty()) {
                activity.runOnUiThread(() -> {
                    String resultStatus = result.get("resultStatus");
                    // "9000" maps to success, "8000" to pending, and any other status to failure;
                    // onCancel is not reached from here.
                    if ("9000".equals(resultStatus)) {
                        onSuccess();
                    } else if ("8000".equals(resultStatus)) {
                        onPending();
                    } else {
                        onFail();
                    }

                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void pay(final BaseActivity activity, String appid, String productType, final PayType payType, final ApiResult.ResultCallback payListener) {
        // Login is checked before the null test, so a failed login returns quietly without calling
        // the callback.
        if (!AccountManager.getInstance().checkLogin(activity)) {
            return;
        }
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        // Shared fields: a second pay call replaces the activity and callback of the first, so
        // earlier results report through the newer ones.
        this.activity = activity;
        this.payListener = payListener;
        ApiClient.getInstance().payOrder(TAG, appid, productType, payType, netEntity -> ApiClient.getInstance().handleResult(netEntity, resultStatus -> {
            switch (resultStatus) {
                case SUCCESS:
                    dispatchPay(payType, netEntity);
                    break;
                // Result codes other than SUCCESS and FAIL are ignored.
                case FAIL:
                    onFail();
                    break;
            }
        }));
    }

    /**
     * Like onPending, only stops playback and shows a toast; the callback is not told.
     */
    public void onCancel() {
        activity.stopPlayback();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_cancel));
    }

    public void onFail() {
        activity.stopPlayback();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_fail));
        if (payListener != null) {
            payListener.onResult(ApiResult.ResultCode.FAIL);
        }
    }

    /**
     * A pending result is not reported to payListener, so the caller hears nothing further unless
     * another handler runs.
     */
    public void onPending() {
        activity.stopPlayback();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_result_lod));
    }

    public void onSuccess() {
        activity.stopPlayback();
        activity.showToast(ProjectContext.appContext.getString(R.string.pay_success));
        if (payListener != null) {
            payListener.onResult(ApiResult.ResultCode.SUCCESS);
        }
    }
}
