package com.selvomex.live;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selvomex.live.activity.ApplyCertificationActivity;
import com.selvomex.live.activity.RealNameAuthActivity;
import com.selvomex.live.activity.VerifiedActivity;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Real-name certification, from the live sheet's "perfect information" (VerifiedActivity). */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private static final String ID_NUM = "11010519491231002X";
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

    /** From the live sheet's "perfect information": papers, three id photos and the SMS code go to the server; the account is in review. */
    @Test
    public void applyWithPhotosAndSmsCodePutsAccountInReview() throws Exception {
        VerifiedActivity intro = open(VerifiedActivity.class, new Intent());
        HomeRig.touch(HomeRig.shownRow(intro.findViewById(R.id.start_Verified)));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(ApplyCertificationActivity.class.getName(), next.getComponent().getClassName());
        ApplyCertificationActivity form = open(ApplyCertificationActivity.class, next);

        ((EditText) form.findViewById(R.id.et_id_num)).setText(ID_NUM);
        ((EditText) form.findViewById(R.id.et_name)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.et_phone)).setText(LiveRig.PHONE);
        for (int slot : new int[]{R.id.ll_photo_front, R.id.ll_reverse_photo, R.id.ll_selfie_photo}) {
            HomeRig.touch(HomeRig.reach(form.findViewById(slot)));
            LiveRig.clickInDialog(R.id.choosePhoto);
            LiveRig.pickAndCropPhoto(form);
            // the placeholder gives way to the uploaded picture
            awaitOnMain(() -> form.findViewById(slot).getVisibility() == View.GONE);
        }
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.tv_send_code)));
        awaitOnMain(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.et_code)).setText(rig.server.lastSmsCode(LiveRig.PHONE));
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));

        awaitOnMain(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", rig.server.authOf(rig.userId));
        Map<String, Object> papers = rig.server.live.certificationOf(rig.userId);
        assertEquals("Li Lei", papers.get("name"));
        assertEquals(ID_NUM, papers.get("id_num"));
    }

    /** A photo whose upload is still under way lands in the slot it was taken for, though another slot was tapped meanwhile. */
    @Test
    public void pendingUploadKeepsItsSlotWhenAnotherSlotIsTapped() throws Exception {
        ApplyCertificationActivity form = open(ApplyCertificationActivity.class, new Intent());
        HomeRig.touch(HomeRig.reach(form.findViewById(R.id.ll_photo_front)));
        LiveRig.clickInDialog(R.id.choosePhoto);
        View back = HomeRig.reach(form.findViewById(R.id.ll_reverse_photo));
        LiveRig.pickAndCropPhoto(form);
        // the back slot is tapped while the upload is under way (the rig's touch would first let its answer in)
        back.performClick();

        // the answer shows the picture in one slot
        awaitOnMain(() -> form.findViewById(R.id.ll_photo_front).getVisibility() == View.GONE
                || form.findViewById(R.id.ll_reverse_photo).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_photo_front).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_reverse_photo).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.iv_reverse_photo).getVisibility());
    }

    /** The Me tab's real-name page shows the papers of a certified account. */
    @Test
    public void realNamePageShowsThePapers() {
        rig.server.live.certified(rig.userId, LiveRig.PHONE, "Li Lei", ID_NUM);
        RealNameAuthActivity page = open(RealNameAuthActivity.class, new Intent());
        awaitOnMain(() -> "Li Lei".equals(((EntryView) page.findViewById(R.id.name)).getRightText()));
        assertEquals(ID_NUM, ((EntryView) page.findViewById(R.id.ev_auth_id)).getRightText());
        assertEquals(LiveRig.PHONE, ((EntryView) page.findViewById(R.id.phone_num)).getRightText());
    }

    /** The form checks its fields in order before anything is sent: an invalid id number stops it. */
    @Test
    public void invalidIdNumberIsRefusedOnTheForm() {
        ApplyCertificationActivity form = open(ApplyCertificationActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_id_num)).setText("12345");
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
        assertEquals(form.getString(R.string.input_idCard_regx_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_id_num)).setText(ID_NUM);
        ((EditText) form.findViewById(R.id.et_name)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.et_phone)).setText(LiveRig.PHONE);
        HomeRig.touch(HomeRig.shownRow(form.findViewById(R.id.start_live)));
        assertEquals(form.getString(R.string.front_idCard_tips), ShadowToast.getTextOfLatestToast());
        assertNull(rig.server.live.certificationOf(rig.userId));
    }
}
