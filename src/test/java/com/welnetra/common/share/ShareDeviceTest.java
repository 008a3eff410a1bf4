/*
 * Drives camera sharing end to end under Robolectric against the stub server that HomeRig starts:
 * the owner shares from the family list, by phone or by a scanned QR card, or the test posts the
 * share through ApiClient directly. The friend's side is then checked by logging in as her,
 * handing the invitation push stored on the server to JPushReceive, and answering the dialog it
 * shows. Each test gets a fresh rig with the porch camera and the registered friend, and stops it
 * in tearDown. The results are read back from the share records on rig.server.pets: permission,
 * status and share_uid. Where the owner sends the share, the test waits for its callback before
 * logging in as the friend, so the invitation exists before her home loads.
 */
package com.welnetra.common.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.broadcast.JPushReceive;
import com.welnetra.common.camera.CameraRig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddFamilyActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.MyQrCodeActivity;
import com.welnetra.common.ui.activity.FamilyListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.UsePermissionActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a camera: share by phone or QR code and change a member's permission; the invited user answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {

    /**
     * Phone number of the invited user. setUp registers it, and it serves both as the share target
     * and as the login name in loginAs.
     */
    private static final String FRIEND = "13700000005";
    /**
     * Device id of the owner's camera, which setUp adds as model "Q2P" named "Porch camera"; that
     * name is the text the tests look for in dialogs and in the friend's device list.
     */
    private static final String CAMERA = "CAM1";

    /**
     * Built and started fresh for every test, so server records and pushes never carry over
     * between tests.
     */
    private HomeRig rig;
    /**
     * Id the stub server returned when registering the friend; it is compared as an Integer with
     * share_uid and passed as a String to the server's lookups.
     */
    private String friendId;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // The device and the friend are put on the server before any screen logs in, so the
        // owner's first device load already includes the camera.
        rig.server.home.addDevice(rig.userId, CAMERA, "Q2P", "Porch camera");
        friendId = rig.server.register(FRIEND, "secret34");
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the stub server is stopped.
        rig.stop();
    }

    @Test
    public void shareByPhoneWithManagePermission() {
        rig.loginToHome();
        Intent fromSettings = new Intent(BaseContext.instance, FamilyListActivity.class);
        // The family list reads which device it manages from this extra; CameraRig.camera builds
        // it from id and model.
        fromSettings.putExtra("intent_string", CameraRig.camera(CAMERA, "Q2P"));
        // The controller is kept, not just the activity, so the screen can be paused and resumed
        // later to make it load its members again.
        org.robolectric.android.controller.ActivityController<FamilyListActivity> familyScreen =
                Robolectric.buildActivity(FamilyListActivity.class, fromSettings).setup();
        FamilyListActivity family = familyScreen.get();

        HomeRig.touch(HomeRig.shownRow(family.findViewById(R.id.ev_user_id)));
        AddFamilyActivity add = open(AddFamilyActivity.class, shadowOf(family).getNextStartedActivity());
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.ev_use_permission)));
        Intent toPermission = shadowOf(add).getNextStartedActivity();
        UsePermissionActivity permission = open(UsePermissionActivity.class, toPermission);
        HomeRig.touch(HomeRig.shownRow(permission.findViewById(R.id.manage_devices)));
        HomeRig.touch(HomeRig.shownRow(permission.findViewById(R.id.NavBar_LeftFirst)));
        assertTrue(permission.isFinishing());
        // The two activities were opened separately, so the permission screen's result is handed
        // to the add screen by hand, just as the framework would on return.
        shadowOf(add).receiveResult(toPermission, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        // The chosen permission shows as the row's right text, which is what the add screen will
        // submit.
        assertEquals(add.getString(R.string.manage_devices), ((EntryView) add.findViewById(R.id.ev_use_permission)).getRightText());

        ((EditText) add.findViewById(R.id.ev_user_name).findViewById(R.id.et_input)).setText(FRIEND);
        ((EditText) add.findViewById(R.id.ev_user_nick).findViewById(R.id.et_input)).setText("Grandma");
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.add_family_btn)));
        // The add screen finishes only once the share request has been answered, so the server
        // records can be read after this.
        awaitOnMain(add::isFinishing);
        List<Map<String, Object>> shares = rig.server.pets.sharesOf(CAMERA);
        assertEquals(1, shares.size());
        assertEquals(Integer.valueOf(friendId), shares.get(0).get("share_uid"));
        // Permission "1" is the manage choice made above, and status "0" means the friend has not
        // answered yet.
        assertEquals("1", shares.get(0).get("permission"));
        assertEquals("0", shares.get(0).get("status"));            // asked, not yet answered

        // Pausing and resuming makes the family list fetch its members again. Comparing with a
        // one-element list proves Grandma is the only member shown.
        familyScreen.pause().resume();
        awaitOnMain(() -> List.of("Grandma").equals(HomeRig.rowTexts(family.findViewById(R.id.recycleView), R.id.item_family_name)));
    }

    @Test
    public void acceptedInvitationShowsTheDeviceInTheFriendsHome() {
        rig.loginToHome();
        boolean[] sent = new boolean[1];
        // Sends the share through ApiClient without the screens. The one-element array lets the
        // callback set a flag the wait can read, since a lambda may only capture effectively final
        // locals.
        ApiClient.getInstance().shareDeviceName("test", CAMERA, FRIEND, "", 0, entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);

        HomeActivity home = loginAs(FRIEND, "secret34");
        // Gives the friend's home time to load its devices and settle before the push arrives.
        HomeRig.settle(1000);
        List<String> pushes = rig.server.pets.invitationPushesFor(friendId);
        // Exactly one invitation push is queued for the friend, so the one handed over is this
        // share's.
        assertEquals(1, pushes.size());
        receivePush(home, pushes.get(0));

        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) invite.findViewById(R.id.MessageDialog_Content)).getText().toString().contains("Porch camera"));
        // The right button accepts: the share's status turns "1" and the camera joins the friend's
        // device list.
        HomeRig.touch(HomeRig.shownRow(invite.findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> "1".equals(rig.server.pets.sharesOf(CAMERA).get(0).get("status")));
        awaitOnMain(() -> HomeRig.rowTexts(home.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("Porch camera"));
    }

    @Test
    public void declinedInvitationIsMarkedAndTheDeviceStaysOut() {
        rig.loginToHome();
        boolean[] sent = new boolean[1];
        ApiClient.getInstance().shareDeviceName("test", CAMERA, FRIEND, "", 0, entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);

        HomeActivity home = loginAs(FRIEND, "secret34");
        HomeRig.settle(1000);
        receivePush(home, rig.server.pets.invitationPushesFor(friendId).get(0));

        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        // The left button declines. The dialog closes at once, while the status change to "2"
        // arrives asynchronously and is awaited.
        HomeRig.touch(HomeRig.shownRow(invite.findViewById(R.id.MessageDialog_LeftBtn)));
        assertTrue(!invite.isShowing());
        awaitOnMain(() -> "2".equals(rig.server.pets.sharesOf(CAMERA).get(0).get("status")));
        // After a decline, the server no longer holds an invitation push for the friend and does
        // not count the camera as shared with her.
        assertTrue(rig.server.pets.invitationPushesFor(friendId).isEmpty());
        assertTrue(!rig.server.pets.isSharedWith(CAMERA, friendId));

        // A second login builds a new home that reads the server's list, so the device's absence
        // is not just left over from the dialog.
        HomeActivity again = loginAs(FRIEND, "secret34");
        HomeRig.settle(1000);
        assertTrue(!HomeRig.rowTexts(again.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("Porch camera"));
    }

    @Test
    public void shareByScanningTheFriendsQrCode() throws Exception {
        // The friend shows her QR card (Me tab -> iv_qrcode); the owner's camera reads it.
        loginAs(FRIEND, "secret34");
        MyQrCodeActivity card = open(MyQrCodeActivity.class, new Intent(BaseContext.instance, MyQrCodeActivity.class));
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // One ARGB int per pixel; the stride passed to getPixels equals the width, so rows are
        // packed back to back, which RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white for the reader; decode throws
        // if no QR code is found, which fails the test.
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));

        // The card is read first under the friend's login, then the owner logs in so the share is
        // sent as the owner.
        rig.loginToHome();
        Intent fromSettings = new Intent(BaseContext.instance, FamilyListActivity.class);
        fromSettings.putExtra("intent_string", CameraRig.camera(CAMERA, "Q2P"));
        FamilyListActivity family = open(FamilyListActivity.class, fromSettings);
        HomeRig.touch(HomeRig.shownRow(family.findViewById(R.id.ev_qrcode)));
        DeviceScanCodeActivity scan = open(DeviceScanCodeActivity.class, shadowOf(family).getNextStartedActivity());
        // Lets the scan screen finish starting up before the result is injected.
        HomeRig.awaitSettled();
        scan.handleResult(read);
        // Runs the main-thread work that handleResult posted, so the confirmation dialog is
        // showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the friend's phone number, which shows the card decoded to her
        // account.
        assertTrue(((TextView) confirm.findViewById(R.id.MessageDialog_Content)).getText().toString().contains(FRIEND));
        HomeRig.touch(HomeRig.shownRow(confirm.findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(scan::isFinishing);
        List<Map<String, Object>> shares = rig.server.pets.sharesOf(CAMERA);
        assertEquals(1, shares.size());
        assertEquals(Integer.valueOf(friendId), shares.get(0).get("share_uid"));
        assertEquals("0", shares.get(0).get("permission"));       // the scan shares view-only
        assertEquals(1, rig.server.pets.invitationPushesFor(friendId).size());
    }

    @Test
    public void aScannedCodeThatIsNoUserCardSharesNothing() {
        rig.loginToHome();
        // These extras mark the scan as a share for the camera, so the scanner can be opened
        // directly without the family list.
        Intent toScan = new Intent(BaseContext.instance, DeviceScanCodeActivity.class)
                .putExtra("intent_string", "SHARE").putExtra("intent_device_Id", CAMERA);
        DeviceScanCodeActivity scan = open(DeviceScanCodeActivity.class, toScan);
        // The text is not a user card, so the scanner shows scan_error_tips and finishes without
        // sending anything.
        scan.handleResult(new Result("CAMQ2P0000000002", null, null, BarcodeFormat.QR_CODE));   // a device sticker
        assertEquals(scan.getString(R.string.scan_error_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // Waits a little so that any stray share request would have reached the server before the
        // empty check.
        HomeRig.settle(300);
        assertTrue(rig.server.pets.sharesOf(CAMERA).isEmpty());
    }

    @Test
    public void aMembersPermissionIsChangedFromTheFamilyList() {
        // A second device of the owner, used only by this test, so its share list starts empty.
        rig.server.home.addDevice(rig.userId, "PET0002", "OD", "Kitchen feeder");
        rig.loginToHome();
        boolean[] sent = new boolean[1];
        // The share is sent with nickname "Grandma" and 0; tapViewOnlyGrandma checks that the
        // family list shows it as view-only.
        ApiClient.getInstance().shareDeviceName("test", "PET0002", FRIEND, "Grandma", 0, entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);

        Intent fromSettings = new Intent(BaseContext.instance, FamilyListActivity.class);
        fromSettings.putExtra("intent_string", CameraRig.camera("PET0002", "OD"));
        org.robolectric.android.controller.ActivityController<FamilyListActivity> familyScreen =
                Robolectric.buildActivity(FamilyListActivity.class, fromSettings).setup();
        FamilyListActivity family = familyScreen.get();
        Intent toPermission = tapViewOnlyGrandma(family);
        // The permission screen is told which member it edits through the share_uid int extra; -1
        // is only the missing-extra default.
        assertEquals(Integer.parseInt(friendId), toPermission.getIntExtra("share_uid", -1));
        UsePermissionActivity permission = open(UsePermissionActivity.class, toPermission);
        // Unlike the add flow, choosing a permission for an existing member sends the change and
        // closes the screen by itself, so finishing means the server has the new permission.
        HomeRig.touch(HomeRig.shownRow(permission.findViewById(R.id.manage_devices)));
        awaitOnMain(permission::isFinishing);
        assertEquals("1", rig.server.pets.sharesOf("PET0002").get(0).get("permission"));

        familyScreen.pause().resume();
        // contentEquals compares the row text as a CharSequence, so a styled or non-String text
        // still matches.
        awaitOnMain(() -> family.getString(R.string.manage_devices).contentEquals(((TextView) HomeRig.row(
                family.findViewById(R.id.recycleView), R.id.item_family_name, "Grandma").findViewById(R.id.tv_permission)).getText()));
    }

    @Test
    public void aMemberWithNoPermissionOpensTheScreenAsViewOnly() {
        // An invitation sent without a permission: the server keeps it empty and lists it so.
        rig.server.home.addDevice(rig.userId, "QT20001", "QT2", "Hall camera");
        rig.loginToHome();
        inviteWithNoPermission("QT20001", "Grandma");
        // The server stored the missing permission as an empty string, not as "0".
        assertEquals("", rig.server.pets.sharesOf("QT20001").get(0).get("permission"));

        Intent fromSettings = new Intent(BaseContext.instance, FamilyListActivity.class);
        fromSettings.putExtra("intent_string", CameraRig.camera("QT20001", "QT2"));
        FamilyListActivity family = open(FamilyListActivity.class, fromSettings);
        Intent toPermission = tapViewOnlyGrandma(family);
        assertEquals(UsePermissionActivity.class.getName(), toPermission.getComponent().getClassName());
        assertEquals(Integer.parseInt(friendId), toPermission.getIntExtra("share_uid", -1));
        assertTrue(toPermission.getBooleanExtra("USE_PERMISSION_INDEX", false));
    }

    @Test
    public void aCameraSharedWithNoPermissionOpensItsLivePageForTheFriend() {
        // An invitation sent without a permission: the server keeps it empty and lists it so.
        rig.loginToHome();
        // A null nickname leaves the share_nickname key out of the request body entirely.
        inviteWithNoPermission(CAMERA, null);

        HomeActivity home = loginAs(FRIEND, "secret34");
        HomeRig.settle(1000);
        receivePush(home, rig.server.pets.invitationPushesFor(friendId).get(0));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> HomeRig.rowTexts(home.findViewById(R.id.recycle_view), R.id.tv_device_name).contains("Porch camera"));
        // Accepting did not fill in a permission; it stays empty on the server.
        assertEquals("", rig.server.pets.permissionOf(CAMERA, friendId));

        HomeRig.tapText(HomeRig.row(home.findViewById(R.id.recycle_view), R.id.tv_device_name, "Porch camera"), "Porch camera");
        DeviceInfoActivity live = open(DeviceInfoActivity.class, shadowOf(home).getNextStartedActivity());
        // The live page does not close at once for a friend whose permission is empty.
        assertTrue(!live.isFinishing());
    }

    /** Waits for Grandma's row on the family screen, sees that she may only look, and taps it: the screen that opens. */
    private static Intent tapViewOnlyGrandma(FamilyListActivity family) {
        // The row is awaited first, because the member list arrives asynchronously after the
        // screen opens.
        awaitOnMain(() -> HomeRig.rowTexts(family.findViewById(R.id.recycleView), R.id.item_family_name).contains("Grandma"));
        HomeRig.awaitSettled();
        View member = HomeRig.row(family.findViewById(R.id.recycleView), R.id.item_family_name, "Grandma");
        // Fails early if the member is not listed as view-only, since the callers rely on that
        // state.
        assertEquals(family.getString(R.string.only_see), ((TextView) member.findViewById(R.id.tv_permission)).getText().toString());
        HomeRig.touch(HomeRig.shown(member, "Grandma"));
        // Returns the intent without starting it, so the caller can check its extras or open it.
        return shadowOf(family).getNextStartedActivity();
    }

    /** Posts the friend an invitation to device straight to the share url, with no permission in it (and nickname, unless null); waits for the answer. */
    private static void inviteWithNoPermission(String device, String nickname) {
        // Posts the map itself instead of going through shareDeviceName, so the request body has
        // no permission key.
        Map<String, Object> invite = new java.util.HashMap<>();
        invite.put("device_id", device);
        invite.put("share_username", FRIEND);
        if (nickname != null) {
            invite.put("share_nickname", nickname);
        }
        boolean[] sent = new boolean[1];
        // The callback only sets the flag; the wait below holds the test until the server has
        // answered.
        ApiClient.getInstance().sendPost("test", ApiClient.getInstance().deviceShareUrl, invite, entity -> sent[0] = true);
        awaitOnMain(() -> sent[0]);
    }

    /** Hands home the push (its extra, as the server sent it) as JPush delivers it on the phone, and lets the main thread show what it opens. */
    private static void receivePush(HomeActivity home, String extra) {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_EXTRA, extra);
        push.putExtras(extras);
        // Calls the receiver directly with the home screen as its context, in place of the
        // platform delivering the broadcast.
        new JPushReceive().onReceive(home, push);
        // Runs the main-thread work the receiver posted, such as showing the invitation dialog,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs phone in on the login screen, as the friend does on her phone, and opens home. */
    private static HomeActivity loginAs(String phone, String password) {
        // A new login screen each call, so the test can log in as the friend after the owner or
        // log the friend in twice.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        HomeRig.touch(HomeRig.shownRow(login.findViewById(R.id.btn_login)));
        // peek leaves the started intent in the queue, so the next line can still take it with
        // getNextStartedActivity.
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(HomeActivity.class, shadowOf(login).getNextStartedActivity());
    }
}
