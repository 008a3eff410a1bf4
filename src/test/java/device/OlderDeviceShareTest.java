/*
 * Robolectric tests for sharing a camera between two accounts against the rig's server. Each test
 * starts with the owner logged in, the camera already in the owner's home and a second account
 * registered. A share code or saved invite picture from the owner's share page is taken in by the
 * second account, through the code import page or the scanner's album pick. Both paths lead to the
 * same add-share page, where the share is only stored once Share is tapped. A shared camera is
 * then shown to play on its detail page, and a refused code is shown to let the scanner look
 * again.
 */
package device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.norbenia.projectframe.util.PathUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import device.manager.DeviceManager2;
import device.ui.activity.AddShareDeviceActivity;
import device.ui.activity.DeviceDetailActivity;
import device.ui.activity.ImportShareCodeActivity;
import device.ui.activity.QRCodeScanShareActivity;
import device.ui.activity.WechatShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's share code shares the camera with a second account, which takes it under its own name. */
@RunWith(RobolectricTestRunner.class)
public class OlderDeviceShareTest {

    /**
     * Camera id put in the owner's home in setUp and passed to every screen as the "intent_string"
     * extra.
     */
    private static final String CAMERA = "A3000000000000C3";
    /**
     * Phone number the second account is registered under and later typed on the login screen.
     */
    private static final String FRIEND = "13700000077";
    private HomeRig rig;
    /**
     * Server id of the second account, which the server's share check needs.
     */
    private String friendId;

    @Before
    public void setUp() throws Exception {
        // The rig must be started before any of its server calls below.
        rig = new HomeRig().start();
        // The camera is added before the owner logs in, so the owner's account already holds it
        // when the home loads.
        rig.server.home.addDevice(rig.userId, CAMERA, "A3", "Garden");
        // The password here must match the one loginAsFriend types.
        friendId = rig.server.register(FRIEND, "secret34");
        rig.loginToHome();
    }

    @After
    public void tearDown() {
        // Each test builds a new rig in setUp, so the one started there is stopped here.
        rig.stop();
    }

    @Test
    public void theShareCodeSharesTheCameraWithTheSecondAccount() {
        // The device page's invite button opens the share page for its camera.
        WechatShareActivity share = HomeRig.open(WechatShareActivity.class, new Intent().putExtra("intent_string", CAMERA));
        // The code is filled in asynchronously, so the view is watched until it holds eight
        // characters before it is read.
        TextView codeView = share.findViewById(device.R.id.CodeTv);
        HomeRig.awaitOnMain(() -> codeView.getText().length() == 8);
        String code = codeView.getText().toString();

        // Everything after this is done as the second account.
        loginAsFriend();
        ImportShareCodeActivity importCode = HomeRig.open(ImportShareCodeActivity.class, new Intent());
        DeviceRig.type(importCode, "Share code", code);
        DeviceRig.tap(importCode, "Accept");
        AddShareDeviceActivity add = DeviceRig.next(importCode, AddShareDeviceActivity.class);
        // The name offered by default is built from the owner's phone number followed by a fixed
        // suffix.
        assertEquals(rig.PHONE + "的设备", ((TextView) add.findViewById(device.R.id.macName)).getText().toString());
        // Checked before Share is tapped: importing the code alone must not share the camera.
        assertFalse(rig.server.pets.isSharedWith(CAMERA, friendId));
        ((EditText) add.findViewById(device.R.id.macName)).setText("Mum's garden");
        DeviceRig.tap(add, "Share");
        // The page closes once the share request is done, so waiting for that orders the server
        // check after it.
        HomeRig.awaitOnMain(add::isFinishing);

        assertTrue(rig.server.pets.isSharedWith(CAMERA, friendId));

        // The friend's device list opens the camera as a shared one (DeviceManager2.openDevice) and it plays there.
        BaseContext.instance.initMediaSdk();
        // The device type is set on the shared manager singleton before the detail page opens.
        DeviceManager2.getInstance().setDeviceType(DeviceType.A2);
        // "IS_SHARE" set to "1" and a "SHARE_NAME" open the page as a shared camera rather than an
        // owned one.
        DeviceDetailActivity page = HomeRig.open(DeviceDetailActivity.class, new Intent().putExtra("intent_string", CAMERA)
                .putExtra("IS_SHARE", "1").putExtra("SHARE_NAME", "Garden"));
        CameraRig.showSurfaces(page);
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);
        // Each poll runs the main looper 100 ms forward so delayed player work gets to run before
        // playing is checked.
        HomeRig.awaitOnMain(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return player.getIsPlaying();
        });
        // Playing must not have been followed by the page closing itself.
        assertFalse(page.isFinishing());
    }

    @Test
    public void theSavedInvitePictureSharesTheCameraFromTheAlbum() {
        WechatShareActivity share = HomeRig.open(WechatShareActivity.class, new Intent().putExtra("intent_string", CAMERA));
        TextView codeView = share.findViewById(device.R.id.CodeTv);
        HomeRig.awaitOnMain(() -> codeView.getText().length() == 8);
        // Saving writes the invite picture, named "invite_code.png", into the app's image
        // directory and shows a toast.
        DeviceRig.tap(share, "Save picture");
        assertEquals("图片已经保存", ShadowToast.getTextOfLatestToast());
        File picture = new File(PathUtils.getDirPath("image"), "invite_code.png");
        // A non-zero length shows a picture was written, not just an empty file.
        assertTrue(picture.length() > 0);

        // The friend's share scanner takes the picture from the album.
        loginAsFriend();
        QRCodeScanShareActivity scan = HomeRig.open(QRCodeScanShareActivity.class, new Intent());
        DeviceRig.tap(scan, "From album");
        // The album button starts a chooser, so the real GET_CONTENT request sits inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answering the chooser with the saved file's URI does what the user's pick in the album
        // would.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A picture that decodes to a valid code leads to the same add page as a typed one.
        AddShareDeviceActivity add = DeviceRig.next(scan, AddShareDeviceActivity.class);
        assertEquals(rig.PHONE + "的设备", ((TextView) add.findViewById(device.R.id.macName)).getText().toString());
    }

    /** Rule: a code the server does not know is refused, and the stopped scanner looks again two seconds later. */
    @Test
    public void aRefusedCodeLetsTheScannerLookAgain() throws Exception {
        QRCodeScanShareActivity scan = HomeRig.open(QRCodeScanShareActivity.class, new Intent());
        // The scanner view is a private field, so reflection is used to reach it and its result
        // handler.
        Field view = QRCodeScanShareActivity.class.getDeclaredField("scannerView");
        view.setAccessible(true);
        ZXingScannerView scanner = (ZXingScannerView) view.get(scan);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        // With the handler cleared, the test can tell whether the activity registers itself again.
        handler.set(scanner, null);                    // as the scanner does once it hands over a read
        // The server never issued this code, so the activity gets a refusal back.
        scan.handleResult(new Result("99999999", null, null, BarcodeFormat.QR_CODE));
        // The refusal toast marks the server's answer as handled.
        HomeRig.awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        // The looper is run the two seconds the scanner waits before it looks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity back as result handler means scanning has resumed.
        assertSame(scan, handler.get(scanner));
    }

    /** Logs the second account in on the login screen (its home is left closed). */
    private void loginAsFriend() {
        // A fresh login screen, apart from the rig's own login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(FRIEND);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret34");
        // Tapped through its shown row, as a user would.
        HomeRig.tap(HomeRig.shownRow(login.findViewById(R.id.btn_login)));
        // A started activity shows that login succeeded.
        HomeRig.awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The started home is taken off the queue without being opened, so it stays closed.
        shadowOf(login).getNextStartedActivity();
    }
}
