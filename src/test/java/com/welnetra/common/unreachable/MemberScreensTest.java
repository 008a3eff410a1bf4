/*
 * Drives the add-member screen and the editors it opens. Each editor's result is handed back with
 * receiveResult, because the activities are built separately. The private edit helper does one
 * round trip: it taps a row by its label, opens the started editor, types, saves, returns the
 * result and checks the shown text. Other tests cover the avatar pick-and-crop chain, the
 * door-card collection page and the result of the valid-count screen. A HomeRig is started before
 * each test and stopped after it.
 */
package com.welnetra.common.unreachable;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.lock.LockRig;
import com.welnetra.common.ui.activity.AddMemberInformationActivity;
import com.welnetra.common.ui.activity.AddNewMemberActivity;
import com.welnetra.common.ui.activity.InformationCollectionActivity;
import com.welnetra.common.ui.activity.MembersDetailsActivity;
import com.welnetra.common.ui.activity.SelectMembersActivity;
import com.welnetra.common.ui.activity.ValidSumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welnetra.common.home.HomeRig.open;
import static com.welnetra.common.home.HomeRig.tap;
import static com.welnetra.common.unreachable.GatewayLockWizardsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Unreachable screens: adding a lock member, its editors, the key collection page and the valid count. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void newMemberTakesNicknamePhoneAndPassword() {
        AddNewMemberActivity member = Robolectric.buildActivity(AddNewMemberActivity.class).setup().get();
        edit(member, "Nickname", "Grandpa", R.id.tv_nickname);

        tap(HomeRig.shown(member.getWindow().getDecorView(), "Phone number"));
        Intent toPhone = started(member, AddMemberInformationActivity.class);
        AddMemberInformationActivity phone = open(AddMemberInformationActivity.class, toPhone);
        ((EditText) phone.findViewById(R.id.et_name)).setText("12345");
        tap(HomeRig.shownRow(phone.findViewById(R.id.NavBar_RightText)));
        assertEquals(phone.getString(R.string.phone_fomat_error), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        ((EditText) phone.findViewById(R.id.et_name)).setText("13600000001");
        tap(HomeRig.shownRow(phone.findViewById(R.id.NavBar_RightText)));
        shadowOf(member).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("13600000001", text(member, R.id.tv_phone));

        edit(member, "Password", "123456", R.id.tv_pwd);

        tap(HomeRig.shown(member.getWindow().getDecorView(), "Door card"));
        // The door-card row opens the collection page, which shows the door tips and the start
        // label. Its right nav text starts the member screen again.
        InformationCollectionActivity card = open(InformationCollectionActivity.class, started(member, InformationCollectionActivity.class));
        assertEquals(card.getString(R.string.door_tips), text(card, R.id.tv_tips));
        assertEquals(card.getString(R.string.start_collecting), text(card, R.id.tv_start));
        tap(HomeRig.shownRow(card.findViewById(R.id.NavBar_RightText)));
        started(card, AddNewMemberActivity.class);
    }

    /** A photo picked for the new member's avatar goes to the cropper, which writes the avatar file. */
    @Test
    public void aPickedAvatarPhotoIsCropped() {
        AddNewMemberActivity member = Robolectric.buildActivity(AddNewMemberActivity.class).setup().get();
        tap(HomeRig.shownRow(member.findViewById(R.id.camera_setting)));
        // Choosing a photo in the dialog starts an ACTION_PICK intent. The picked content URI is
        // then returned with RESULT_OK.
        tap(HomeRig.shownRow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto)));
        Intent pick = shadowOf(member).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(member).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The member screen answers the pick by starting the crop action, with its own imageFile
        // as the output. The cropped avatar therefore lands in that file.
        Intent crop = shadowOf(member).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(android.net.Uri.fromFile(member.imageFile), crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void validCountReturnsTheChoiceAndTheOtherMemberScreensOpen() {
        Intent fromPlan = new Intent().putExtra("intent_bean", LockRig.bean("LK1", "I9", "Front door"));
        ValidSumActivity sum = Robolectric.buildActivity(ValidSumActivity.class, fromPlan).setup().get();
        // Choosing tv_two and then going back returns RESULT_OK with SUM set to 2.
        tap(HomeRig.shownRow(sum.findViewById(R.id.tv_two)));
        tap(HomeRig.shownRow(sum.findViewById(R.id.NavBar_LeftFirst)));
        assertEquals(Activity.RESULT_OK, shadowOf(sum).getResultCode());
        assertEquals(2, shadowOf(sum).getResultIntent().getIntExtra("SUM", 0));

        // The member details and member selection screens are only checked to set up without
        // failing.
        Robolectric.buildActivity(MembersDetailsActivity.class).setup();
        Robolectric.buildActivity(SelectMembersActivity.class).setup();
    }

    /** Taps row on the member screen, types value in the editor it opens, saves, and checks shown. */
    private static void edit(AddNewMemberActivity member, String row, String value, int shown) {
        // Rows are found by their visible label, so the label passed in must match the shown text
        // exactly.
        tap(HomeRig.shown(member.getWindow().getDecorView(), row));
        Intent toEditor = started(member, AddMemberInformationActivity.class);
        AddMemberInformationActivity editor = open(AddMemberInformationActivity.class, toEditor);
        ((EditText) editor.findViewById(R.id.et_name)).setText(value);
        tap(HomeRig.shownRow(editor.findViewById(R.id.NavBar_RightText)));
        shadowOf(member).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(value, text(member, shown));
    }

    private static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view under id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
