package com.welnetra.common.gateway;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.welnetra.common.R;
import com.welnetra.common.adding.AddDeviceRig;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.NotifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the gateway jobs share: the stand-in server with a logged-in user who holds gateway GW1
 * with a three-gang switch, a socket, a curtain, a door sensor and a four-key scene switch, and
 * the intents HomeFragment.onItemClick starts for those cards.
 */
public final class GatewayRig {

    public static final String PHONE = "13900000010";
    public static final String GATEWAY = "GW1";
    public static final String SWITCH = "K3-1";
    public static final String SOCKET = "C1-1";
    public static final String CURTAIN = "CM-1";
    public static final String SENSOR = "MC-1";
    public static final String SCENE_SWITCH = "SK4-1";

    public final StandInServer server = new StandInServer();
    public String userId;

    /** Starts the server, gives the user the gateway and its children, and logs in through /api/login. */
    public GatewayRig start() throws Exception {
        // The fast-click guards keep the last tap time in statics, which outlive a test in the sandbox
        // while the looper clock starts again: forget the earlier test's taps.
        forget(com.norbenia.projectframe.util.AndroidUtils.class, "lastClickTime");
        forget(Class.forName("com.welnetra.common.util.ClickThrottle"), "lastCheckTime");
        server.start(0);
        ApiClient.getInstance().setServer(server.url());
        userId = server.register(PHONE, "secret12");
        server.gateways.addGateway(userId, GATEWAY, "Hall gateway");
        server.gateways.addChild(GATEWAY, SWITCH, "G-K3", "Hall switch");
        server.gateways.addChild(GATEWAY, SOCKET, "G-C1", "Kettle");
        server.gateways.addChild(GATEWAY, CURTAIN, "G-CM", "Curtain");
        server.gateways.addChild(GATEWAY, SENSOR, "G-MC", "Front door");
        server.gateways.addChild(GATEWAY, SCENE_SWITCH, "G-S-K4", "Scene keys");
        Map<String, Object> params = new HashMap<>();
        params.put("username", PHONE);
        params.put("password", "secret12");
        params.put("zone", "86");
        NetEntity login = new NetRequest("Login", "POST", ApiClient.getInstance().loginUrl, params).execute();
        ProjectContext.frameManager.putString("token", MapUtils.getString(login.getResultMap(), "token"));
        ProjectContext.frameManager.putString("user_id", MapUtils.getString(login.getResultMap(), "user_id"));
        return this;
    }

    private static void forget(Class<?> holder, String field) throws Exception {
        java.lang.reflect.Field f = holder.getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    public void stop() {
        server.stop();
    }

    /** The bean of a home card for a device of this type (the gateway, or an appliance). */
    public static CameraBean card(String id, String typeTag, String name) {
        CameraBean bean = new CameraBean();
        bean.setCameraId(id);
        bean.setCameraName(name);
        bean.setTypeId(typeTag);
        bean.setOnline("1");
        return bean;
    }

    /** The intent HomeFragment.onItemClick starts for a gateway child card (wrapper bean + DEVICE_ITEM). */
    public static Intent childIntent(Class<? extends Activity> screen, String childId, String typeTag, String name) {
        DeviceType type = DeviceType.getDeveiceType(typeTag);
        type.setCameraName(name);
        CameraBean gateway = new CameraBean();
        gateway.setCameraId(GATEWAY);
        gateway.setTypeId(DeviceType.GW5.getDeviceTAG());
        gateway.setChildDeviceId(childId);
        gateway.setChildDeviceType(type);
        HashMap<String, String> data = new HashMap<>();
        data.put("device_name", name);
        data.put("device_status", "1");
        Intent intent = new Intent(BaseContext.instance, screen);
        intent.putExtra("intent_bean", gateway);
        intent.putExtra("DEVICE_ITEM", data);
        return intent;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        return c.get();
    }

    /** Taps the item of a NavView that shows word (as a tap: the screen's listener gets the asked state). */
    public static void tapNav(Activity a, int navId, String word) {
        tap(HomeRig.shown(a.findViewById(navId), word));
    }

    public static boolean navChecked(Activity a, int navId, int index) {
        int[] ids = {R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3, R.id.radio_button_4};
        return ((android.widget.CheckBox) a.findViewById(navId).findViewById(ids[index])).isChecked();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of a list, as the screen lays it out. */
    public static View row(RecyclerView list, int i) {
        return HomeRig.rowAt(list, i);
    }

    /** The notify channel home binds after login, subscribed to the user's pushes. */
    public static void bindPushes() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        NotifyService notify = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                notify.onBind(new Intent(app, NotifyService.class)));
        BaseContext.instance.bindNotifyService();
        shadowOf(Looper.getMainLooper()).idle();
        AddDeviceRig.subscribePushes();
    }

    /** Taps view after the app's fast-click guard has passed (it reads the paused looper's clock). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        HomeRig.touch(HomeRig.reach(view));
    }

    /** Shows a wheel as the screen would draw it, so its selection is read from the drawn position. */
    public static void draw(View wheel) {
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 600, 600);
        wheel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    public static int count(RecyclerView list) {
        // The items, not the rows: a list may add a footer row, and shows an empty-state adapter when it has none.
        return list.getAdapter() == null || list.getAdapter() instanceof com.welnetra.common.adapter.EmptyAdapter ? 0 : ((com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter<?>) list.getAdapter()).getItems().size();
    }

    /** Idles the paused main looper until done holds; the server answers on network threads. */
    public static void awaitOnMain(BooleanSupplier done) {
        HomeRig.awaitOnMain(done);
    }

    /** Lets answers that change nothing visible arrive. */
    public static void settle(long ms) {
        HomeRig.settle(ms);
    }

}
