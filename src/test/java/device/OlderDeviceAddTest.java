package device;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenex.android.ui.activity.MainActivity;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.widget.avlib.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import commonbase.widget.universallist.UniversalListView;

import device.ui.activity.ChooseDeviceTypeActivity;
import device.ui.activity.DeviceDetailActivity;
import device.ui.activity.DeviceListActivity;
import device.ui.activity.DeviceUpdaeNameActivity;
import device.ui.activity.DeviceWiFiSetActivity;
import device.ui.activity.GetCodeByInput;
import device.ui.activity.QRCodeScanActivity;
import device.ui.activity.SonicWaveSendActivity;
import device.ui.activity.WirelessDeviceAddFirst;
import device.ui.activity.WirelessDeviceAddSecond;
import device.ui.activity.WirelessDeviceCheckBind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera added through the older wizard, by its code and by sound wave, is bound, named and listed. */
@RunWith(RobolectricTestRunner.class)
public class OlderDeviceAddTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        rig.loginToHome();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** From the older main screen's Device tab; the naming ends on the user's device list, the main screen kept; the camera opened there plays. */
    @Test
    public void aCameraOnLineIsAddedByItsCode() {
        rig.server.adding.deviceOnline("IPC00000000000A1", "IPC");
        MainActivity main = HomeRig.open(MainActivity.class, new Intent());
        DeviceRig.tap(main, "Add device");
        ChooseDeviceTypeActivity choose = DeviceRig.next(main, ChooseDeviceTypeActivity.class);
        DeviceRig.tap(choose, "IPC camera");
        QRCodeScanActivity scan = DeviceRig.next(choose, QRCodeScanActivity.class);
        HomeRig.tap(HomeRig.shownRow(scan.findViewById(device.R.id.NavBar_RightFirst)));   // the keyboard icon: type the code
        GetCodeByInput input = DeviceRig.next(scan, GetCodeByInput.class);
        DeviceRig.type(input, "Enter the device code", "IPC00000000000A1");
        DeviceRig.tap(input, "Add device");
        DeviceUpdaeNameActivity name = DeviceRig.next(input, DeviceUpdaeNameActivity.class);
        DeviceRig.type(name, "Device name", "Porch");
        DeviceRig.tap(name, "Save");
        DeviceListActivity list = DeviceRig.next(name, DeviceListActivity.class);
        HomeRig.awaitSettled();

        DeviceRig.shown(list, "Porch");
        assertFalse(main.isFinishing());
        assertEquals(rig.userId, rig.server.home.ownerOf("IPC00000000000A1"));

        // Opened from the list, the camera plays (over RTMP, from the stream address its answer carries).
        BaseContext.instance.initMediaSdk();
        ListView rows = ((UniversalListView) list.findViewById(device.R.id.Common_LV)).getListView();
        HomeRig.tapItem(rows, rows.getHeaderViewsCount());
        DeviceDetailActivity page = DeviceRig.next(list, DeviceDetailActivity.class);
        CameraRig.showSurfaces(page);
        VideoPlayer player = page.findViewById(device.R.id.DeviceDetail_VideoPlayer);
        HomeRig.awaitOnMain(player::getIsPlaying);
        assertFalse(page.isFinishing());
    }

    /** The type page sets no nav bar listener: its Back closes it, back to the older main screen. */
    @Test
    public void theTypePagesBackClosesIt() {
        MainActivity main = HomeRig.open(MainActivity.class, new Intent());
        DeviceRig.tap(main, "Add device");
        ChooseDeviceTypeActivity choose = DeviceRig.next(main, ChooseDeviceTypeActivity.class);
        HomeRig.touch(HomeRig.shown(choose.getWindow().getDecorView(), "Back"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aCameraThatHearsTheSoundWaveIsBoundAndNamed() {
        SonicWaveSendActivity wave = soundWaveSentForHomeNet();
        // The camera hears what the phone played (the Wi-Fi and the user) and binds itself.
        rig.server.adding.deviceHeard("HomeNet\npass1234\n" + rig.userId + "\nYOUR_APP_ID", "A3000000000000B2", "A3");
        DeviceRig.tap(wave, "Next");
        WirelessDeviceCheckBind check = DeviceRig.next(wave, WirelessDeviceCheckBind.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        DeviceUpdaeNameActivity name = DeviceRig.next(check, DeviceUpdaeNameActivity.class);
        DeviceRig.type(name, "Device name", "Nursery");
        DeviceRig.tap(name, "Save");
        DeviceRig.next(name, DeviceListActivity.class);

        assertEquals(rig.userId, rig.server.home.ownerOf("A3000000000000B2"));
        assertEquals("Nursery", rig.server.home.nameOf("A3000000000000B2"));
    }

    /** The camera never hears the wave: the first poll ends the wait with a dialog; leaving and coming back starts nothing again. */
    @Test
    public void aBindWaitThatEndedStaysEndedWhenTheScreenComesBack() {
        SonicWaveSendActivity wave = soundWaveSentForHomeNet();
        DeviceRig.tap(wave, "Next");   // the camera heard nothing
        HomeRig.awaitOnMain(() -> shadowOf(wave).peekNextStartedActivity() != null);
        ActivityController<WirelessDeviceCheckBind> checkScreen =
                Robolectric.buildActivity(WirelessDeviceCheckBind.class, shadowOf(wave).getNextStartedActivity()).setup();
        TextView countdown = checkScreen.get().findViewById(device.R.id.DeviceNetConnect_CountDown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        HomeRig.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        HomeRig.awaitSettled();
        String endedAt = countdown.getText().toString();
        int dialogs = ShadowDialog.getShownDialogs().size();

        checkScreen.pause().resume();   // the user looks at another app and comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        HomeRig.awaitSettled();

        assertEquals(endedAt, countdown.getText().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The A2 wizard from its type page to the sound wave: the light flashes, the Wi-Fi HomeNet (pass1234) is typed and
     * the wave is sent; returns once the sound has ended (Next enabled, the hint asking whether the camera beeped).
     */
    private static SonicWaveSendActivity soundWaveSentForHomeNet() {
        ChooseDeviceTypeActivity choose = HomeRig.open(ChooseDeviceTypeActivity.class, new Intent());
        DeviceRig.tap(choose, "A2 camera");
        WirelessDeviceAddFirst first = DeviceRig.next(choose, WirelessDeviceAddFirst.class);
        DeviceRig.tap(first, "Next");   // the light flashes as shown
        WirelessDeviceAddSecond second = DeviceRig.next(first, WirelessDeviceAddSecond.class);
        // The phone's Wi-Fi scan has found nothing yet (a phone answers an empty list).
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(new java.util.ArrayList<>());
        HomeRig.tap(HomeRig.shownRow(second.findViewById(device.R.id.WDevice_IC)));
        DeviceWiFiSetActivity wifi = DeviceRig.next(second, DeviceWiFiSetActivity.class);
        DeviceRig.type(wifi, "Wi-Fi name", "HomeNet");
        DeviceRig.type(wifi, "Password", "pass1234");
        DeviceRig.tap(wifi, "Send");
        SonicWaveSendActivity wave = DeviceRig.next(wifi, SonicWaveSendActivity.class);
        DeviceRig.tap(wave, "Send sound wave");
        // Next is enabled before the sound starts too: wait for the end of the sound (the hint asks about the beep).
        HomeRig.awaitOnMain(() -> wave.findViewById(device.R.id.SonicWare_Next).isEnabled()
                && "Did the camera beep?".contentEquals(((android.widget.TextView) wave.findViewById(device.R.id.hintTv1)).getText()));
        return wave;
    }
}
