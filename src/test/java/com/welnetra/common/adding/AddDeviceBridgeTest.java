/*
 * Drives a logged-in browser screen through the object its web view exposes as JSInterface, and
 * checks which screen each call starts and with what extras. Both tests use a HomeRig that setUp
 * starts and logs in and tearDown stops; its server supplies every page URL. Each bridge call is
 * followed by reading the next intent the browser started, so calls and reads must alternate in
 * order. startedForResult finds for-result starts by action, and writeJpeg supplies the picture
 * file that a camera or gallery result points to.
 */
package com.welnetra.common.adding;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.base.JsInterface;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a guide page asks of the app through window.JSInterface opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceBridgeTest {

    /**
     * A new rig is made for each test; the tests read its server address and the logged-in user's
     * id.
     */
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        // The rig is started before it logs in, and setUp must finish both before any test reads
        // rig.userId or rig.server.url().
        rig = new HomeRig().start();
        rig.loginToHome();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each rig is stopped before the next test
        // makes its own.
        rig.stop();
    }

    @Test
    public void thePageOpensTheScreensItNames() {
        // BrowserActivity loads the URL passed under intent_string; the type=C1 query is what the
        // guide page would carry.
        Intent guideIntent = new Intent().putExtra("intent_string", rig.server.url() + "/h5/device_guide.html?type=C1");
        BrowserActivity guide = HomeRig.open(BrowserActivity.class, guideIntent);
        // The bridge is the object registered on the web view, so calling it here is the same as
        // the page calling window.JSInterface.
        JsInterface page = AddDeviceRig.bridge(guide);

        assertEquals(rig.userId, page.getUserId());

        // toAddDevicePager starts SelectedSceneActivity with IS_BIND set, and it records C1 as the
        // chosen device type in the DeviceBindChecker singleton.
        page.toAddDevicePager("C1");
        // Each started() consumes the next intent the guide started, so every check below sees
        // only the screen from the call just before it.
        Intent scene = AddDeviceRig.started(guide);
        assertEquals(SelectedSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertTrue(scene.getBooleanExtra("IS_BIND", false));
        assertEquals(DeviceType.C1, DeviceBindChecker.getInstance().getDevice());

        // The help URL is passed on unchanged as intent_string to a fresh BrowserActivity.
        page.openNewBrowser(rig.server.url() + "/h5/help.html");
        Intent help = AddDeviceRig.started(guide);
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(rig.server.url() + "/h5/help.html", help.getStringExtra("intent_string"));

        // openMall goes back to HomeActivity; the extra intent_start_mall carries its own key name
        // as its value.
        page.openMall();
        Intent mall = AddDeviceRig.started(guide);
        assertEquals(HomeActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("intent_start_mall", mall.getStringExtra("intent_start_mall"));

        // toScanPager is checked last because it also finishes the guide screen, which the
        // isFinishing assertion confirms.
        page.toScanPager("GW");
        Intent scan = AddDeviceRig.started(guide);
        assertEquals(DeviceScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("GW", scan.getStringExtra("device_type_str"));
        assertTrue(guide.isFinishing());
    }

    /** The next screen with this action that the browser started for a result (earlier ones are passed over). */
    private static Intent startedForResult(BrowserActivity browser, String action) {
        // A one-slot array lets the lambda hand the matching intent out, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        HomeRig.awaitOnMain(() -> {
            ShadowActivity.IntentForResult next;
            // Each pass pops for-result starts until one has the wanted action; any start with
            // another action is consumed here and cannot be read later.
            while ((next = shadowOf(browser).getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Writes a small JPEG where a camera app or a gallery would keep it. */
    private static void writeJpeg(File file) throws Exception {
        // mkdirs creates any missing parent folders and its result is ignored, so a folder that
        // already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 40 bitmap compressed as JPEG at quality 90 gives a small, decodable
            // image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The other bridge calls: toNativePage opens the page it names (MALL_HOME, DEVICE_WIFI, DEVICE_SET,
     * CALL_PHONE after the user confirms, LOGIN); toShare goes to WeChat through the share SDK;
     * takePicture and chooseImg go through the camera / gallery and the crop, and the picture comes
     * back to the page; saveImage saves the page's picture on the phone and tells the page.
     */
    @Test
    public void thePageDrivesNativePagesShareAndPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera bean rides in intent_bean; DEVICE_SET later opens settings for this camera,
        // CAMQ2P0000000003.
        Intent deviceGuide = new Intent().putExtra("intent_string", rig.server.url() + "/h5/sound.html?type=Q2P")
                .putExtra("intent_bean", CameraRig.camera("CAMQ2P0000000003", "Q2P"));
        // Built with an ActivityController instead of HomeRig.open, so the test can pause and
        // resume the screen later.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, deviceGuide).setup();
        BrowserActivity guide = browser.get();
        JsInterface page = AddDeviceRig.bridge(guide);

        // MALL_HOME hands its second argument, goods/12, to HomeActivity as intent_string.
        page.toNativePage("MALL_HOME", "goods/12");
        Intent mall = AddDeviceRig.started(guide);
        assertEquals(HomeActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("goods/12", mall.getStringExtra("intent_string"));
        page.toNativePage("DEVICE_WIFI", "Q2P");
        assertEquals(DeviceWifiSetActivity.class.getName(), AddDeviceRig.started(guide).getComponent().getClassName());
        assertEquals(DeviceType.Q2P, DeviceBindChecker.getInstance().getDevice());
        // DEVICE_SET takes its camera from the browser's own intent_bean, so the settings screen
        // gets the bean's id, not the Q2P argument.
        page.toNativePage("DEVICE_SET", "Q2P");
        Intent settings = AddDeviceRig.started(guide);
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CAMQ2P0000000003", ((CameraBean) settings.getSerializableExtra("intent_bean")).getCameraId());

        // Lets earlier work settle first, so the dialog awaited next belongs to CALL_PHONE.
        HomeRig.awaitSettled();
        // CALL_PHONE only shows a confirmation; ACTION_CALL to tel:4008001234 starts after the
        // dialog's right button is pressed.
        page.toNativePage("CALL_PHONE", "4008001234");
        HomeRig.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());

        // WeChat is installed and takes text shares.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // Registers an activity with a SEND filter for text/plain, so the package manager finds a
        // target for the share.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, send);
        page.toShare("{\"TYPE\":\"SHARE_WX_CHAT\",\"TITLE\":\"Q2 Pro\",\"DESC\":\"A camera\",\"IMAGE\":\"\",\"URL\":\"https://shop.example/q2p\"}");
        Intent shared = startedForResult(guide, Intent.ACTION_SEND);
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("Q2 Pro\nA camera\nhttps://shop.example/q2p", shared.getStringExtra(Intent.EXTRA_TEXT));

        browser.pause().resume();   // the user is back on the page (it heeds its own calls only while resumed)
        WebView web = guide.findViewById(R.id.Browser_WV);
        // takePicture starts an image capture that carries an EXTRA_OUTPUT URI; the test writes
        // the photo at that path and returns RESULT_OK with no data, as camera apps do when the
        // output place is given.
        page.takePicture();
        Intent capture = startedForResult(guide, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(photo.getPath()));                 // the camera app takes the photo
        shadowOf(guide).receiveResult(capture, Activity.RESULT_OK, null);
        // The crop is started on the same URI the photo was written to.
        Intent crop = startedForResult(guide, "com.android.camera.action.CROP");
        assertEquals(photo, crop.getData());
        shadowOf(guide).receiveResult(crop, Activity.RESULT_OK, null);   // cropped in place
        // The cropped picture reaches the page as a javascript: URL that calls setImgFromApp with
        // JSON whose base64 field is a JPEG data URI; the slash is escaped as JSON writes it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setImgFromApp({\"base64\":\"data:image\\/jpeg;base64,"));

        HomeRig.settle(1100);   // the page's picture calls are throttled to one a second (wall clock)
        page.chooseImg();
        // The gallery answers with a data intent whose URI points at the picked file; the crop
        // then runs on that URI.
        Intent pick = startedForResult(guide, Intent.ACTION_PICK);
        File picked = new File(app.getCacheDir(), "gallery/holiday.jpg");
        writeJpeg(picked);
        shadowOf(guide).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = startedForResult(guide, "com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(picked), crop.getData());
        // Loading about:blank resets the last loaded URL, so the next check passes only on a new
        // setImgFromApp call.
        web.loadUrl("about:blank");
        shadowOf(guide).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setImgFromApp("));

        // saveImage: the picture the page hands over is saved to the phone's pictures, and the page is told 0.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture goes over as a base64 JPEG data URI along with the name of the page callback
        // to call when the save ends.
        page.saveImage("data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "onSaved");
        // The save result reaches the page as onSaved(0).
        HomeRig.awaitOnMain(() -> "javascript:onSaved(0)".equals(shadowOf(web).getLastLoadedUrl()));
        // The picture is written under the lanmenex folder in external storage; exactly one file
        // there means a single save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "lanmenex").listFiles();
        assertEquals(1, saved.length);

        // LOGIN needs no argument; it opens LoginActivity and leaves the user logged out, as the
        // last assertion checks.
        page.toNativePage("LOGIN", null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
