/*
 * Exercises avatar and nickname changes from the personal centre, checking both StandInServer's
 * stored profile and what the screens show. The avatar test first initialises QCloudController and
 * waits for the user's bucket directory. It then plays the gallery pick and crop results back into
 * the activity by hand, writes the cropped picture itself, and waits for the server to hold a file
 * URI inside that bucket. The nickname tests type into the edit screen and check trimming, the
 * blank-input toast, and that without a save the nickname stays the phone number.
 */
package com.welnetra.common.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.ModifyNicknameActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the avatar (uploaded to cloud storage) and the nickname in the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest extends AccountTestSupport {

    @Test
    public void newAvatarIsUploadedAndSavedOnTheServer() throws IOException {
        String userId = loggedIn();
        // As IniIntentService does after start: fetch the user's bucket and set up the storage.
        QCloudController.getInstance().init(RuntimeEnvironment.getApplication());
        // This is the local folder the storage set-up creates for this user; the check at the end
        // requires the upload to land under its User/headers subfolder.
        File bucket = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "cos/" + StandInServer.STORAGE_REGION + "/user-" + userId);
        // The bucket is set up asynchronously, so the test waits for it before any picture is
        // picked.
        awaitOnMain(bucket::isDirectory);

        PersonalCenterActivity center = launch(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        tap(center, R.id.camera_setting);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(HomeRig.shownRow(sheet.findViewById(R.id.choosePhoto)));

        // The gallery returns a picture, the crop screen writes the square copy.
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Robolectric starts no real gallery. Feeding the pick intent back with RESULT_OK and a
        // content URI is what makes the activity go on to request the crop.
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop request names its output file. Writing a 200 x 200 PNG there plays the crop
        // screen's part before its result is delivered.
        writePicture(new File(output.getPath()));
        shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // profileOf stays empty until the upload has finished and the new address is saved on the
        // server.
        awaitOnMain(() -> !server.profileOf(PHONE).isEmpty());
        File uploaded = new File(URI.create(server.profileOf(PHONE)));
        assertTrue(uploaded.isFile());
        assertTrue(uploaded.getPath().startsWith(new File(bucket, "User/headers").getPath()));
        // Equal lengths tie the uploaded file to the picture written at the crop output.
        assertEquals(new File(output.getPath()).length(), uploaded.length());
    }

    @Test
    public void newNicknameIsSavedAndShown() {
        loggedIn();
        ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)).setup();
        PersonalCenterActivity center = controller.get();
        tap(HomeRig.shown(center.getWindow().getDecorView(), "Nickname"));
        ModifyNicknameActivity modify = launch(ModifyNicknameActivity.class, nextStarted(center));

        // The spaces around the name check that the screen trims it, because the server value
        // below is compared without them.
        type(modify, R.id.et_name, " 小明 ");
        tap(modify, R.id.NavBar_RightText);
        awaitOnMain(modify::isFinishing);

        assertEquals("小明", server.nicknameOf(PHONE));
        // The label is checked only after a pause and resume of the personal centre, the point at
        // which it shows the new nickname.
        controller.pause().resume();
        assertEquals("小明", ((TextView) center.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void blankNicknameIsNotSent() {
        loggedIn();
        ModifyNicknameActivity modify = launch(ModifyNicknameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyNicknameActivity.class));
        // Whitespace alone counts as blank: the toast asks for a new name, the screen stays open,
        // and the server nickname is still the phone set at registration.
        type(modify, R.id.et_name, "   ");
        tap(modify, R.id.NavBar_RightText);

        assertEquals(modify.getString(R.string.new_name), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        assertEquals(PHONE, server.nicknameOf(PHONE));
    }

    /**
     * Creates the parent folders first in case the crop output path does not exist yet, then
     * writes a solid blue 200 x 200 PNG at quality 100.
     */
    private static void writePicture(File file) throws IOException {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
