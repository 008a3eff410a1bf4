package com.selvomex.live;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.activity.SelectProductActivity;
import com.selvomex.live.activity.SelectorCameraActivity;
import com.selvomex.live.activity.StartLiveActivity;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Start a live from the Home centre button's sheet (StartLiveActivity and its pickers). */
@RunWith(RobolectricTestRunner.class)
public class StartLiveTest {

    private final LiveRig rig = new LiveRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.initStorage();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Device live: goods picked, camera picked, cover uploaded, title typed -> the room opens on the new live. */
    @Test
    public void deviceLiveWithCameraGoodsAndCover() throws Exception {
        // Approves the user. The phone-live test below omits this step, and there the server
        // refuses with its not-certified message.
        rig.server.live.review(rig.userId, true);
        // The camera's name, "Door camera", is both what the selector lists and what the form
        // shows once it is picked.
        rig.server.home.addDevice(rig.userId, "cam-63", "Q2P", "Door camera");
        // The returned id is compared at the end with the goods the server attached to the room.
        String goodsId = rig.server.live.addGoods(rig.userId, "Cat food", "19.90", 8);

        // Goods: the picker lists the shop, the tick selects, "sure" reopens the form with the choice.
        SelectProductActivity picker = open(SelectProductActivity.class, new Intent().putExtra("live_type", 0));
        // The shop's goods load from the server, so the test waits for the row before tapping it.
        awaitOnMain(() -> LiveRig.withText(picker, "Cat food") != null);
        HomeRig.touch(HomeRig.shown(picker.getWindow().getDecorView(), "Cat food"));
        HomeRig.touch(HomeRig.reach(picker.findViewById(com.welnetra.common.R.id.NavBar_RightText)));
        // The picker returns the choice by starting a new StartLiveActivity, not by setting a
        // result. The test opens that intent again, with live_type 0 for a device live.
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(StartLiveActivity.class.getName(), back.getComponent().getClassName());
        StartLiveActivity form = open(StartLiveActivity.class, back.putExtra("live_type", 0));
        assertEquals("已选择", ((EntryView) form.findViewById(R.id.ev_related_products)).getRightText());

        // Camera: the selector lists online cameras; the chosen one comes back as the form's result.
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.ev_add_camera)));
        // The camera selector is started for a result. The intent for this request is kept,
        // because it must be passed back with the result.
        ShadowActivity.IntentForResult toCamera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SelectorCameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        SelectorCameraActivity cameras = open(SelectorCameraActivity.class, toCamera.intent);
        awaitOnMain(() -> LiveRig.withText(cameras, "Door camera") != null);
        // The no-camera notice stays hidden because the account holds one camera.
        assertEquals(View.GONE, cameras.findViewById(com.welnetra.common.R.id.tv_no_camera).getVisibility());
        HomeRig.touch(HomeRig.shown(cameras.getWindow().getDecorView(), "Door camera"));
        HomeRig.touch(HomeRig.reach(cameras.findViewById(com.welnetra.common.R.id.NavBar_RightText)));
        // The selector and the form are separate activity instances here, so the selector's result
        // intent is delivered to the form by hand.
        shadowOf(form).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(cameras).getResultIntent());
        assertEquals("Door camera", ((EntryView) form.findViewById(R.id.ev_add_camera)).getRightText());

        // Cover: album -> crop -> upload.
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.ll_add_photo)));
        LiveRig.clickInDialog(R.id.choosePhoto);
        LiveRig.pickAndCropPhoto(form);
        ((EditText) form.findViewById(R.id.et_title)).setText("Feeding time");
        // The cover upload finishes asynchronously, so start is clicked until the form stops
        // asking for a cover.
        clickStartOnceCovered(form);
        awaitOnMain(() -> shadowOf(form).peekNextStartedActivity() != null);

        Intent room = shadowOf(form).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // A device live is stored under its camera id, cam-63.
        Map<String, Object> live = rig.server.live.liveOf("cam-63");
        assertEquals("Feeding time", live.get("title"));
        assertEquals(live.get("chat_group_id"), room.getStringExtra("chat_group_id"));
        // The room carries exactly the one picked item.
        assertEquals(Arrays.asList(goodsId), rig.server.live.roomGoods("cam-63"));
    }

    /** The form's own checks, in order: cover, then title, then (device live only) the camera. */
    @Test
    public void formChecksCoverTitleThenCamera() throws Exception {
        StartLiveActivity form = open(StartLiveActivity.class, new Intent().putExtra("live_type", 0));
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
        // An empty form stops at the cover check first.
        assertEquals("请先添加封面图片", ShadowToast.getTextOfLatestToast());

        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.ll_add_photo)));
        LiveRig.clickInDialog(R.id.choosePhoto);
        LiveRig.pickAndCropPhoto(form);
        // The crop and upload have not finished when pickAndCropPhoto returns. Start is tapped
        // again on each poll until the toast moves on to the missing-title check.
        awaitOnMain(() -> {
            HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
            return "请先添加标题".equals(ShadowToast.getTextOfLatestToast());
        });
        ((EditText) form.findViewById(R.id.et_title)).setText("No camera");
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
        // With a cover and a title set, a device live still needs a camera. This check runs last.
        assertEquals("请先选择设备", ShadowToast.getTextOfLatestToast());
        // None of the three refused clicks opened the room.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** A phone live needs no camera, but the server refuses a user who is not certified. */
    @Test
    public void phoneLiveIsRefusedWithoutCertification() throws Exception {
        // live_type 1 is a phone live. The camera entry shows the phone text instead of a device.
        StartLiveActivity form = open(StartLiveActivity.class, new Intent().putExtra("live_type", 1));
        assertEquals("手机", ((EntryView) form.findViewById(R.id.ev_add_camera)).getRightText());
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.ll_add_photo)));
        LiveRig.clickInDialog(R.id.choosePhoto);
        LiveRig.pickAndCropPhoto(form);
        ((EditText) form.findViewById(R.id.et_title)).setText("Walk");
        clickStartOnceCovered(form);
        // The toast carries the server's refusal text, which the stubbed live routes define.
        awaitOnMain(() -> stubs.server.LiveRoutes.MSG_NOT_CERTIFIED.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        // The refused start created no phone live for this user.
        assertNull(rig.server.live.liveOf("phone-" + rig.userId));
    }

    /** Clicks "start" until the cover upload has finished (until the click no longer asks for a cover). */
    private static void clickStartOnceCovered(StartLiveActivity form) {
        // Resetting before each click means only that click's toast is checked. A click that shows
        // no toast also returns true and ends the wait.
        awaitOnMain(() -> {
            ShadowToast.reset();
            HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
            return !"请先添加封面图片".equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
