/*
 * Drives the camera settings and info screens under Robolectric against the rig's local server,
 * checking three flows end to end: authorising a QT2 camera's assistant through the share SDK's
 * SHARE_MEDIA.QQ platform, a user removing a camera shared with them from the live page, and the
 * firmware row when nothing newer is offered. Every test gets a fresh CameraRig from setUp, which
 * logs the user in and binds CAM0001, and tearDown stops it once pending answers have arrived.
 * Screens are reached as a user reaches them: open builds each activity from the intent the
 * previous screen started, and nextTap moves the clock on before every guarded tap.
 */
package com.welnetra.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.CameraInfoActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The assistant's QQ authorisation, removing a shared camera and the firmware update rule. */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoMoreTest {

    /**
     * Rebuilt for every test, so each test starts with a logged-in user and fresh server data;
     * tearDown relies on it being set.
     */
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        // start logs in over HTTP and stores token and user_id in ProjectContext.frameManager; the
        // share test reads that token, so nothing may run before this.
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        // stop waits for outstanding answers before stopping the server, so a late reply from this
        // test cannot land in the next test's screens.
        rig.stop();
    }

    /**
     * Live page to settings: watch returns only once the player plays, the navigation bar's right
     * button then starts the settings activity, and open builds it from that intent.
     */
    private CameraSettingsActivity openSettings(CameraBean camera) {
        DeviceInfoActivity live = CameraRig.watch(camera);
        // The fast-click guard drops a tap that comes too soon after the previous one, so the
        // clock is moved on one second first.
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        return open(live, CameraSettingsActivity.class);
    }

    /**
     * Takes the intent screen started most recently, fails unless it targets type, then creates,
     * starts and resumes that activity and gives queued answers 200 ms to arrive.
     * getNextStartedActivity consumes the intent, so each start can be opened only once.
     */
    private static <T extends Activity> T open(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        CameraRig.settle(200);
        return next;
    }

    /**
     * Throws ClassCastException if id is not an EntryView row.
     */
    private static String right(Activity screen, int id) {
        return ((EntryView) screen.findViewById(id)).getRightText();
    }

    /** Installs QQ as a platform app that answers the share SDK's authorisation request. */
    private static void installQq() {
        // Registers two things: the package, so the app counts as installed, and a ResolveInfo, so
        // an intent with action com.umeng.socialize.action.AUTH aimed at that package finds an
        // activity to start.
        String pkg = SHARE_MEDIA.QQ.getAppPackage();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".AuthActivity";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // The entry matches an intent that carries this action and this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.umeng.socialize.action.AUTH").setPackage(pkg), resolve);
    }

    /** A QT2 camera's assistant is authorised with the user's QQ login; the settings page shows it again. */
    @Test
    public void assistantAuthorisedWithQq() {
        // Binds a second camera of type QT2; addCamera returns the id it was given.
        String qt2 = rig.addCamera("CAM0009", "QT2");
        // login_status "0" leaves the assistant unauthorised, which the first assertion on the row
        // checks.
        rig.server.home.setField(qt2, "login_status", "0");
        installQq();
        CameraSettingsActivity settings = openSettings(CameraRig.camera(qt2, "QT2"));
        // The row's text is loaded asynchronously, so the test waits for any text before comparing
        // it with not_auth.
        awaitOnMain(() -> !right(settings, R.id.ev_qq_auth).isEmpty());
        assertEquals(settings.getString(R.string.not_auth), right(settings, R.id.ev_qq_auth));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.ev_qq_auth)));
        // The tap starts an activity for a result, and its intent must be aimed at the
        // SHARE_MEDIA.QQ package.
        Intent auth = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SHARE_MEDIA.QQ.getAppPackage(), auth.getPackage());
        // Replays the platform's reply with an openid and an access token; the assertions then
        // expect the row to read has_auth and the server to hold the openid as qq_openid.
        shadowOf(settings).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("openid", "qq-open-7").putExtra("access_token", "qq-token-7"));
        awaitOnMain(() -> settings.getString(R.string.has_auth).equals(right(settings, R.id.ev_qq_auth)));
        assertEquals("qq-open-7", rig.server.home.fieldOf(qt2, "qq_openid"));

        // A second settings page built from the same intent must read the authorised state from
        // the server, since it shares no fields with the first page.
        CameraSettingsActivity again = Robolectric.buildActivity(CameraSettingsActivity.class, settings.getIntent()).setup().get();
        awaitOnMain(() -> again.getString(R.string.has_auth).equals(right(again, R.id.ev_qq_auth)));
    }

    /** The user a camera is shared with removes it from the live page; the share ends. */
    @Test
    public void sharedCameraRemovedFromTheLivePage() {
        // A second account owns CAM0030; register returns its user id, which the last assertion
        // compares with the camera's owner.
        String owner = rig.server.register("13700000055", "owner123");
        rig.server.home.addDevice(owner, "CAM0030", "Q2P", "Their hall");
        String me = rig.server.userIdOfPhone(CameraRig.PHONE);
        // The owner invites this user with permission "0" through the share API, signed with a
        // token from the owner's own login.
        Map<String, Object> invite = new HashMap<>();
        invite.put("token", token("13700000055", "owner123"));
        invite.put("device_id", "CAM0030");
        invite.put("share_username", CameraRig.PHONE);
        invite.put("permission", "0");
        new NetRequest("Share", "POST", ApiClient.getInstance().deviceShareUrl, invite).execute();
        // This user accepts with the token stored at start; the id is that of the first share the
        // server holds for CAM0030, so exactly one invitation is expected.
        Map<String, Object> accept = new HashMap<>();
        accept.put("token", ProjectContext.frameManager.getString("token"));
        accept.put("id", rig.server.pets.sharesOf("CAM0030").get(0).get("id"));
        accept.put("status", "1");
        new NetRequest("Accept", "POST", ApiClient.getInstance().deviceShareUpdateUrl, accept).execute();
        // The share must exist on the server before the UI removes it; otherwise the final
        // assertFalse would prove nothing.
        assertTrue(rig.server.pets.isSharedWith("CAM0030", me));

        // The bean mirrors a home card for a shared camera; for it the live page's right button
        // raises a confirmation dialog instead of starting settings.
        CameraBean shared = CameraRig.camera("CAM0030", "Q2P");
        shared.setShare("1");
        shared.setPermission("0");   // as the invitation gave it
        DeviceInfoActivity live = CameraRig.watch(shared);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        // Confirming finishes the live page with RESULT_OK; the share is then gone on the server
        // while ownership stays with the other account.
        awaitOnMain(live::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        assertFalse(rig.server.pets.isSharedWith("CAM0030", me));
        assertEquals(owner, rig.server.home.ownerOf("CAM0030"));
    }

    /**
     * Logs another account in over HTTP and returns only its token; zone "86" matches what
     * CameraRig.start sends.
     */
    private static String token(String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", password);
        params.put("zone", "86");
        return MapUtils.getString(new NetRequest("Login", "POST", ApiClient.getInstance().loginUrl, params).execute().getResultMap(), "token");
    }

    /** With nothing newer offered the version row says so and no upgrade starts. */
    @Test
    public void firmwareAlreadyLatestStartsNoUpgrade() {
        // The info row shows this value without its type prefix, so "Q2P_1.0.2" appears as
        // "1.0.2".
        rig.server.home.setField(CAMERA_ID, "current_version", "Q2P_1.0.2");
        CameraSettingsActivity settings = openSettings(CameraRig.camera("Q2P"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_info_lay)));
        CameraInfoActivity info = open(settings, CameraInfoActivity.class);
        awaitOnMain(() -> "1.0.2".equals(right(info, R.id.ev_device_version)));
        // No firmware is offered in this test; pending answers get 300 ms to arrive before the row
        // is tapped, so the toast reflects the server's reply.
        CameraRig.settle(300);
        HomeRig.touch(HomeRig.shownRow(info.findViewById(R.id.ev_device_version)));
        assertEquals(info.getString(R.string.The_latest_version_is_now_available), ShadowToast.getTextOfLatestToast());
        // upgrade_started is still unset, meaning no upgrade request reached the server.
        assertEquals(null, rig.server.home.fieldOf(CAMERA_ID, "upgrade_started"));
    }
}
