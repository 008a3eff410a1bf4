/*
 * Drives four older screens under Robolectric against the server that HomeRig starts before each
 * test: the phone login, the drawer main screen with its About page, the shop web page and member
 * management. Each test builds an activity, fills or taps its views through HomeRig's helpers and
 * waits on the main looper with awaitOnMain for asynchronous replies. It then checks the next
 * started activity, the latest toast or the account state. The rig is started in setUp before any
 * screen is built, and stopped in tearDown even when an assertion fails.
 */
package com.welnetra.common.unreachable;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddNewMemberActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity_V1;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.ui.activity.MallActivity;
import com.welnetra.common.ui.activity.MembeManagementActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.ui.fragment.AboutFragment;
import com.welnetra.common.ui.fragment.MallFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static com.welnetra.common.home.HomeRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unreachable screens: the four screens that stood under src/main/java/src/ (the old login, the
 * drawer main screen with its About page, the shop page and member management).
 */
@RunWith(RobolectricTestRunner.class)
public class MisplacedScreensTest {

    /**
     * A new rig is created for each test, so the server and the account state it backs are set up
     * afresh every time.
     */
    private HomeRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        // The old login screen asks for the phone state too (HomeRig grants the others).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing ones included, so the rig's server does not
        // outlive the test.
        rig.stop();
    }

    @Test
    public void oldLoginLogsInAndOpensHome() {
        // setup() takes the activity through create, start, resume and visible, so the views
        // looked up below already exist.
        LoginActivity_V1 login = Robolectric.buildActivity(LoginActivity_V1.class).setup().get();
        ((EditText) login.findViewById(R.id.Login_User)).setText(HomeRig.PHONE);
        ((EditText) login.findViewById(R.id.Login_Pwd)).setText("secret12");
        // The login reply comes back asynchronously, so nothing is checked until the looper has
        // produced a started activity.
        tap(HomeRig.shownRow(login.findViewById(R.id.Login_Login)));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still finds it.
        awaitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Logged in with the id the rig's server assigned, which shows the login kept the server's
        // answer and did more than move to the next screen.
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(rig.userId, AccountManager.getInstance().getUserId());
    }

    @Test
    public void drawerMainScreenShowsHomeThenAbout() {
        // Logs in first so the drawer header has an account whose phone it can show, as checked
        // below.
        rig.loginToHome();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HomeFragment is added under that tag asynchronously, so the drawer is left alone until
        // it exists.
        awaitOnMain(() -> main.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        assertEquals(HomeRig.PHONE, ((TextView) main.findViewById(R.id.tv_menu_user_name)).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.id_drawerLayout);
        // Passing false skips the animation, so the menu list is usable at once.
        drawer.openDrawer(Gravity.START, false);   // the user swipes the menu open
        ListView menu = main.findViewById(R.id.left_menu_list);
        // Position 1 of the menu is the entry that brings up the fragment found under
        // AboutFragment.TAG.
        HomeRig.tapItem(menu, 1);
        // Gives the fragment transaction time to run before the visibility checks.
        HomeRig.settle(100);
        Fragment about = main.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
        // Home is hidden rather than removed, so its tag still resolves; if it were removed,
        // isHidden would be called on null.
        assertTrue(about.isVisible() && main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden());
        tap(HomeRig.shownRow(about.getView().findViewById(R.id.settings_version_lay)));
        // Compared with the app's own string resource, so the check follows the app's wording for
        // the up-to-date message.
        assertEquals(main.getString(R.string.Is_the_latest_version), ShadowToast.getTextOfLatestToast());

        // The drawer is opened again before its user header row is tapped; that row starts the
        // personal center screen.
        drawer.openDrawer(Gravity.START, false);
        tap(HomeRig.shownRow(main.findViewById(R.id.left_menu_user_lay)));
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopPageLoadsTheShopAndMembersOpenAddMember() {
        // MallActivity serves only as a host; the shop fragment is added to it by hand.
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        MallFragment shop = new MallFragment();
        // commitNow attaches the fragment synchronously, so getView() on the next lines is not
        // null.
        mall.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        android.webkit.WebView web = shop.getView().findViewById(R.id.EventWV);
        // The shop fragment's web view must have loaded ApiClient's appShopUrl; the shadow records
        // the last URL passed to loadUrl.
        assertEquals(ApiClient.getInstance().appShopUrl, shadowOf(web).getLastLoadedUrl());

        MembeManagementActivity members = Robolectric.buildActivity(MembeManagementActivity.class).setup().get();
        // The first right button of the member screen's nav bar must start the add-member screen.
        tap(HomeRig.shownRow(members.findViewById(R.id.NavBar_RightFirst)));
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(AddNewMemberActivity.class.getName(), next.getComponent().getClassName());
    }
}
