package live;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.selvomex.live.LiveRig;

import com.welnetra.common.home.HomeRig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import commonbase.bean.LiveInfo;
import commonbase.bean.VideoInfo;
import live.ui.activity.DeviceLiveActivity;
import live.ui.activity.FindBaseActivity;
import live.ui.activity.LiveActivity;
import live.ui.activity.LiveCommentActivity;
import live.ui.activity.LiveTalentActivity;
import live.ui.activity.PhoneLiveEndActivity;
import live.ui.activity.SelectGoodsActivity;
import live.ui.activity.VideoPlayerActivity;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older live screens, started as their older callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OlderLiveTest {

    private final LiveRig rig = new LiveRig();
    private java.net.ServerSocket ingest;

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.initStorage();
        rig.server.live.certified(rig.userId, LiveRig.PHONE, "张三", "11010519491231002X");
        ingest = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()); // the RTMP ingest a push reaches
        rig.server.live.rtmpPort = ingest.getLocalPort();
        Thread accepting = new Thread(() -> {
            try {
                while (true) ingest.accept().getInputStream(); // held open as an RTMP server keeps a push
            } catch (java.io.IOException closed) {
                // the test ended
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    @After
    public void tearDown() throws Exception {
        ingest.close();
        rig.stop();
    }

    /** A phone live: cover and title, start on the server, end, and the end screen closes it without a replay. */
    @Test
    public void phoneLiveStartsAndEnds() throws Exception {
        LiveActivity live = open(LiveActivity.class, new Intent());
        // The user picks a cover once the screen shows the last live's (its answer sets the cover and title).
        HomeRig.awaitSettled();
        assertEquals(LiveRig.PHONE + "'s live", ((EditText) live.findViewById(R.id.et_video_title)).getText().toString()); // the user's name
        coverAndTitle(live, "Evening walk");
        HomeRig.tap(HomeRig.shownRow(withText(live, "Start the live")));
        String phoneLive = "phone-" + rig.userId;
        awaitOnMain(() -> rig.server.live.liveOf(phoneLive) != null);
        assertEquals("Evening walk", rig.server.live.liveOf(phoneLive).get("title"));
        awaitOnMain(() -> !live.findViewById(R.id.LaunchLive_VideoSetLayout).isShown()); // the app got the live and pushes

        HomeRig.tap(HomeRig.shownRow(live.findViewById(R.id.mClose)));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) { // the end-live question (not a push notice)
            android.widget.TextView question = d.findViewById(com.welnetra.common.R.id.MessageDialog_Content);
            if (d.isShowing() && question != null && "End this live?".contentEquals(question.getText())) {
                HomeRig.tap(HomeRig.shownRow(d.findViewById(com.welnetra.common.R.id.MessageDialog_RightBtn)));
            }
        }
        Intent end = shadowOf(live).getNextStartedActivity();
        assertEquals(PhoneLiveEndActivity.class.getName(), end.getComponent().getClassName());
        awaitOnMain(() -> rig.server.live.liveOf(phoneLive) == null);
        PhoneLiveEndActivity endScreen = open(PhoneLiveEndActivity.class, end);
        HomeRig.tap(HomeRig.shownRow(withText(endScreen, "Close")));
        awaitOnMain(endScreen::isFinishing);
    }

    /** With no camera to stream from, tapping the picker's "no device" row keeps the phone: the live starts from it. */
    @Test
    public void theNoDeviceRowKeepsThePhoneLive() throws Exception {
        LiveActivity live = open(LiveActivity.class, new Intent());
        HomeRig.awaitSettled();
        LiveRig.touchRowEnd(live, live.findViewById(R.id.rl_camera_add)); // beside the cover: the device picker
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1); // 你还未添加可直播的设备
        assertEquals("手机", ((android.widget.TextView) live.findViewById(R.id.mTv01)).getText().toString());
        coverAndTitle(live, "Evening walk");
        HomeRig.tap(HomeRig.shownRow(withText(live, "Start the live")));
        awaitOnMain(() -> rig.server.live.liveOf("phone-" + rig.userId) != null);
        assertEquals("Evening walk", rig.server.live.liveOf("phone-" + rig.userId).get("title"));
    }

    /** Adds a cover from the album to the live set-up screen, types its title and waits for the cover's upload. */
    private static void coverAndTitle(LiveActivity live, String title) throws Exception {
        HomeRig.tap(HomeRig.shownRow(withText(live, "Add the cover")));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // album
        shadowOf(Looper.getMainLooper()).idle();
        LiveRig.pickAndCropPhoto(live);
        ((EditText) live.findViewById(R.id.et_video_title)).setText(title);
        awaitOnMain(() -> "Uploaded successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** A goods-show live: the goods list's add cell picks goods from the shop, and the live starts with them bound. */
    @Test
    public void goodsShowLiveStartsWithThePickedGoods() throws Exception {
        String apples = rig.server.live.addGoods(rig.userId, "Apples", "12.5", 30);
        LiveActivity live = open(LiveActivity.class, new Intent().putExtra("intent_string", 1));
        HomeRig.awaitSettled();
        coverAndTitle(live, "Fruit stall");
        HomeRig.touch(HomeRig.reach(live.findViewById(R.id.mTv11)));   // Choose a category (its hint): the goods categories
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        assertEquals("Clothing", ((android.widget.TextView) live.findViewById(R.id.mTv11)).getText().toString());

        HomeRig.tap(HomeRig.shownRow(withText(live, "Add goods")));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(273, pick.requestCode);
        SelectGoodsActivity select = open(SelectGoodsActivity.class, pick.intent);
        awaitOnMain(() -> withText(select, "Apples") != null);
        HomeRig.tapText(select.getWindow().getDecorView(), "Apples");
        HomeRig.tapText(select.getWindow().getDecorView(), "Done");
        shadowOf(live).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        awaitOnMain(() -> withText(live, "Apples") != null);

        HomeRig.tap(HomeRig.shownRow(withText(live, "Start the live")));
        awaitOnMain(() -> rig.server.live.liveOf("phone-" + rig.userId) != null);
        assertEquals(java.util.Collections.singletonList(apples), rig.server.live.roomGoods("phone-" + rig.userId));
    }

    /** A device live again from my lives opens on the server with the camera; my lives then end it. */
    @Test
    public void deviceLiveStartsOnTheServer() {
        LiveInfo info = new LiveInfo();
        info.setDeviceId("cam-76");
        info.setGroupId("1");
        info.setGroupName("Life");
        info.setLiveTitle("Garden");
        info.setCoverURL("file:///cover.jpg");
        info.setVideoPwd("");
        DeviceLiveActivity screen = open(DeviceLiveActivity.class, new Intent().putExtra("intent_string", info));
        LiveRig.touchRowEnd(screen, withText(screen, "Life")); // the category row, beside its words
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(screen, "Pets"));
        HomeRig.tap(HomeRig.shownRow(withText(screen, "Save")));
        awaitOnMain(() -> rig.server.live.liveOf("cam-76") != null);
        assertEquals("Garden", rig.server.live.liveOf("cam-76").get("title"));
        awaitOnMain(screen::isFinishing);

        // My lives (as the older my-live screen hosts its page): the row's options close the live.
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        mine.ui.fragment.MyLiveFragment lives = new mine.ui.fragment.MyLiveFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("intent_string", false);
        lives.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lives).commitNow();
        awaitOnMain(() -> withText(host, "Garden") != null);
        HomeRig.tap(HomeRig.shownRow(LiveRig.rowWith(host, "Garden", mine.R.id.older_item_action).findViewById(mine.R.id.older_item_action)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // start it again: its settings
        shadowOf(Looper.getMainLooper()).idle();
        DeviceLiveActivity again = open(DeviceLiveActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        assertEquals("Garden", ((EditText) again.findViewById(R.id.et_video_title)).getText().toString());
        HomeRig.tap(HomeRig.shownRow(LiveRig.rowWith(host, "Garden", mine.R.id.older_item_action).findViewById(mine.R.id.older_item_action)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1); // close the live
        shadowOf(Looper.getMainLooper()).idle();
        HomeRig.tap(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(mine.R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.live.liveOf("cam-76") == null);
    }

    /** A device live set up afresh: the add-camera row tells that a camera is needed first. */
    @Test
    public void theAddCameraRowOpensItsDialog() {
        DeviceLiveActivity screen = open(DeviceLiveActivity.class, new Intent());
        HomeRig.tap(HomeRig.shownRow(screen.findViewById(R.id.rl_camera_add)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A short video handed on by the recorder is published: the video and its cover uploaded, the video saved. */
    @Test
    public void shortVideoIsPublished() throws Exception {
        java.util.HashMap<String, Object> recorded = new java.util.HashMap<>();
        recorded.put("userId", rig.userId);
        recorded.put("localVideoPath", file("clip.mp4"));
        recorded.put("localCoverPath", file("clip.jpg"));
        recorded.put("duration", "6000");
        recorded.put("uploadStatus", 0);
        recorded.put("createTime", "2026-12-15");
        live.ui.activity.PublishActivity publish = open(live.ui.activity.PublishActivity.class, new Intent().putExtra("intent_string", recorded));
        // Its cover can be picked again from the album.
        HomeRig.tap(HomeRig.shownRow(publish.findViewById(R.id.iv_video_cover)));
        HomeRig.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // Album
        assertEquals(Intent.ACTION_PICK, shadowOf(publish).getNextStartedActivity().getAction());
        ((EditText) publish.findViewById(R.id.et_video_title)).setText("Sunset");
        HomeRig.tap(HomeRig.shownRow(withText(publish, "Publish")));
        awaitOnMain(() -> !rig.server.live.videosOf(rig.userId).isEmpty());
        assertEquals("Sunset", rig.server.live.videosOf(rig.userId).get(0).get("title"));
        assertEquals("1", rig.server.live.videosOf(rig.userId).get(0).get("status"));
    }

    private static String file(String name) throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    /** Another user's open live, tapped in the popular lives, plays in the older player, which joins its chat and counts the viewer. */
    @Test
    public void anOpenLivePlaysFromThePopularLives() {
        String anchor = rig.server.register("13600000080", "secret80");
        String cam = rig.server.live.startLive(anchor, "cam-80", "Porch", "0");
        LiveTalentActivity popular = open(LiveTalentActivity.class, new Intent().putExtra("intent_string", 2));
        ListView list = ((commonbase.widget.universallist.UniversalListView) popular.findViewById(R.id.Common_LV)).getListView();
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        assertEquals("Porch", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.older_item_title)).getText().toString());
        HomeRig.tapItem(list, 0);
        Intent play = shadowOf(popular).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        VideoPlayerActivity player = open(VideoPlayerActivity.class, play);
        awaitOnMain(() -> withText(player, "Porch") != null);
        awaitOnMain(() -> "1".equals(rig.server.live.liveOf(cam).get("views")));
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    /** Search results open what they show: a found live plays, its anchor's page opens, found goods and stores open their pages. */
    @Test
    public void searchResultsOpenWhatTheyShow() {
        String anchor = rig.server.register("13600000081", "secret81");
        String cam = rig.server.live.startLive(anchor, "cam-81", "Garden tour", "0");
        FindBaseActivity lives = search(0, "Garden");
        awaitOnMain(() -> withText(lives, "Garden tour") != null);
        HomeRig.tapText(lives.getWindow().getDecorView(), "Garden tour");
        Intent play = shadowOf(lives).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(rig.server.live.liveOf(cam).get("video_id"), play.getStringExtra("intent_string"));
        HomeRig.tap(HomeRig.shownRow(lives.findViewById(R.id.CommonTab_Right))); // the anchors found
        HomeRig.tapText(page(lives, live.ui.fragment.SearchLiveUserFragment.class), rig.server.nicknameOfUser(anchor));
        Intent home = shadowOf(lives).getNextStartedActivity();
        assertEquals("mine.ui.activity.PersonalHomePageActivity", home.getComponent().getClassName());
        assertEquals(anchor, home.getStringExtra("intent_string"));

        String gloves = rig.server.live.addGoods(anchor, "Garden gloves", "9.9", 5);
        FindBaseActivity goods = search(2, "gloves");
        HomeRig.awaitSettled();   // the results land on the first tab once its answers are in
        awaitOnMain(() -> withText(goods, "Garden gloves") != null);
        HomeRig.tap(HomeRig.shownRow(withText(goods, "Garden gloves")));
        Intent goodsPage = shadowOf(goods).getNextStartedActivity();
        assertEquals(com.welnetra.common.ui.activity.BrowserActivity.class.getName(), goodsPage.getComponent().getClassName());
        assertTrue(goodsPage.getStringExtra("intent_string").endsWith("goods_id=" + gloves));
        HomeRig.tap(HomeRig.shownRow(goods.findViewById(R.id.CommonTab_centre))); // the popular goods found
        HomeRig.tapText(page(goods, live.ui.fragment.SeachLive_ShopFragment.class), "Garden gloves");
        assertEquals(goodsPage.getStringExtra("intent_string"), shadowOf(goods).getNextStartedActivity().getStringExtra("intent_string"));

        com.welnetra.common.api.ApiClient.getInstance().applyOpenStore("store", "file:///logo.png", "Garden shop", "Plants", "Shenzhen", entity -> { });
        awaitOnMain(() -> rig.server.shop.storeOf(rig.userId) != null);
        FindBaseActivity stores = search(1, "Garden");
        awaitOnMain(() -> withText(stores, "Garden shop") != null);
        HomeRig.tapText(stores.getWindow().getDecorView(), "Garden shop");
        Intent storePage = shadowOf(stores).getNextStartedActivity();
        assertEquals(com.welnetra.common.ui.activity.BrowserActivity.class.getName(), storePage.getComponent().getClassName());
        assertTrue(storePage.getStringExtra("intent_string").endsWith("seller_id=" + rig.userId));
    }

    /** The result page of a find screen that a fragment of this type shows. */
    private static android.view.View page(FindBaseActivity find, Class<?> type) {
        for (android.support.v4.app.Fragment page : find.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The find screen of a kind (0 lives, 1 stores, 2 goods), searched for word. */
    private static FindBaseActivity search(int kind, String word) {
        FindBaseActivity find = open(FindBaseActivity.class, new Intent().putExtra("intent_string", kind));
        ((EditText) find.findViewById(R.id.et_keyword)).setText(word);
        HomeRig.tapText(find.getWindow().getDecorView(), "Search");
        return find;
    }

    /** A comment typed under a live is sent to the server and listed. */
    @Test
    public void commentIsSent() {
        String liveId = rig.server.live.startLive(rig.userId, "cam-77", "Porch", "0");
        VideoInfo video = new VideoInfo();
        video.setCameraId(liveId);
        LiveCommentActivity screen = open(LiveCommentActivity.class, new Intent().putExtra("intent_bean", video));
        ((EditText) screen.findViewById(R.id.et_detail_Comment)).setText("Lovely flowers");
        HomeRig.tap(HomeRig.shownRow(withText(screen, "Send")));
        awaitOnMain(() -> !rig.server.live.commentsOf(liveId).isEmpty());
        Map<String, Object> comment = rig.server.live.commentsOf(liveId).get(0);
        assertEquals("Lovely flowers", comment.get("content"));
        awaitOnMain(() -> withText(screen, "Lovely flowers") != null);
    }
}
