package mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmenex.android.ui.activity.MainActivity;
import com.selvomex.live.LiveRig;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mine.ui.activity.AccountActivity;
import mine.ui.activity.IDInfoActivity;
import mine.ui.activity.MyFansActivity;
import mine.ui.activity.MyFollowActivity;
import mine.ui.activity.PersonalHomePageActivity;
import mine.ui.activity.RealNameAuthenActivity;
import mine.ui.activity.SettingActivity;
import commonbase.widget.universallist.UniversalListView;
import live.ui.activity.VideoPlayerActivity;
import mine.ui.fragment.MyLiveFragment;
import mine.ui.fragment.MyVideoFragment;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older "mine" screens, started as their older callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OlderMineTest {

    private final LiveRig rig = new LiveRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Settings (from the older main screen's Me tab) finds the newer release the server offers; its account screen logs out. */
    @Test
    public void settingsChecksTheVersionAndLogsOut() {
        rig.server.account.publish("99.0.0", "Fixes", 1 << 20);
        MainActivity main = open(MainActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(withText(main, "Me")));
        awaitOnMain(() -> withText(main, "Settings") != null);
        HomeRig.tap(HomeRig.shownRow(withText(main, "Settings")));
        SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        awaitOnMain(() -> withText(settings, "There is a new version") != null);

        HomeRig.tap(HomeRig.shownRow(withText(settings, "Account")));
        Intent account = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        AccountActivity screen = open(AccountActivity.class, account);
        HomeRig.tap(HomeRig.shownRow(withText(screen, "Log out")));
        HomeRig.tap(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(com.welnetra.common.R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> !AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Me tab's real-name row, tapped before the user info is in, waits for it; then it opens the verification. */
    @Test
    public void realNameRowTappedBeforeTheUserInfoWaitsThenOpensTheVerification() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Taps that let no answer in meanwhile (the rig's tap would first let the tab's user info in).
        HomeRig.reach(withText(main, "Me")).performClick();
        main.getSupportFragmentManager().executePendingTransactions(); // the tab shows; its user-info request is out
        main.findViewById(R.id.rl_my_identity).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        awaitOnMain(() -> withText(main, "未认证") != null);
        HomeRig.tap(HomeRig.shownRow(withText(main, "Real-name verification")));
        assertEquals(RealNameAuthenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A malformed id number is refused on the screen; a good one with the photo is sent to the server. */
    @Test
    public void realNameRefusesAMalformedIdAndSendsAGoodOne() throws Exception {
        rig.initStorage();
        RealNameAuthenActivity screen = open(RealNameAuthenActivity.class, new Intent());
        EditText name = screen.findViewById(R.id.RNAuthen_UserReallyName);
        EditText id = screen.findViewById(R.id.RNAuthen_IDNumber);
        name.setText("张三");
        id.requestFocus();
        id.setText("12345");
        name.requestFocus();
        assertEquals("身份证号码输入错误", ShadowToast.getTextOfLatestToast());

        HomeRig.tap(HomeRig.shownRow(screen.findViewById(R.id.RNAuthen_Image)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // 相册
        shadowOf(Looper.getMainLooper()).idle();
        LiveRig.pickAndCropPhoto(screen);
        id.setText("11010519491231002X");
        awaitOnMain(() -> screen.findViewById(R.id.RNAuthen_Submit).isEnabled());
        assertNull(rig.server.live.certificationOf(rig.userId));
        HomeRig.tap(HomeRig.shownRow(screen.findViewById(R.id.RNAuthen_Submit)));
        awaitOnMain(() -> rig.server.live.certificationOf(rig.userId) != null);
        assertEquals("11010519491231002X", rig.server.live.certificationOf(rig.userId).get("id_num"));

        // Once the review passes, the Me tab's identity row opens the ID info, which shows them.
        rig.server.live.review(rig.userId, true);
        IDInfoActivity info = open(IDInfoActivity.class, new Intent());
        awaitOnMain(() -> withText(info, "张三") != null && withText(info, "11010519491231002X") != null);
    }

    /** A user's page follows them with its Follow button and opens their fans from its Fans row. */
    @Test
    public void thePersonalPageFollowsTheUserAndOpensTheirFans() {
        String friend = rig.server.register("13600000080", "secret80");
        String friendName = rig.server.nicknameOfUser(friend);
        PersonalHomePageActivity page = open(PersonalHomePageActivity.class, new Intent().putExtra("intent_string", friend));
        awaitOnMain(() -> withText(page, friendName) != null);

        HomeRig.tap(HomeRig.shownRow(withText(page, "Follow")));
        awaitOnMain(() -> rig.server.live.follows(rig.userId, friend) && withText(page, "Following") != null);
        // the page keeps its user, with one fan more
        assertTrue(withText(page, friendName) != null);
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.fansNum)).getText().toString());
        HomeRig.tap(HomeRig.shownRow(withText(page, "Fans")));
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(MyFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(friend, fans.getStringExtra("intent_string"));
    }

    /** Follows, fans and my lives list what the server holds. */
    @Test
    public void followsFansAndMyLivesListTheServer() {
        String friend = rig.server.register("13600000078", "secret78");
        String fan = rig.server.register("13600000079", "secret79");
        rig.server.live.follow(rig.userId, friend);
        rig.server.live.follow(fan, rig.userId);
        String friendName = rig.server.nicknameOfUser(friend);
        String fanName = rig.server.nicknameOfUser(fan);

        MyFollowActivity follows = open(MyFollowActivity.class, new Intent());
        awaitOnMain(() -> withText(follows, friendName) != null);
        MyFansActivity fans = open(MyFansActivity.class, new Intent());
        awaitOnMain(() -> withText(fans, fanName) != null);
        assertTrue(withText(fans, friendName) == null || friendName.equals(fanName));

        // My lives, as the older my-live screen hosts its page (argument "intent_string": replays or not).
        rig.server.live.startLive(rig.userId, "cam-78", "Porch", "0");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyLiveFragment lives = new MyLiveFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_string", false);
        lives.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lives).commitNow();
        awaitOnMain(() -> withText(host, "Porch") != null);
    }

    /** A short video the user published plays from my videos (the older my-videos page). */
    @Test
    public void myVideoPlays() throws Exception {
        java.io.File clip = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "sunset.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        com.welnetra.common.api.ApiClient.getInstance().saveVideo("publish", "", "Sunset", "file://" + clip.getPath(), "", "6000", "1", entity -> { });
        awaitOnMain(() -> !rig.server.live.videosOf(rig.userId).isEmpty());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyVideoFragment videos = new MyVideoFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_string", true);
        videos.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        ListView list = ((UniversalListView) videos.getView().findViewById(R.id.follow_list)).getListView();
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        HomeRig.tapItem(list, 0);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        VideoPlayerActivity player = screen.get();
        awaitOnMain(() -> withText(player, "Sunset") != null);
        screen.pause().stop().destroy();   // its player stops, and hears no later test's streams
    }
}
