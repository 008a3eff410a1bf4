/*
 * Checks the older base layer under Robolectric: the logo splash and its deep-link path, the
 * welcome guide, the live rules web page, the list and tab base classes, the chat room widget and
 * the phone player's mute switch. There is no shared setup; each test that needs a server starts
 * its own LiveRig and stops it at the end. The base classes are driven through small public static
 * subclasses declared here (LivesList, PageFragment, TwoTabs, PlayerScreen). These fill in the
 * hooks each base calls while it is set up.
 */
package commonbase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lanmenex.android.ui.activity.LiveRules;
import com.lanmenex.android.ui.activity.LogoSplashActivity;
import com.lanmenex.android.ui.activity.MainActivity;
import com.lanmenex.android.ui.activity.WelcomeActivity;
import com.lanmenex.commonbase.R;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.selvomex.live.LiveRig;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.SplashActivity;
import com.welnetra.common.widget.universallist.config.ListParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import commonbase.bean.ChatRoomInfo;
import commonbase.bean.VideoInfo;
import commonbase.listener.ChatRoomListener;
import commonbase.ui.activity.CommonListActivity;
import commonbase.ui.activity.CommonTabActivity;
import commonbase.ui.activity.TabSide;
import commonbase.ui.fragment.BaseFragment;
import commonbase.widget.ChatRoomLayout;
import commonbase.widget.avlib.player.PhonePlayer;
import commonbase.widget.universallist.UniversalListView;
import live.ui.activity.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older base layer's start screens, live rules page, list and tab bases and chat room. */
@RunWith(RobolectricTestRunner.class)
public class OlderBaseLayerTest {

    @Test
    public void logoSplashGoesOnToTheSplashWithItsPermissions() {
        // Both permissions are granted before the splash is built, so it can go on during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogoSplashActivity logo = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();

        // Already during setup, the splash has started SplashActivity and is finishing itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    /** A deep link's video opens over the older main screen, which shows its four tabs and, once, its live tip. */
    @Test
    public void aDeepLinksVideoOpensOverTheOlderMainScreen() throws Exception {
        LiveRig rig = new LiveRig().start();
        // With a VIEW intent carrying video_id=V42, the splash goes to MainActivity instead of
        // SplashActivity.
        LogoSplashActivity logo = Robolectric.buildActivity(LogoSplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?video_id=V42"))).setup().get();
        Intent started = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen is built from the splash's intent, so the video id travels on with it.
        MainActivity main = LiveRig.open(MainActivity.class, started);
        for (String tab : new String[]{"Find", "Store", "Device", "Me"}) assertTrue(LiveRig.withText(main, tab).isShown());
        // The main screen itself starts the player, passing the link's video id under
        // intent_string.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("V42", video.getStringExtra("intent_string"));
        HomeRig.tapText(main.getWindow().getDecorView(), main.getString(R.string.older_live_intro));   // the first launch's live tip goes
        assertFalse(main.findViewById(R.id.live_intro).isShown());
        rig.stop();
    }

    @Test
    public void welcomeShowsItsGoButtonOnTheLastGuidePageAndGoesOn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.guide_pager);
        TextView go = welcome.findViewById(R.id.guide_go);
        // Three guide pages; the go button exists from the start but stays hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Start now", go.getText().toString());
        assertFalse(go.isShown());

        // Turning to the last page, index 2, makes the button show.
        pager.setCurrentItem(2);
        assertTrue(go.isShown());
        HomeRig.tap(HomeRig.shownRow(go));

        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveRulesShowsTheRulesPage() {
        // With intent_string 0 and a camera id, the screen must load the rules URL and show the
        // Live rules title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRules.class)
                .putExtra("intent_string", "0").putExtra("macId", "CAM1");
        LiveRules rules = Robolectric.buildActivity(LiveRules.class, intent).setup().get();

        WebView page = rules.findViewById(R.id.Browser_WV);
        assertEquals("https://app.example/index.php?m=pay&c=index&a=live_rule", shadowOf(page).getLastLoadedUrl());
        TextView title = rules.findViewById(R.id.NavBar_Title);
        assertEquals("Live rules", title.getText().toString());
        // isShown also needs every ancestor to be visible, so this checks the whole nav bar.
        assertTrue(title.isShown());
    }

    /** A list screen as the older trees make one: the user's open lives. */
    public static class LivesList extends CommonListActivity {
        @Override
        protected void initData() {
            // Request settings for the list: myLiveUrl as the source, tag lives, and page and data
            // as the paging and row keys.
            ListParams params = new ListParams();
            params.setUrl(ApiClient.getInstance().myLiveUrl);
            params.setTag("lives");
            params.setPageKey("page");
            params.setDataKeys("data");
            // The adapter puts each row map's title into text1, the single line of
            // simple_list_item_1.
            listView.setup(params, new UniversalListAdapter<Map<String, Object>>(this, android.R.layout.simple_list_item_1) {
                @Override
                protected void convert(ItemViewHolder holder, Map<String, Object> item) {
                    holder.setText(android.R.id.text1, MapUtils.getString(item, "title"));
                }
            });
        }
    }

    @Test
    public void commonListActivityListsTheServersRows() throws Exception {
        LiveRig rig = new LiveRig().start();
        try {
            // A live titled Garden is started for the rig's user before the screen opens, so the
            // first fetch finds it.
            rig.server.live.startLive(rig.userId, "CAM1", "Garden", "1");
            LivesList screen = LiveRig.open(LivesList.class, new Intent(RuntimeEnvironment.getApplication(), LivesList.class));
            ListView list = ((UniversalListView) screen.findViewById(R.id.Common_LV)).getListView();
            // Both a positive count and a non-null first item are needed before the title can be
            // read.
            LiveRig.awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getAdapter().getItem(0) != null);

            assertEquals("Garden", MapUtils.getString(list.getAdapter().getItem(0), "title"));
        } finally {
            rig.stop();
        }
    }

    /**
     * A minimal page for the tab base to host: the empty-list layout, with nothing to load.
     */
    public static class PageFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.list_empty_adapte;
        }

        @Override
        protected void initData() {
        }
    }

    /** A two-tab screen as the older trees make one. */
    public static class TwoTabs extends CommonTabActivity {
        /**
         * Nothing extra happens on a tap; the test shows the base turns the pager itself.
         */
        @Override
        protected void handleTabClick(TabSide tab) {
        }

        @Override
        protected int getDefaultTab() {
            // Tab 0 is shown first.
            return 0;
        }

        @Override
        protected String[] getTabTitles() {
            // The second title appears on the CommonTab_Right view, as the test checks.
            return new String[]{"Videos", "Alarms"};
        }

        @Override
        protected ArrayList<BaseFragment> getFragments() {
            // Two pages, one for each title.
            ArrayList<BaseFragment> pages = new ArrayList<>();
            pages.add(new PageFragment());
            pages.add(new PageFragment());
            return pages;
        }
    }

    @Test
    public void commonTabActivityTurnsToTheTabTapped() {
        TwoTabs screen = Robolectric.buildActivity(TwoTabs.class).setup().get();
        TextView right = screen.findViewById(R.id.CommonTab_Right);
        assertEquals("Alarms", right.getText().toString());

        HomeRig.tap(HomeRig.shownRow(right));

        // Tapping the right tab must move the pager to page 1.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.CommonTab_VP)).getCurrentItem());
    }

    @Test
    public void chatRoomShowsTheHistoryOnEnteringSendsAMessageAndShowsOneReceived() throws Exception {
        LiveRig rig = new LiveRig().start();
        String live = rig.server.live.startLive(rig.userId, "CAM1", "Garden", "0");
        // The new live's record names its chat group, the room both clients use.
        String roomId = (String) rig.server.live.liveOf(live).get("chat_group_id");
        // A separate chat client acts as the viewer, so messages pass between two parties.
        EMClient viewer = EMClient.createClient();
        List<String> heard = new ArrayList<>();
        // heard collects the text of every message the viewer receives.
        viewer.chatManager().addMessageListener(new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage m : messages) heard.add(((EMTextMessageBody) m.getBody()).getMessage());
            }

            public void onCmdMessageReceived(List<EMMessage> messages) { }

            public void onMessageRead(List<EMMessage> messages) { }

            public void onMessageDelivered(List<EMMessage> messages) { }

            public void onMessageChanged(EMMessage message, Object change) { }
        });
        viewer.loginWithToken("ticket-bob", "ticket-bob", new EMCallBack() {
            public void onSuccess() { }

            public void onError(int code, String error) { }

            public void onProgress(int progress, String status) { }
        });
        viewer.chatroomManager().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            public void onSuccess(EMChatRoom value) { }

            public void onError(int error, String errorMsg) { }
        });
        // Sent before the room widget exists, with USERNAME Bob and the chat-room type, so it
        // becomes the history the widget shows on entering.
        EMMessage earlier = EMMessage.createTxtSendMessage("welcome", roomId);
        earlier.setAttribute("USERNAME", "Bob");
        earlier.setChatType(EMMessage.ChatType.ChatRoom);
        viewer.chatManager().sendMessage(earlier);
        // Idling delivers the earlier message before the widget is built.
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomLayout room = new ChatRoomLayout(screen);
        screen.setContentView(room);
        List<String> shown = new ArrayList<>();
        // shouldJoinRoom returns true, so the widget joins the room; onMessage records the
        // USERNAME of each message the listener is given.
        room.enterRoom(new ChatRoomInfo(roomId, "ticket-anchor", "ticket-me", "Me"), live, live, new ChatRoomListener() {
            public boolean shouldJoinRoom() { return true; }

            public void onLoadingClick() { }

            public void onError(int errorCode, String message) { }

            public void onMessage(EMMessage message) { shown.add(message.getStringAttribute("USERNAME", "")); }

            public void onCmdMessage(EMMessage message) { }

            public void onRoomDestroyed(String roomId, String roomName) { }

            public void onMemberJoined(String roomId, String participant) { }

            public void onMemberExited(String roomId, String roomName, String participant) { }

            public void onRemovedFromRoom(String roomId, String roomName, String participant) { }
        });
        RecyclerView messages = room.findViewById(R.id.ChatRoom_MessageList);
        // Entering loads the history: one row, welcome.
        LiveRig.awaitOnMain(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);

        // The widget's own message reaches the viewer, so heard becomes [hello].
        room.sendMessage(EMMessage.createTxtSendMessage("hello", roomId));
        EMMessage reply = EMMessage.createTxtSendMessage("hi there", roomId);
        reply.setAttribute("USERNAME", "Bob");
        reply.setChatType(EMMessage.ChatType.ChatRoom);
        viewer.chatManager().sendMessage(reply);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[hello]", heard.toString());
        // onMessage fires for the live reply only, not for the history message, so shown holds a
        // single Bob.
        assertEquals("[Bob]", shown.toString());
        // Three rows: the history message, the widget's own hello, and Bob's reply.
        assertEquals(3, messages.getAdapter().getItemCount());
        // A holder of view type 0 is bound to rows 0 and 2 in turn; each shows the sender and text
        // as name: message.
        RecyclerView.ViewHolder row = messages.getAdapter().createViewHolder(messages, 0);
        messages.getAdapter().bindViewHolder(row, 0);
        assertEquals("Bob: welcome", ((TextView) row.itemView).getText().toString());
        messages.getAdapter().bindViewHolder(row, 2);
        assertEquals("Bob: hi there", ((TextView) row.itemView).getText().toString());
        rig.stop();
    }

    /**
     * An empty subclass of the base activity, used to host the player.
     */
    public static class PlayerScreen extends commonbase.ui.activity.BaseActivity {
    }

    @Test
    public void phonePlayersMuteAllReachesTheServer() throws Exception {
        LiveRig rig = new LiveRig().start();
        // The player is pointed at the live by using the live's id as the camera id, with the
        // rig's user as both viewer and anchor and chat_flag 0.
        String live = rig.server.live.startLive(rig.userId, "7", "Garden", "0");
        VideoInfo info = new VideoInfo();
        info.setType("1");
        info.setCameraId(live);
        info.setChatRoomId((String) rig.server.live.liveOf(live).get("chat_group_id"));
        info.setUserId(rig.userId);
        info.setAnchorId(rig.userId);
        info.setUserName("Me");
        info.setChat_flag("0");
        PlayerScreen screen = Robolectric.buildActivity(PlayerScreen.class).setup().get();
        PhonePlayer player = new PhonePlayer(screen);
        screen.setContentView(player);
        // The player is the screen's content, so its Mute all control can be found by its text.
        player.playWithListener(info, false, null);

        HomeRig.tap(HomeRig.shownRow(LiveRig.withText(screen, "Mute all")));
        // After the tap, the server's chat_flag for the live must read 0, and the control must be
        // checked.
        LiveRig.awaitOnMain(() -> "0".equals(rig.server.live.liveOf(live).get("chat_flag")));
        assertTrue(((android.widget.CheckBox) LiveRig.withText(screen, "Mute all")).isChecked());
        rig.stop();
    }
}
