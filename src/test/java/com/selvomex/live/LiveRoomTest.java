/*
 * Exercises the device live room in LiveRoomActivity: IM chat between a viewer and the anchor, the
 * viewer count, goods binding, and the two ways a live ends. The app's own IM client is logged in
 * as the test user in setUp; where the anchor must act, a second client is created, logged in as
 * the anchor and joined to the live's chat group, so the two sides talk through the group as on
 * real phones. Rooms are opened from intents carrying the same extras the plaza passes, with host
 * "0" for a viewer and "1" for the anchor. Waits go through awaitOnMain, because IM and server
 * answers arrive off the main thread.
 */
package com.selvomex.live;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.activity.SelectLiveProductActivity;
import com.selvomex.live.liveroom.LiveRoomController;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.welnetra.common.home.HomeRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device live room (LiveRoomActivity): IM chat, member count, ending the live. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private final LiveRig rig = new LiveRig();
    private String anchorId;

    @Before
    public void setUp() throws Exception {
        rig.start();
        // The room joins the live's IM group as the app's client, so that client must be logged in
        // before any room opens.
        rig.imLogin();
        // A second account, separate from the test user, so the viewer and the anchor are
        // different IM identities.
        anchorId = rig.server.register("13600000064", "secret12");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A viewer enters: the anchor hears the entry, the count shows both, chat goes both ways over the group. */
    @Test
    public void viewerChatsWithAnchorOverTheGroup() {
        rig.server.live.startLive(anchorId, "cam-64", "Puppies", "0");
        Map<String, Object> live = rig.server.live.liveOf("cam-64");
        String group = (String) live.get("chat_group_id");
        // A separate client so the anchor's login does not replace the viewer's session on the
        // app's shared instance.
        TIMManager anchor = TIMManager.createClient();
        anchor.init(RuntimeEnvironment.getApplication(), new TIMSdkConfig(1400000000));
        List<String> heard = new ArrayList<>();
        // Records the text of every element the anchor receives, in order, so later checks can
        // read the entry notice and the viewer's chat line.
        anchor.addMessageListener(list -> {
            for (TIMMessage m : list) {
                for (int i = 0; i < m.getElementCount(); i++) heard.add(((TIMTextElem) m.getElement(i)).getText());
            }
            return false;
        });
        boolean[] joined = {false};
        // Login and joining are chained through ok, so the join runs only after a successful login
        // and any error fails the test.
        anchor.login(anchorId, "sig", ok(() -> TIMGroupManager.forClient(anchor).applyJoinGroup(group, "", ok(() -> joined[0] = true))));
        awaitOnMain(() -> joined[0]);

        // Extras as a viewer's room gets them: host "0", the anchor as user_id, and the live's own
        // chat group and play URL from the server.
        Intent intent = new Intent().putExtra("chat_group_id", group).putExtra("device_id", "cam-64")
                .putExtra("host", "0").putExtra("nickname", (String) live.get("nickname")).putExtra("user_id", anchorId)
                .putExtra("play", (String) live.get("play_url"));
        LiveRoomActivity room = open(LiveRoomActivity.class, intent);
        // Two watchers, counting both the anchor already in the group and this viewer.
        awaitOnMain(() -> "2人观看".equals(room.viewersNum.getText().toString()));
        // The viewer's entry reaches the group before any chat, so it is the first thing the
        // anchor hears.
        assertTrue(heard.get(0).contains("进入直播间"));

        // The anchor speaks: the room's chat shows the line as "name:text".
        anchor.getConversation(TIMConversationType.Group, group).sendMessage(text(
                "{\"userName\":\"Anchor\",\"content\":\"Hello all\",\"icon\":\"\",\"userId\":\"" + anchorId + "\"}"), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
            }
        });
        awaitOnMain(() -> LiveRig.withText(room, "Anchor:Hello all") != null);

        // The viewer answers from the input row.
        ((EditText) room.findViewById(R.id.et_send_msg)).setText("Hi!");
        HomeRig.touch(HomeRig.shownRow(room.findViewById(R.id.tv_send_msg)));
        // The viewer's line goes out as the same JSON shape, so the anchor's record holds its
        // content field.
        awaitOnMain(() -> heard.stream().anyMatch(h -> h.contains("\"content\":\"Hi!\"")));
        // The viewer's own line shows under their name, which is their phone number.
        assertTrue(LiveRig.withText(room, LiveRig.PHONE + ":Hi!") != null);
    }

    /** When the anchor's chat group is deleted (the live ended), a viewer's room closes onto the finish page. */
    @Test
    public void viewerRoomClosesWhenTheGroupIsDeleted() {
        rig.server.live.startLive(anchorId, "cam-641", "Night", "0");
        Map<String, Object> live = rig.server.live.liveOf("cam-641");
        String group = (String) live.get("chat_group_id");
        TIMManager anchor = TIMManager.createClient();
        anchor.init(RuntimeEnvironment.getApplication(), new TIMSdkConfig(1400000000));
        boolean[] joined = {false};
        anchor.login(anchorId, "sig", ok(() -> TIMGroupManager.forClient(anchor).applyJoinGroup(group, "", ok(() -> joined[0] = true))));
        awaitOnMain(() -> joined[0]);
        // No play URL is given; this test watches only the IM side of the room.
        Intent intent = new Intent().putExtra("chat_group_id", group).putExtra("device_id", "cam-641")
                .putExtra("host", "0").putExtra("nickname", (String) live.get("nickname")).putExtra("user_id", anchorId);
        LiveRoomActivity room = open(LiveRoomActivity.class, intent);
        awaitOnMain(() -> "2人观看".equals(room.viewersNum.getText().toString()));

        // Deleting the group stands for the live ending; the room learns of it through IM, not
        // from the server.
        TIMGroupManager.forClient(anchor).deleteGroup(group, ok(() -> { }));
        awaitOnMain(room::isFinishing);
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish page is told it is not the anchor's own live, so it opens in the viewer's
        // form.
        assertEquals(false, finish.getBooleanExtra("IS_lIVE", true));
    }

    /** The anchor binds shop goods through the goods sheet, the badge counts them, then ends the live. */
    @Test
    public void anchorManagesGoodsThenEndsLive() {
        // The goods belong to the test user, who is the host of the room below, so the picker
        // lists them.
        String goodsId = rig.server.live.addGoods(rig.userId, "Cat food", "19.90", 8);
        LiveRoomActivity room = openHostRoom("cam-640", "Garden");

        // Goods: the sheet's "manage" opens the picker; the choice is saved on the room and the badge follows.
        HomeRig.touch(HomeRig.shown(room.getWindow().getDecorView(), "Goods"));
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gift_list_manage)));
        // The picker is started for a result, and the room later reads that result to update the
        // badge.
        org.robolectric.shadows.ShadowActivity.IntentForResult toGoods = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(SelectLiveProductActivity.class.getName(), toGoods.intent.getComponent().getClassName());
        SelectLiveProductActivity picker = open(SelectLiveProductActivity.class, toGoods.intent);
        awaitOnMain(() -> LiveRig.withText(picker, "Cat food") != null);
        HomeRig.touch(HomeRig.shown(picker.getWindow().getDecorView(), "Cat food"));
        // The navigation bar's right text confirms the choice; the picker sends it to the server,
        // then finishes.
        HomeRig.touch(HomeRig.reach(picker.findViewById(com.welnetra.common.R.id.NavBar_RightText)));
        awaitOnMain(() -> picker.isFinishing());
        // The binding is saved on the server before the room hears anything, so the server's list
        // is checked first.
        assertEquals(java.util.Arrays.asList(goodsId), rig.server.live.roomGoods("cam-640"));
        // Robolectric does not pass a finished screen's result back by itself, so the picker's
        // code and intent are handed to the room here.
        shadowOf(room).receiveResult(toGoods.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The badge counts bound goods: one chosen, so it reads 1.
        awaitOnMain(() -> "1".equals(((TextView) room.findViewById(R.id.tv_gift_num)).getText().toString()));

        // End: confirm, the server closes the live, the finish page shows its numbers.
        while (shadowOf(room).getNextStartedActivity() != null) {
            // the goods picker was answered above
        }
        HomeRig.touch(HomeRig.shownRow(room.findViewById(R.id.iv_close)));
        LiveRig.settle(900); // the confirm drops taps within its throttle window
        // The confirm dialog's right button ends the live; the room then asks the server to close
        // it before leaving.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        // Waits for the room to start its next screen, which follows the server's answer.
        awaitOnMain(() -> shadowOf(room).peekNextStartedActivity() != null);
        // The server no longer has a live under this camera.
        assertNull(rig.server.live.liveOf("cam-640"));
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        LiveFinishActivity page = open(LiveFinishActivity.class, finish);
        // No likes were given during this live, so the finish page shows 0.
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_like_num)).getText().toString());
    }

    /** Two chat lines handed over in one IM batch both show, and what the viewer is typing in full screen stays. */
    @Test
    public void batchOfChatLinesAllShowAndInputStays() {
        LiveRoomActivity room = openHostRoom("cam-642", "Yard");
        // Full screen brings up its own input box, which holds the text that must survive the
        // batch.
        HomeRig.touch(HomeRig.shownRow(room.findViewById(R.id.VideoPlayer_FullScreen)));
        room.fullScreenInput.setText("Half a");

        // The controller is held in a private field, so reflection reaches its IM listener.
        LiveRoomController controller = ReflectionHelpers.getField(room, "liveController");
        // Both lines go to the listener in one call, as the IM SDK delivers a batch, without going
        // through a second client.
        controller.messageListener.onNewMessages(Arrays.asList(
                text("{\"userName\":\"Amy\",\"content\":\"First\",\"icon\":\"\",\"userId\":\"u1\"}"),
                text("{\"userName\":\"Bob\",\"content\":\"Second\",\"icon\":\"\",\"userId\":\"u2\"}")));
        awaitOnMain(() -> LiveRig.withText(room, "Amy:First") != null);
        assertTrue(LiveRig.withText(room, "Bob:Second") != null);
        // Showing new chat lines must leave the full-screen input's unsent text as it was.
        assertEquals("Half a", room.fullScreenInput.getText().toString());
    }

    /**
     * Wraps a body as a one-element text message, the form the room parses for chat lines.
     */
    static TIMMessage text(String body) {
        TIMMessage m = new TIMMessage();
        TIMTextElem e = new TIMTextElem();
        e.setText(body);
        m.addElement(e);
        return m;
    }

    /** Starts the user's live from camera, opens its room as the host and waits until it counts its one viewer. */
    private LiveRoomActivity openHostRoom(String camera, String name) {
        // The live is started under the test user, so the room opened below is the test user's
        // own.
        rig.server.live.startLive(rig.userId, camera, name, "0");
        Map<String, Object> live = rig.server.live.liveOf(camera);
        Intent intent = new Intent().putExtra("chat_group_id", (String) live.get("chat_group_id"))
                .putExtra("device_id", camera).putExtra("host", "1").putExtra("nickname", (String) live.get("nickname"))
                .putExtra("user_id", rig.userId).putExtra("play", (String) live.get("play_url"));
        LiveRoomActivity room = open(LiveRoomActivity.class, intent);
        // Only the host is in the group, so the count reads 1.
        awaitOnMain(() -> "1人观看".equals(room.viewersNum.getText().toString()));
        return room;
    }

    /**
     * Turns an IM callback into one that runs then on success and fails the test with the error
     * code and description on error.
     */
    private static TIMCallBack ok(Runnable then) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }

            @Override
            public void onSuccess() {
                then.run();
            }
        };
    }
}
