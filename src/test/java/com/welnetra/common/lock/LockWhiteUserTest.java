package com.welnetra.common.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddWhiteUserActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.WhiteUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A known-face (whitelist) user of an S50 lock: nickname and photo, listed afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LockWhiteUserTest {

    /**
     * A harness started fresh in setUp and stopped in tearDown.
     */
    private LockRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LockRig().start();
        // An S50 lock is given so its settings page offers the known-face row.
        rig.locks.giveLock(rig.userId, "LK450", "S50", "Gate");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void knownFaceIsUploadedSavedAndListed() throws Exception {
        // As IniIntentService does after start: the user's bucket for uploads.
        QCloudController.getInstance().init(RuntimeEnvironment.getApplication());
        HomeRig.awaitSettled();   // its answer names the bucket the photo goes to
        File headers = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "cos/" + StandInServer.STORAGE_REGION + "/user-" + rig.userId + "/User/headers");
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK450", "S50", "Gate"));
        LockSettingsActivity settings = LockRig.open(LockSettingsActivity.class, start);
        // The known-face row on the settings page opens the list of faces.
        LockRig.tap(HomeRig.shownRow(settings.findViewById(R.id.lock_white_user)));
        WhiteUserActivity list = LockRig.openNext(settings, WhiteUserActivity.class);
        LockRig.tap(HomeRig.shownRow(list.findViewById(R.id.NavBar_RightFirst)));
        AddWhiteUserActivity add = LockRig.openNext(list, AddWhiteUserActivity.class);

        // photo: from the gallery, cropped, uploaded to cloud storage
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.camera_setting)));
        // The latest dialog is the photo-source sheet opened by the tap above.
        Dialog sheet = ShadowDialog.getLatestDialog();
        LockRig.tap(HomeRig.shownRow(sheet.findViewById(R.id.choosePhoto)));
        // The gallery request is captured instead of run, then answered with a content URI as if a
        // picture had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // Answering the pick makes the screen ask for a crop; that request's EXTRA_OUTPUT names
        // the file the crop should write.
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // With no crop app present, the test writes the result itself: a 200 by 200 green PNG at
        // the output path, so the upload has a real file.
        Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GREEN);
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop answer carries no data; the screen finds the image at the output path.
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Exactly one file in the headers directory shows that the upload completed.
        LockRig.awaitOnMain(() -> headers.isDirectory() && headers.list().length == 1);
        LockRig.settle(300);   // the upload's answer reaches the screen

        ((EditText) add.findViewById(R.id.ev_nick_name).findViewById(R.id.et_input)).setText("Grandpa");
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(add::isFinishing);

        // back on the list, the add screen's result reloads it
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        LockRig.awaitOnMain(() -> HomeRig.rowTexts(list.findViewById(R.id.recycle_list), R.id.voice_content).contains("Grandpa"));
        RecyclerView rows = LockDashboardTest.findRecycler(list.findViewById(R.id.recycle_list));
        // The list's first item is the saved face, read as the adapter's map.
        Map<String, Object> row = ((UniversalRecyclerAdapter<Map<String, Object>>) rows.getAdapter()).getItems().get(0);
        assertEquals("Grandpa", MapUtils.getString(row, "title"));
        // play_url is a file URI of the uploaded copy; its length equals the cropped file's, so
        // the same bytes were stored.
        File uploaded = new File(URI.create(MapUtils.getString(row, "play_url")));
        assertTrue(uploaded.getPath().startsWith(headers.getPath()));
        assertEquals(cropped.length(), uploaded.length());
    }

    @Test
    public void knownFaceIsDeletedByLongPressAndConfirm() {
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK450", "S50", "Gate"));
        // Here the face is saved without a photo; only the nickname is set.
        WhiteUserActivity list = LockRig.open(WhiteUserActivity.class, start);
        LockRig.tap(HomeRig.shownRow(list.findViewById(R.id.NavBar_RightFirst)));
        AddWhiteUserActivity add = LockRig.openNext(list, AddWhiteUserActivity.class);
        ((EditText) add.findViewById(R.id.ev_nick_name).findViewById(R.id.et_input)).setText("Grandpa");
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        LockRig.awaitOnMain(add::isFinishing);

        // A new list page loads the saved face from the server.
        WhiteUserActivity again = LockRig.open(WhiteUserActivity.class, start);
        RecyclerView rows = LockDashboardTest.findRecycler(again.findViewById(R.id.recycle_list));
        LockRig.awaitRows(rows, 1);
        // A long press on the row opens the delete confirmation; its right button confirms.
        HomeRig.shownRow(HomeRig.rowAt(rows, 0)).performLongClick();
        LockRig.tap(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        // The face is gone on the server, and the list then shows no rows.
        LockRig.awaitOnMain(() -> rig.server.settings.messageTitles("LK450").isEmpty());
        LockRig.awaitRows(rows, 0);
    }

    @Test
    public void knownFaceWithoutANameIsRefused() {
        Intent start = new Intent().putExtra("intent_bean", LockRig.bean("LK450", "S50", "Gate"));
        WhiteUserActivity list = LockRig.open(WhiteUserActivity.class, start);
        LockRig.tap(HomeRig.shownRow(list.findViewById(R.id.NavBar_RightFirst)));
        AddWhiteUserActivity add = LockRig.openNext(list, AddWhiteUserActivity.class);
        // Saving with the nickname left empty.
        LockRig.tap(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // The toast text is compared exactly as the screen shows it.
        LockRig.awaitOnMain(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and nothing is saved for the lock.
        assertFalse(add.isFinishing());
        assertTrue(rig.server.settings.messageTitles("LK450").isEmpty());
    }
}
