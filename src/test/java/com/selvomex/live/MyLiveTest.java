package com.selvomex.live;

import android.content.Intent;

import com.selvomex.live.activity.MyLiveActivity;
import com.selvomex.live.activity.TXLiveRoomActivity;
import com.welnetra.common.home.HomeRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.rowWith;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My live rooms, opened from the Me tab (MyLiveActivity, MyLiveAdapter). */
@RunWith(RobolectricTestRunner.class)
public class MyLiveTest {

    private final LiveRig rig = new LiveRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Lists the user's open lives; the switch closes one on the server and the list reloads without it. */
    @Test
    public void listsMyLivesAndClosesOne() {
        rig.server.live.startLive(rig.userId, "cam-66", "Garden", "0");
        String phone = rig.server.live.startLive(rig.userId, null, "Walk", "1");
        MyLiveActivity screen = open(MyLiveActivity.class, new Intent());
        awaitOnMain(() -> withText(screen, "Garden") != null && withText(screen, "Walk") != null);

        HomeRig.touch(HomeRig.shownRow(rowWith(screen, "Garden", R.id.iv_switch).findViewById(R.id.iv_switch)));
        LiveRig.settle(900); // the adapter drops taps within its throttle window
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> withText(screen, "Garden") == null);
        assertNull(rig.server.live.liveOf("cam-66"));
        assertNotNull(rig.server.live.liveOf(phone));

        // A phone live offers to resume: the right button reopens the phone room on that live.
        LiveRig.settle(900);
        HomeRig.touch(HomeRig.shown(screen.getWindow().getDecorView(), "Walk"));
        LiveRig.settle(900);
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(TXLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(rig.server.live.liveOf(phone).get("chat_group_id"), room.getStringExtra("chat_group_id"));
    }
}
