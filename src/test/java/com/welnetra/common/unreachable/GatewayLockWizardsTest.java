/*
 * Walks the add-lock and add-gateway wizards and the gateway settings, opening each screen from
 * the intent the previous one started. setUp gives the rig's user a gateway named "Hall gateway".
 * The gateway list must show that gateway before it is tapped, and the settings test expects it as
 * the name to replace. The static started helper is also imported by the other test classes. It
 * takes an activity's next started intent and asserts the target class.
 */
package com.welnetra.common.unreachable;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddGatewayActivity;
import com.welnetra.common.ui.activity.AddLockFirstActivity;
import com.welnetra.common.ui.activity.AddMemberInformationActivity;
import com.welnetra.common.ui.activity.BindCommunicationGatewayActivity;
import com.welnetra.common.ui.activity.BindLockActivity;
import com.welnetra.common.ui.activity.DeviceInformationActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.GatewayDetailsActivity;
import com.welnetra.common.ui.activity.GatewaySettingActivity;
import com.welnetra.common.ui.activity.SettingLockPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.open;
import static com.welnetra.common.home.HomeRig.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Unreachable screens: the add-lock and gateway wizards, and the gateway's detail and settings. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLockWizardsTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // The gateway is stored for the rig's user, so the gateway list loaded after login has
        // exactly one row.
        rig.server.gateways.addGateway(rig.userId, "GW1", "Hall gateway");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void addLockThroughTheUsersGateway() {
        rig.loginToHome();
        BindCommunicationGatewayActivity gateways = Robolectric.buildActivity(BindCommunicationGatewayActivity.class).setup().get();
        // The list fills from the server after the screen opens. The test waits on the main thread
        // until the list's only row reads "Hall gateway".
        awaitOnMain(() -> List.of("Hall gateway").equals(HomeRig.rowTexts(gateways.findViewById(R.id.device_list), R.id.tv_device_name)));
        tap(HomeRig.shown(HomeRig.row(gateways.findViewById(R.id.device_list), R.id.tv_device_name, "Hall gateway"), "Hall gateway"));
        AddLockFirstActivity first = open(AddLockFirstActivity.class, started(gateways, AddLockFirstActivity.class));
        tap(HomeRig.shownRow(first.findViewById(R.id.tv_next)));
        BindLockActivity bind = open(BindLockActivity.class, started(first, BindLockActivity.class));
        tap(HomeRig.shownRow(bind.findViewById(R.id.tv_next)));
        // The password screen is opened from the bind screen's started intent, like every step
        // before it.
        SettingLockPwdActivity pwd = open(SettingLockPwdActivity.class, started(bind, SettingLockPwdActivity.class));
        ((EditText) pwd.findViewById(R.id.new_pwd)).setText("12345");
        tap(HomeRig.shownRow(pwd.findViewById(R.id.tv_next)));
        // A five-digit password is refused with this exact toast text.
        assertEquals("设置门锁的密码必须是6位", ShadowToast.getTextOfLatestToast());

        // Back on the gateway list, the add button starts the gateway wizard. The wizard's next
        // step opens the scan screen with the gateway extra set to 1.
        tap(HomeRig.shownRow(gateways.findViewById(R.id.tv_add)));
        AddGatewayActivity addGateway = open(AddGatewayActivity.class, started(gateways, AddGatewayActivity.class));
        tap(HomeRig.shownRow(addGateway.findViewById(R.id.tv_next)));
        assertEquals(1, started(addGateway, DeviceScanCodeActivity.class).getIntExtra("gateway", 0));
    }

    @Test
    public void gatewaySettingsTakeANewNameAndOpenTheInformation() {
        GatewayDetailsActivity details = Robolectric.buildActivity(GatewayDetailsActivity.class).setup().get();
        tap(HomeRig.shownRow(details.findViewById(R.id.NavBar_RightFirst)));
        GatewaySettingActivity settings = open(GatewaySettingActivity.class, started(details, GatewaySettingActivity.class));

        tap(HomeRig.shown(settings.getWindow().getDecorView(), "Device name"));
        Intent toName = started(settings, AddMemberInformationActivity.class);
        // The name editor is the shared member-information screen, reached here with addNewUser
        // set to 7.
        assertEquals(7, toName.getIntExtra("addNewUser", 0));
        AddMemberInformationActivity name = open(AddMemberInformationActivity.class, toName);
        ((EditText) name.findViewById(R.id.et_name)).setText("Hall gateway 2");
        tap(HomeRig.shownRow(name.findViewById(R.id.NavBar_RightText)));
        // The editor's result is passed back to the settings screen by hand, because the two
        // activities were built separately and the result is not delivered on its own.
        shadowOf(settings).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Hall gateway 2", ((TextView) settings.findViewById(R.id.tv_device_name)).getText().toString());

        tap(HomeRig.shown(settings.getWindow().getDecorView(), "Device information"));
        open(DeviceInformationActivity.class, started(settings, DeviceInformationActivity.class));
    }

    /** The next screen from started, checked to be of type. */
    static Intent started(Activity from, Class<?> type) {
        // Each call takes the next intent from the shadow's record of started activities. If
        // nothing was started, next is null and getComponent throws, which fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
