package com.welnetra.common.shop;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A web order page pays through the JS bridge; with no wallet reachable the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayWebOrderTest {

    private HomeRig rig;
    private Application app;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        String seller = rig.server.register("13700000099", "seller123");
        rig.server.shop.addOrder(seller, "M100", "30.00", ShopRoutes.WAIT_PAY);
        rig.loginToHome();
        BrowserActivity page = HomeRig.open(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                .putExtra("intent_string", ApiClient.getInstance().payUrl + "order.html?order_no=M100"));
        WebView web = page.findViewById(R.id.Browser_WV);
        JsInterface js = (JsInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        // No WeChat on the phone: the page is told to install it and nothing is asked of the server.
        js.toPay("M100", "Tea", "WECHAT");
        assertEquals(page.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rig.server.shop.payRequestsOf("M100"));

        // Alipay installed: the server signs the order, Alipay answers unpaid and the page shows the failure.
        install("com.eg.android.AlipayGphone");
        js.getOrderId("M100", "Tea", "mall_alipay_app");
        String fail = page.getString(R.string.pay_fail);
        HomeRig.awaitOnMain(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rig.server.shop.payRequestsOf("M100"));
        assertEquals(ShopRoutes.WAIT_PAY, rig.server.shop.stateOf("M100"));

        // WeChat installed: the pay request is sent to WeChat, which never answers here.
        install("com.tencent.mm");
        js.toPay("M100", "Tea", "WECHAT");
        HomeRig.awaitOnMain(() -> rig.server.shop.payRequestsOf("M100") == 2);
        HomeRig.settle(300);
        assertNotEquals(page.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(ShopRoutes.WAIT_PAY, rig.server.shop.stateOf("M100"));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("0a1b2c3d")}; // an installed app is signed (not with the real key)
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
