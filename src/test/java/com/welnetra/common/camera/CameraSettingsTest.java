/*
 * End-to-end tests of the camera settings area, each starting from the live page of a bound camera
 * and checking what the screens show and what the rig's server recorded. They cover device info
 * and rename, unbinding, detection alerts, TF card formatting, picture orientation and the
 * indicator light, firmware upgrade, the cloud storage purchase page and a QT2 camera's voice
 * messages. Server fields are seeded before a screen opens because the screens load them as they
 * start. Results between activities are delivered by hand with receiveResult, and long device work
 * is followed by loops that advance the main looper clock until a wall-time deadline.
 */
package com.welnetra.common.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.ui.activity.AddVoiceMessageActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.VoiceMessageActivity;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.fragment.HomeFragment;
import com.welnetra.common.ui.activity.CameraInfoActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DetectionNotifyActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceUpdateNameActivity;
import com.welnetra.common.ui.activity.FrameIndicateActivity;
import com.welnetra.common.ui.activity.TFInfoActivity;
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

import stubs.server.ShopRoutes;

import java.time.Duration;
import java.util.Arrays;

import static com.welnetra.common.camera.CameraRig.CAMERA_ID;
import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera settings, opened from the live page's settings button as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Rebuilt for every test so the server data seeded by one test never reaches another.
     */
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The live page's settings button, and the settings page it starts. */
    private CameraSettingsActivity openSettings() {
        // The default camera is CAM0001 with type tag Q2P, as the rig binds it.
        return openSettings(CameraRig.camera("Q2P"));
    }

    private CameraSettingsActivity openSettings(CameraBean camera) {
        DeviceInfoActivity live = CameraRig.watch(camera);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.NavBar_RightFirst)));
        return open(live, CameraSettingsActivity.class);
    }

    /** Starts the activity from screen's last started intent, which must be for type. */
    private static <T extends Activity> T open(Activity screen, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be opened once;
        // the 200 ms settle lets its first answers arrive.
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

    /** The device info page shows what the camera reports; a rename reaches the server. */
    @Test
    public void infoShowsTheCameraAndRenameReachesTheServer() {
        // Seeded before the settings page opens, because the info page loads these fields when it
        // starts.
        rig.server.home.setField(CAMERA_ID, "device_model", "Q2P-A1");
        rig.server.home.setField(CAMERA_ID, "ip_address", "192.168.1.23");
        CameraSettingsActivity settings = openSettings();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_info_lay)));
        CameraInfoActivity info = open(settings, CameraInfoActivity.class);
        // Waits on the model because it loads asynchronously; once it shows, IP and IMEI rows are
        // filled too, the IMEI row holding the camera id.
        awaitOnMain(() -> "Q2P-A1".equals(right(info, R.id.DeviceInfo_DeviceType)));
        assertEquals("192.168.1.23", right(info, R.id.DeviceInfo_DeviceIP));
        assertEquals(CAMERA_ID, right(info, R.id.DeviceInfo_DeviceIMEI));

        nextTap();
        HomeRig.touch(HomeRig.shownRow(info.findViewById(R.id.ev_camera_edit)));
        DeviceUpdateNameActivity rename = open(info, DeviceUpdateNameActivity.class);
        ((EditText) rename.findViewById(R.id.DeviceUpdateName_Name)).setText("Garden");
        nextTap();
        HomeRig.touch(HomeRig.shownRow(rename.findViewById(R.id.DeviceUpdateName_Sure)));
        awaitOnMain(rename::isFinishing);
        assertEquals("Garden", rig.server.home.nameOf(CAMERA_ID));
        // The info page started the rename page for a result; answering that pending request with
        // the rename page's intent updates the row without a reload.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(rename).getResultIntent());
        assertEquals("Garden", right(info, R.id.ev_camera_edit));
    }

    /** Deleting the camera from its info page unbinds it; the home grid no longer shows it. */
    @Test
    public void deleteUnbindsAndHomeNoLongerShowsIt() {
        // A second camera named "Porch" stays bound, so after the deletion the home grid holds
        // exactly one card to compare.
        rig.addCamera("CAM0007", "Q2P");
        CameraSettingsActivity settings = openSettings();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_info_lay)));
        CameraInfoActivity info = open(settings, CameraInfoActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(info.findViewById(R.id.tv_delete_devices)));
        // btn_true confirms the deletion; a null owner on the server means the camera is unbound.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.btn_true)));
        awaitOnMain(info::isFinishing);
        assertNull(rig.server.home.ownerOf(CAMERA_ID));

        // Grants the permissions and provides the service binding the home screen asks for as it
        // starts; the service is created directly and its binder registered for bindService.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        NotifyService notify = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
                notify.onBind(new Intent(app, NotifyService.class)));
        // After deleting, the info page starts the home activity; its grid is the fragment tagged
        // "HomeFragment".
        HomeActivity home = open(info, HomeActivity.class);
        HomeFragment grid = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        awaitOnMain(() -> HomeRig.rowTexts(grid.getView().findViewById(R.id.recycle_view), R.id.tv_device_name).contains("Porch"));
        // Only "Porch" is left; the deleted camera's "Nursery" card no longer appears.
        assertEquals(Arrays.asList("Porch"), HomeRig.rowTexts(grid.getView().findViewById(R.id.recycle_view), R.id.tv_device_name));
    }

    /** Detection alerts show the camera's switches; turning motion push on and detection off reach it. */
    @Test
    public void detectionAlertsSwitchOnTheCamera() {
        // Detection starts on at the server, so its switch is expected open once loaded, while
        // push starts off.
        rig.server.home.setField(CAMERA_ID, "move_check_switch", "1");
        CameraSettingsActivity settings = openSettings();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.tv_detection_notify)));
        DetectionNotifyActivity alerts = open(settings, DetectionNotifyActivity.class);
        EntryView detection = alerts.findViewById(R.id.ev_move_detection);
        EntryView push = alerts.findViewById(R.id.ev_move_notify);
        awaitOnMain(detection::isSwitchOpen);

        nextTap();
        // Turning push on must reach the server as move_push "1".
        HomeRig.touch(HomeRig.shownRow(push));
        awaitOnMain(push::isSwitchOpen);
        assertEquals("1", rig.server.home.fieldOf(CAMERA_ID, "move_push"));

        nextTap();
        // Turning detection off also turns push off, both on screen and on the server.
        HomeRig.touch(HomeRig.shownRow(detection));
        awaitOnMain(() -> !detection.isSwitchOpen() && !push.isSwitchOpen());
        assertEquals("0", String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "move_check_switch")));
        assertEquals("0", rig.server.home.fieldOf(CAMERA_ID, "move_push"));
    }

    /** The settings page shows the camera's TF card; the card page formats it. */
    @Test
    public void tfCardShownAndFormatted() {
        CameraSettingsActivity settings = openSettings();
        // After the settle, the size shown must end in "G".
        CameraRig.settle(3000);   // the card answers over the P2P link
        awaitOnMain(() -> right(settings, R.id.camera_settings_sdacard_lay).endsWith("G"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_sdacard_lay)));
        TFInfoActivity card = open(settings, TFInfoActivity.class);
        // The card page shows the same size without the suffix: a settings row of "29G" needs
        // tf_size "29".
        assertEquals(right(settings, R.id.camera_settings_sdacard_lay), text(card, R.id.tf_size) + "G");
        // Recorded space must be non-zero before formatting, so a later "0" can only come from the
        // format.
        assertNotEquals("0", text(card, R.id.tf_record_size));

        nextTap();
        HomeRig.touch(HomeRig.shownRow(card.findViewById(R.id.NavBar_RightFirst)));
        // The confirm button starts the format, which the server marks by setting format_started.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.home.fieldOf(CAMERA_ID, "format_started") != null);
        // The page polls the format status every second of the clock.
        long deadline = System.currentTimeMillis() + 10_000;
        // Advances the main clock one second per pass, matching the page's poll, with 100 ms for
        // the answer to arrive.
        while (!"0".equals(text(card, R.id.tf_record_size)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CameraRig.settle(100);
        }
        assertEquals("0", text(card, R.id.tf_record_size));
    }

    /**
     * Converts the shown text to a String so it compares equal to string literals.
     */
    private static String text(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /** The picture page shows the camera's orientation; the indicator switch reaches the camera. */
    @Test
    public void frameDirectionShownAndIndicatorSwitched() {
        // The page is expected to show video_direction "3" as the face_down label; light_switch
        // "0" starts the indicator off.
        rig.server.home.setField(CAMERA_ID, "video_direction", "3");
        rig.server.home.setField(CAMERA_ID, "light_switch", "0");
        CameraSettingsActivity settings = openSettings();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_rotate_lay)));
        FrameIndicateActivity frame = open(settings, FrameIndicateActivity.class);
        awaitOnMain(() -> frame.getString(R.string.face_down).equals(right(frame, R.id.ev_frame_turn)));

        EntryView indicator = frame.findViewById(R.id.ev_indicate);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(indicator));
        // The server must hold light_switch "1" first; the switch then shows as open.
        awaitOnMain(() -> "1".equals(String.valueOf(rig.server.home.fieldOf(CAMERA_ID, "light_switch"))));
        awaitOnMain(indicator::isSwitchOpen);
    }

    /** The info page offers the server's newer firmware; the upgrade runs until the camera reports it. */
    @Test
    public void firmwareUpgradeInstallsTheOfferedVersion() {
        // The camera reports 1.0.2 while the server offers 1.0.3, so tapping the version row
        // offers an upgrade.
        rig.server.home.setField(CAMERA_ID, "current_version", "Q2P_1.0.2");
        rig.server.settings.offerFirmware(CAMERA_ID, "Q2P_1.0.3", "Night vision fixes");
        CameraSettingsActivity settings = openSettings();
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_info_lay)));
        CameraInfoActivity info = open(settings, CameraInfoActivity.class);
        awaitOnMain(() -> "1.0.2".equals(right(info, R.id.ev_device_version)));

        HomeRig.touch(HomeRig.shownRow(info.findViewById(R.id.ev_device_version)));
        // tv_update_ok in the offer dialog starts the upgrade.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ok)));
        // Advances the clock a second at a time until the row shows "1.0.3" or ten seconds of wall
        // time pass; the server then holds the full "Q2P_1.0.3".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!"1.0.3".equals(right(info, R.id.ev_device_version)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CameraRig.settle(50);
        }
        assertEquals("1.0.3", right(info, R.id.ev_device_version));
        assertEquals("Q2P_1.0.3", rig.server.home.fieldOf(CAMERA_ID, "current_version"));
    }

    /** The cloud row opens the buy page for this camera; paying the page's order with Alipay leaves it unpaid. */
    @Test
    public void cloudStorageOrderStaysUnpaid() {
        CameraSettingsActivity settings = openSettings();
        // With no plan, the row shows camera_setting_cloud_tips with camera_setting_cloud_4 filled
        // into both places.
        String none = settings.getString(R.string.camera_setting_cloud_4);
        awaitOnMain(() -> settings.getString(R.string.camera_setting_cloud_tips, none, none)
                .equals(right(settings, R.id.camera_settings_cloud_lay)));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.camera_settings_cloud_lay)));
        BrowserActivity page = open(settings, BrowserActivity.class);
        // The buy page receives the purchase page URL and this camera's id as extras.
        assertEquals(ApiClient.getInstance().buyPayHtmlUrl, page.getIntent().getStringExtra("intent_string"));
        assertEquals(CAMERA_ID, page.getIntent().getStringExtra("intent_device_Id"));

        // The page's part: it places the cloud order on the server and hands it to the bridge.
        String seller = rig.server.register("13700000098", "cloud123");
        // Order C200 for 99.00 waits for payment and belongs to another registered account.
        rig.server.shop.addOrder(seller, "C200", "99.00", ShopRoutes.WAIT_PAY);
        // Installs the payment app's package with one signature, so the payment call finds the app
        // present.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.signatures = new Signature[]{new Signature("0a1b2c3d")};
        shadowOf(page.getPackageManager()).installPackage(alipay);
        // Takes the object the page registered as "JSInterface" and calls toPay directly, as the
        // page's script would.
        JsInterface js = (JsInterface) shadowOf((WebView) page.findViewById(R.id.Browser_WV)).getJavascriptInterface("JSInterface");
        js.toPay("C200", "Cloud storage", "ALI");
        // Expects the pay_fail toast, exactly one pay request on the server, the order still
        // waiting for payment and the page still open.
        awaitOnMain(() -> page.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rig.server.shop.payRequestsOf("C200"));
        assertEquals(ShopRoutes.WAIT_PAY, rig.server.shop.stateOf("C200"));
        assertFalse(page.isFinishing());
    }

    /** A text message added for a QT2 camera is kept by the server and listed on return. */
    @Test
    public void voiceMessageAddedAndListed() {
        // Voice messages are tested on a QT2 camera, bound in addition to CAM0001.
        String qt2 = rig.addCamera("CAM0009", "QT2");
        CameraSettingsActivity settings = openSettings(CameraRig.camera(qt2, "QT2"));
        nextTap();
        HomeRig.touch(HomeRig.shownRow(settings.findViewById(R.id.rl_voice_message)));
        VoiceMessageActivity list = open(settings, VoiceMessageActivity.class);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(list.findViewById(R.id.NavBar_RightFirst)));
        // The add button shows a popup whose tv_text entry chooses a text message.
        PopupWindow way = shadowOf(list.getApplication()).getLatestPopupWindow();
        HomeRig.touch(HomeRig.shownRow(way.getContentView().findViewById(R.id.tv_text)));
        AddVoiceMessageActivity add = open(list, AddVoiceMessageActivity.class);
        ((EntryView) add.findViewById(R.id.ev_title)).setEditText("Wake up");
        ((EditText) add.findViewById(R.id.et_content)).setText("Time for school");
        ((CheckBox) add.findViewById(R.id.cb_monday)).setChecked(true);
        nextTap();
        // The trigger time comes from the picker dialog's done button.
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.ev_trigger_time)));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done)));
        nextTap();
        // Saving through NavBar_RightText finishes the page; the server must then hold exactly one
        // title, "Wake up".
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(add::isFinishing);
        assertEquals(Arrays.asList("Wake up"), rig.server.settings.messageTitles(qt2));

        // A new list built from the same intent reads the messages back from the server.
        VoiceMessageActivity again = Robolectric.buildActivity(VoiceMessageActivity.class, list.getIntent()).setup().get();
        awaitOnMain(() -> HomeRig.rowTexts(again.findViewById(R.id.recycle_list), R.id.voice_content).contains("Wake up"));
        // a new message plays every day (all its days are ticked)
        assertEquals(Arrays.asList(again.getString(R.string.every_day)), HomeRig.rowTexts(again.findViewById(R.id.recycle_list), R.id.voice_date));

        // its switch turns it off, and the server keeps that (a refusal turns the switch back on)
        Switch onOff = HomeRig.rowAt(HomeRig.list(again.findViewById(R.id.recycle_list)), 0).findViewById(R.id.switch_open);
        nextTap();
        HomeRig.touch(HomeRig.shownRow(onOff));
        // Waits for all pending answers rather than for a condition, because the expected state is
        // the one right after the tap.
        HomeRig.awaitSettled();
        assertFalse(onOff.isChecked());

        // an edit of the message keeps it off
        nextTap();
        HomeRig.touch(HomeRig.shownRow(HomeRig.rowAt(HomeRig.list(again.findViewById(R.id.recycle_list)), 0).findViewById(R.id.voiceLayout)));
        // Tapping the row's voiceLayout opens the add page in edit mode for that message.
        AddVoiceMessageActivity edit = open(again, AddVoiceMessageActivity.class);
        ((EntryView) edit.findViewById(R.id.ev_title)).setEditText("Bedtime");
        nextTap();
        HomeRig.touch(HomeRig.shownRow(edit.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(edit::isFinishing);
        // The rebuilt list must show the new title with the switch still off.
        VoiceMessageActivity reopened = Robolectric.buildActivity(VoiceMessageActivity.class, list.getIntent()).setup().get();
        awaitOnMain(() -> HomeRig.rowTexts(reopened.findViewById(R.id.recycle_list), R.id.voice_content).contains("Bedtime"));
        Switch kept = HomeRig.rowAt(HomeRig.list(reopened.findViewById(R.id.recycle_list)), 0).findViewById(R.id.switch_open);
        assertFalse(kept.isChecked());
    }
}
