/*
 * Tests the About screen, the app update flow and two web pages, using the server and helpers from
 * AccountTestSupport. The update tests first run the start-up version check and wait for its
 * answer, then tap the version row. If a newer release is published, an UpdateDialog shows the
 * version and notes, and confirming it queues one DownloadManager download of that release's apk.
 * If no newer release exists, no update dialog appears and a toast shows instead. The link tests
 * check that the privacy entry and the Me tab's contact entry open BrowserActivity with the URL
 * from ApiClient.
 */
package com.welnetra.common.account;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AboutActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the app update check and download, the agreement and contact-us pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountAboutTest extends AccountTestSupport {

    @Test
    public void newerReleaseIsOfferedAndDownloaded() {
        // Version 99.1.0 is newer than the app's own version. The size is 25 × 1048576 =
        // 26,214,400 bytes.
        server.account.publish("99.1.0", "修复若干问题", 25L * 1048576);
        // This must run before About opens, because the tap reads the stored check result rather
        // than asking the server again.
        checkVersionAtStart();
        AboutActivity about = launch(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));

        tap(about, R.id.settings_version_lay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        // endsWith is used because the label shows the version after other text.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString().endsWith("99.1.0"));
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        // Installed before the confirm tap, because AppUpdater checks that this provider is
        // enabled before downloading.
        installDownloadsProvider();
        tap(HomeRig.shownRow(dialog.findViewById(R.id.tv_update_ok)));

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            // Exactly one download is queued. Its URI is the server URL plus
            // /download/app-<version>.apk.
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals(server.url() + "/download/app-99.1.0.apk",
                    queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
    }

    @Test
    public void noNewerReleaseShowsNoUpdateDialog() {
        checkVersionAtStart();
        AboutActivity about = launch(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));

        tap(about, R.id.settings_version_lay);

        // The result is false whether no dialog was shown or the latest dialog is of another kind.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void agreementOpensInTheBrowser() {
        AboutActivity about = launch(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        tap(about, R.id.about_privacy_tv);

        Intent page = nextStarted(about);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL travels in the "intent_string" extra.
        assertEquals(ApiClient.getInstance().agreeUserHtmlUrl, page.getStringExtra("intent_string"));
    }

    @Test
    public void contactUsOnTheMeTabOpensItsPage() {
        loggedIn();
        // MineFragment is hosted in a bare FragmentActivity. commitNow attaches it synchronously,
        // so getView is ready on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();

        tap(HomeRig.shownRow(mine.getView().findViewById(R.id.tv_us)));

        Intent page = nextStarted(host);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiClient.getInstance().contactUsHtmlUrl, page.getStringExtra("intent_string"));
    }

    /** What IniIntentService does at app start: ask the server about the app's version. */
    private static void checkVersionAtStart() {
        // Loading the user entity starts the check. The wait ends once the result map holds a
        // non-empty "update" value.
        BaseContext.instance.loadUserEntity();
        awaitOnMain(() -> !MapUtils.getString(BaseContext.instance.getUserEntity().getResultMap(), "update").isEmpty());
    }

    /** The system's download provider, which AppUpdater checks is enabled. */
    private static void installDownloadsProvider() {
        // A minimal package record under the downloads provider's name, enough for the package
        // manager to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.downloads";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
