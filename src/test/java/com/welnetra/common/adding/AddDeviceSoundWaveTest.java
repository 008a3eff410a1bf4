/*
 * Robolectric tests that add a Q2P camera by sound wave against the test server held by HomeRig.
 * setUp gives the user one room, logs in, and sets Q2P on the DeviceBindChecker singleton, which
 * in these tests makes the Wi-Fi form lead to the sound-wave screen. The main test goes from the
 * form to the sound-wave screen, the bind-check screen, the naming screen and the home grid,
 * opening each intent in turn. The camera's side is played by telling the server what it heard.
 * The other two tests cover the form's refusals and the bind poll's timeout.
 */
package com.welnetra.common.adding;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.BindFailActivity;
import com.welnetra.common.ui.activity.DeviceCheckBindActivity;
import com.welnetra.common.ui.activity.DeviceSonicWaveSendActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Add a camera by sound wave, from the Wi-Fi form to its card on the home grid. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceSoundWaveTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // The user's only room, where the bound camera is expected to land.
        rig.server.home.addRoom(rig.userId, "Living room");
        rig.loginToHome();
        DeviceBindChecker.getInstance().setDevice(DeviceType.Q2P);   // as the guide's toWifiPager does
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Wi-Fi form -> sound wave -> the camera hears it -> the bind poll -> name it -> on the home grid. */
    @Test
    public void aCameraThatHearsTheWaveIsBoundNamedAndShownAtHome() {
        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, new Intent());
        ((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("pass1234");
        HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
        Intent waveIntent = AddDeviceRig.started(wifi);
        assertEquals(DeviceSonicWaveSendActivity.class.getName(), waveIntent.getComponent().getClassName());

        DeviceSonicWaveSendActivity wave = HomeRig.open(DeviceSonicWaveSendActivity.class, waveIntent);
        HomeRig.tap(HomeRig.shownRow(wave.findViewById(R.id.SonicWare_Send)));
        // Wait until Next is enabled after the wave is sent, before tapping it.
        HomeRig.awaitOnMain(() -> wave.findViewById(R.id.SonicWare_Next).isEnabled());
        // The camera hears what the phone played: the Wi-Fi and the user, and binds itself.
        rig.server.adding.deviceHeard("HomeNet\npass1234\n" + rig.userId + "\nYOUR_APP_ID", "CAMQ2P0000000001", "Q2P");
        HomeRig.tap(HomeRig.shownRow(wave.findViewById(R.id.SonicWare_Next)));
        Intent checkIntent = AddDeviceRig.started(wave);
        assertEquals(DeviceCheckBindActivity.class.getName(), checkIntent.getComponent().getClassName());

        DeviceCheckBindActivity check = HomeRig.open(DeviceCheckBindActivity.class, checkIntent);
        // The server already holds the bind from deviceHeard, so the first poll finds it and the
        // screen moves on to naming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // the first poll, at the fifth tick
        Intent sceneIntent = AddDeviceRig.started(check);
        assertEquals(SelectedSceneActivity.class.getName(), sceneIntent.getComponent().getClassName());
        // The naming screen gets the camera's UUID as "intent_string".
        assertEquals("CAMQ2P0000000001", sceneIntent.getStringExtra("intent_string"));

        SelectedSceneActivity scene = HomeRig.open(SelectedSceneActivity.class, sceneIntent);
        ((EditText) scene.findViewById(R.id.et_device_name)).setText("Nursery");
        HomeRig.tap(HomeRig.shownRow(scene.findViewById(R.id.WDevice_GLW)));
        HomeRig.awaitOnMain(() -> "Nursery".equals(rig.server.home.nameOf("CAMQ2P0000000001")));
        // The new camera is placed in the room made in setUp.
        assertEquals("Living room", rig.server.home.roomOf("CAMQ2P0000000001"));

        // A fresh home screen, which must show the camera under its new name.
        HomeActivity home = HomeRig.open(HomeActivity.class, new Intent());
        HomeRig.awaitOnMain(() -> AddDeviceRig.homeCards(home).contains("Nursery"));
    }

    /** Rule: the Wi-Fi form refuses an empty name and more than 70 bytes of name, password and user id. */
    @Test
    public void theWifiFormRefusesAnEmptyOrTooLongEntry() {
        DeviceWifiSetActivity wifi = HomeRig.open(DeviceWifiSetActivity.class, new Intent());
        ((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("");
        // First tap: the name is empty, so the form shows the empty-name toast.
        HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
        assertEquals(wifi.getString(R.string.wifi_name_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) wifi.findViewById(R.id.et_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("p123456789p123456789p123456789p123456789p123456789p123456789p123456789");
        // Second tap: the password alone is 7 × 10 = 70 bytes, and adding the 7 bytes of HomeNet
        // and the user id takes the sum past 70.
        HomeRig.tap(HomeRig.shownRow(wifi.findViewById(R.id.tv_send_wifi)));
        assertEquals(wifi.getString(R.string.wifi_name_pwd_too_long), ShadowToast.getTextOfLatestToast());
        // Neither refused tap started a screen.
        assertEquals(null, shadowOf(wifi).peekNextStartedActivity());
    }

    /** Rule: with no camera binding itself, the poll gives up after its 120 ticks and shows the bind-failed page. */
    @Test
    public void aBindThatNeverComesTimesOutToTheFailPage() {
        // Opened with no extras and with no camera ever heard, so every poll comes back empty.
        DeviceCheckBindActivity check = HomeRig.open(DeviceCheckBindActivity.class, new Intent());
        // 110 s is still inside the 120 one-second ticks; 110 + 15 = 125 s passes them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
        assertEquals(null, shadowOf(check).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(BindFailActivity.class.getName(), AddDeviceRig.started(check).getComponent().getClassName());
    }
}
