/*
 * Checks how the app handles pushes under Robolectric. Each test logs in to home through a fresh
 * HomeRig, then broadcasts a push SDK action with a JSON extra to the app's own package. The
 * result is read back from several places: the application's queue of started activities, the
 * latest dialog, the login state, and the registration id the server and local preferences hold.
 * send and started work as a pair: send empties the queue before broadcasting, so started sees
 * only what that one push launched.
 */
package com.welnetra.common.shop;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes arrive as the push SDK broadcasts them, and each type opens or does what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushRouteTest {

    /**
     * Made fresh for each test. It owns the server and the logged-in user, and must be stopped in
     * tearDown.
     */
    private HomeRig rig;
    private Application app;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // The receiver starts activities from the application, so started intents are read from
        // this object rather than from an activity.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void registrationIdIsStoredAndBoundToTheUser() {
        rig.loginToHome();
        // The id bound at login, kept so the test can show that the re-registered id differs from
        // it.
        String first = rig.server.regidOf(HomeRig.PHONE);
        // The SDK registers this install anew (its stored id gone) and broadcasts the new id.
        app.getSharedPreferences("jpush_stand_in", 0).edit().clear().commit();
        JPushInterface.init(app);
        String regId = JPushInterface.getRegistrationID(app);
        // If the id did not change, the server check below would pass on the login binding alone.
        assertNotEquals(first, regId);
        HomeRig.settle(50);
        // The new id reaches the server asynchronously, so poll on the main looper until the
        // phone's binding matches it. Then check that it was also saved locally under regid.
        HomeRig.awaitOnMain(() -> regId.equals(rig.server.regidOf(HomeRig.PHONE)));
        assertEquals(regId, ProjectContext.preferences.getString("regid"));
    }

    @Test
    public void eachPushTypeOpensWhatItNames() {
        HomeActivity home = rig.loginToHome();
        HomeRig.awaitSettled();   // home's own answers (and what they show) come before the pushes

        // An opened type 1 push carries a device: the live page receives a CameraBean built from
        // device_id as intent_bean.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED,
                "{\"type\":\"1\",\"device_id\":\"C1\",\"device_name\":\"Door\",\"device_type\":\"Q2P\"}");
        Intent live = started();
        assertEquals(DeviceInfoActivity.class.getName(), live.getComponent().getClassName());
        CameraBean bean = (CameraBean) live.getSerializableExtra("intent_bean");
        assertEquals("C1", bean.getCameraId());

        // Type 5 for an I10M device opens the call screen with the device id and the DOORBELL
        // label. The last test shows that type 5 for a Q2P device opens nothing.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"5\",\"device_id\":\"D9\",\"device_type\":\"I10M\"}");
        Intent call = started();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("D9", call.getStringExtra("intent_device_Id"));
        assertEquals("DOORBELL", call.getStringExtra("intent_string"));

        // Type 7 opens home with the flag that tells it to show the mall.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"7\"}");
        Intent shop = started();
        assertEquals(HomeActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.hasExtra("intent_start_mall"));

        // An opened type 3 only brings home forward, while a received type 3 below shows a dialog,
        // so the broadcast action picks the route along with the type.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"3\"}");
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());

        // A share invitation arriving shows the accept/decline dialog over the current screen.
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"3\",\"id\":42,\"msg\":\"Ann shares Door\"}");
        HomeRig.settle(50);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        assertEquals("Ann shares Door", ((TextView) invite.findViewById(R.id.MessageDialog_Content)).getText().toString());

        // Another login elsewhere: forced out to the login screen.
        Intent logout = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\"}")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "logged in elsewhere");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Built by hand rather than through send because this push also carries EXTRA_MESSAGE. The
        // queue was emptied just above for the same reason send empties it.
        app.sendBroadcast(logout);
        HomeRig.settle(50);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Home is finished as well, not merely covered by the login screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCallPushForAnotherDeviceAndAMalformedPushOpenNothing() {
        rig.loginToHome();
        // Type 5 for a Q2P camera launches no call screen, unlike the I10M doorbell above.
        send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"5\",\"device_id\":\"C1\",\"device_type\":\"Q2P\"}");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The JSON lacks its closing brace. A payload that does not parse leaves the user logged
        // in and starts nothing.
        send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"2\"");
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Scoped to the app's package so only its own receiver gets the broadcast. The main looper
     * then runs 20 ms so the receiver's work lands before the caller asserts.
     */
    private void send(String action, String extra) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        HomeRig.settle(20);
    }

    /** The last activity started (the receiver starts them from the application). */
    private Intent started() {
        Intent last = null;
        // Drains the whole queue and keeps the last intent, so any earlier starts cannot be picked
        // up by a later call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) last = i;
        // Fails with a readable message instead of a NullPointerException at getComponent.
        if (last == null) throw new AssertionError("nothing started");
        return last;
    }
}
