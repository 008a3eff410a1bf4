/*
 * A Robolectric end-to-end test of certification started from the phone binding; LiveRig starts a
 * test server and local storage before each test and stops them afterwards. The personal
 * information screen takes the name and id number and starts UploadPaperworkActivity. That screen
 * takes three photos, each picked, cropped and uploaded, and then submits them. The test checks
 * the screen that opens next, the server's auth value for the user, and the name, id number and
 * phone the server stored.
 */
package com.selvomex.live;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selvomex.live.activity.LiveBroadcastActivity;
import com.selvomex.live.activity.PersonalInformationActivity;
import com.selvomex.live.activity.UploadPaperworkActivity;
import com.welnetra.common.home.HomeRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the phone binding: name and id number, then the three id photos go to the server; the account is in review. */
@RunWith(RobolectricTestRunner.class)
public class CertificationPaperworkTest {

    /**
     * An 18-character id number that the form's check accepts.
     */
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

    @Test
    public void personalInformationThenPaperworkPutsAccountInReview() throws Exception {
        // the intent BindingMobileActivity builds after the SMS code checks out
        Intent fromBinding = new Intent().putExtra("intent_string", LiveRig.PHONE).putExtra("IS_HOME", false);
        PersonalInformationActivity info = open(PersonalInformationActivity.class, fromBinding);
        ((EditText) info.findViewById(R.id.user_name)).setText("Li Lei");
        ((EditText) info.findViewById(R.id.user_phone)).setText(ID_NUM);
        HomeRig.touch(HomeRig.shownRow(info.findViewById(R.id.tv_next)));
        // getNextStartedActivity reads and consumes the started Intent, which the test then uses
        // to open the upload screen itself.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(UploadPaperworkActivity.class.getName(), next.getComponent().getClassName());

        UploadPaperworkActivity upload = open(UploadPaperworkActivity.class, next);
        // Each slot is filled the same way: the slot is touched, "choosePhoto" is chosen in the
        // dialog, and the rig picks and crops a picture.
        for (int slot : new int[]{R.id.ll_photo_front, R.id.ll_Reverse_photo, R.id.ll_selfie_photo}) {
            HomeRig.touch(HomeRig.reach(upload.findViewById(slot)));
            LiveRig.clickInDialog(R.id.choosePhoto);
            LiveRig.pickAndCropPhoto(upload);
            // Waits until the slot's placeholder is hidden, so each photo's upload has been
            // answered before the next slot is tapped.
            awaitOnMain(() -> upload.findViewById(slot).getVisibility() != View.VISIBLE);
        }
        HomeRig.touch(HomeRig.shownRow(upload.findViewById(R.id.start_live)));

        // The submit is answered asynchronously, so the test waits with peek, which does not
        // consume the Intent, before reading it.
        awaitOnMain(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertEquals(LiveBroadcastActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        // Once the papers are in, the server's auth value for the user is "1".
        assertEquals("1", rig.server.authOf(rig.userId));
        Map<String, Object> papers = rig.server.live.certificationOf(rig.userId);
        assertEquals("Li Lei", papers.get("name"));
        assertEquals(ID_NUM, papers.get("id_num"));
        // The phone number comes from the binding Intent, not from a field the test typed.
        assertEquals(LiveRig.PHONE, papers.get("tel"));
    }
}
