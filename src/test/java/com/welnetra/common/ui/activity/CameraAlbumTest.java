package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.common.R;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: a snapshot of the live picture lands in the local album, which lists it. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void snapshotIsSavedAndShownInTheAlbum() {
        File album = new File(FileUtils.getFilePath(Environment.DIRECTORY_PICTURES));
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera("Q2P"));

        nextTap();
        live.ctrlBar.findViewById(R.id.radio_button_0).performClick();
        awaitOnMain(() -> pictures(album).length == 1);
        Bitmap shot = BitmapFactory.decodeFile(pictures(album)[0].getPath());
        assertNotNull(shot);

        nextTap();
        live.bottomBar.findViewById(R.id.radio_button_2).performClick();
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        RecyclerView photos = findRecycler(profile.findViewById(R.id.cotentView));
        awaitOnMain(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);   // a day header and the photo
    }

    private static File[] pictures(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
