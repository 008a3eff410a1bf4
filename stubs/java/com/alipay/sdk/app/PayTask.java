// Stand-in for the Alipay SDK (com.alipay.sdk): no wallet or Alipay server is reachable here, so
// every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Pays an order string; the answer is never "9000" (paid). */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like the real call. An empty order or one without biz_content fails with 4000
     * (order error); a well-formed order ends with 6002 (network error), as Alipay cannot be reached.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.trim().isEmpty() || !orderInfo.contains("biz_content")) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败: invalid order info");
        } else {
            result.put("resultStatus", "6002");
            result.put("memo", "网络连接出错: Alipay is not reachable");
        }
        result.put("result", "");
        return result;
    }
}
