package com.welnetra.common.lock;

import android.content.Intent;
import android.widget.EditText;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.IntelligentDoorLockDetailsActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.fragment.LockRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 12: a lock added on Home's "Add device" -> "I9" and named is bound, and its pages load. */
@RunWith(RobolectricTestRunner.class)
public class LockAddTest {

    private LockRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void anI9AddedAndNamedIsBoundAndItsRecordsLoad() {
        HomeActivity home = LockRig.open(HomeActivity.class, new Intent());
        LockRig.tap(HomeRig.shownRow(home.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView().findViewById(R.id.iv_add_device)));
        DeviceListActivity list = LockRig.openNext(home, DeviceListActivity.class);
        LockRig.tap(HomeRig.shown(HomeRig.row(list.findViewById(R.id.recycler_view_content), R.id.tv_device_name, "I9"), "I9"));
        SelectedSceneActivity naming = LockRig.openNext(list, SelectedSceneActivity.class);
        ((EditText) naming.findViewById(R.id.et_device_name)).setText("Frontdoor");
        LockRig.tap(HomeRig.shownRow(naming.findViewById(R.id.WDevice_GLW)));
        LockRig.awaitOnMain(() -> rig.server.home.deviceIdsOf(rig.userId, "I9").size() == 1);
        String lockId = rig.server.home.deviceIdsOf(rig.userId, "I9").get(0);
        assertEquals("Frontdoor", rig.server.home.nameOf(lockId));

        rig.locks.recordOpening(lockId, "Mum", 2, System.currentTimeMillis() / 1000 - 60);   // the new lock opens
        Intent card = rig.tapHomeCard(lockId);
        IntelligentDoorLockDetailsActivity detail = LockRig.open(IntelligentDoorLockDetailsActivity.class, card);
        LockRig.tap(HomeRig.shownRow(detail.findViewById(R.id.tv_lock_record)));
        LockRecordActivity records = LockRig.openNext(detail, LockRecordActivity.class);
        LockRig.awaitRows(LockDashboardTest.list(records, LockRecordFragment.class), 2);   // today's header and the opening
    }
}
