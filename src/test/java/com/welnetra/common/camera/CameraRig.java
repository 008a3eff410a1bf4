package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.DeviceInfoActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the camera jobs share: the stand-in server with a logged-in user who holds one camera,
 * the media engine started as the app starts it, and the home card's intent to the live page.
 */
public final class CameraRig {

    public static final String PHONE = "13900000001";
    public static final String CAMERA_ID = "CAM0001";

    public final StandInServer server = new StandInServer();

    /** Starts the server, logs the user in through /api/login and starts the media engine. */
    public CameraRig start() throws Exception {
        server.start(0);
        ApiClient.getInstance().setServer(server.url());
        HomeRig.microphone();
        server.register(PHONE, "secret12");
        Map<String, Object> params = new HashMap<>();
        params.put("username", PHONE);
        params.put("password", "secret12");
        params.put("zone", "86");
        NetEntity login = new NetRequest("Login", "POST", ApiClient.getInstance().loginUrl, params).execute();
        ProjectContext.frameManager.putString("token", MapUtils.getString(login.getResultMap(), "token"));
        ProjectContext.frameManager.putString("user_id", MapUtils.getString(login.getResultMap(), "user_id"));
        server.home.addDevice(MapUtils.getString(login.getResultMap(), "user_id"), CAMERA_ID, "Q2P", "Nursery");
        BaseContext.instance.initMediaSdk();
        forgetLastTap();
        return this;
    }

    /** Lets the answers a test's last step asked for arrive in that test, not in the next one's screens. */
    public void stop() {
        HomeRig.awaitSettled();
        server.stop();
    }

    /** Binds one more camera of type tag to the logged-in user; returns its id. */
    public String addCamera(String deviceId, String typeTag) {
        server.home.addDevice(ProjectContext.frameManager.getString("user_id"), deviceId, typeTag, "Porch");
        return deviceId;
    }

    /** The bean a home card holds for the user's camera of this type tag: online and awake. */
    public static CameraBean camera(String typeTag) {
        return camera(CAMERA_ID, typeTag);
    }

    public static CameraBean camera(String id, String typeTag) {
        CameraBean camera = new CameraBean();
        camera.setCameraId(id);
        camera.setCameraName("Nursery");
        camera.setTypeId(typeTag);
        camera.setOnline("1");
        camera.setIsOpen("0");
        return camera;
    }

    /** The intent HomeFragment.onItemClick starts for a camera card. */
    public static Intent liveIntent(CameraBean camera) {
        Intent intent = new Intent(BaseContext.instance, DeviceInfoActivity.class);
        intent.putExtra("intent_bean", camera);
        return intent;
    }

    /**
     * The display's part: Robolectric draws no hardware layer, so no TextureView ever gets its
     * surface. Hands each video view of the screen a surface as the compositor would.
     */
    public static void showSurfaces(Activity activity) {
        showSurfaces(activity.getWindow().getDecorView());
    }

    private static void showSurfaces(View view) {
        if (view instanceof VideoPlayView && ((VideoPlayView) view).getSurfaceTextureListener() != null) {
            ((VideoPlayView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Opens the live page for camera as the home card does and waits until the player plays. */
    public static DeviceInfoActivity watch(CameraBean camera) {
        DeviceInfoActivity live = org.robolectric.Robolectric.buildActivity(DeviceInfoActivity.class, liveIntent(camera)).setup().get();
        showSurfaces(live);
        awaitOnMain(() -> live.videoPlayer.getIsPlaying());
        return live;
    }

    /**
     * The fast-click guard keeps the last tap time in a static field, which outlives a test in the
     * shared sandbox while the clock starts again; a new test starts as a fresh app would.
     */
    private static void forgetLastTap() throws ReflectiveOperationException {
        java.lang.reflect.Field last = com.norbenia.projectframe.util.AndroidUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Lets the clock pass the app's fast-click guard (AndroidUtils.isFastClick) before the next tap. */
    public static void nextTap() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Idles the paused main looper until done holds; engine and network answer on their own threads. */
    public static void awaitOnMain(BooleanSupplier done) {
        HomeRig.awaitOnMain(done);
    }

    /** Lets queued engine events and answers arrive for ms milliseconds. */
    public static void settle(long ms) {
        HomeRig.settle(ms);
    }
}
