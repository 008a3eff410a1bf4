/*
 * Walks a viewer from the live plaza through user search, following an anchor, the anchor's page
 * and its fans list, all against one server. The setup registers a second user as the anchor and
 * starts a live for them, and LiveRig logs the test's own user in. Every step reads the started
 * intent from the previous screen and opens it with LiveRig.open, because the test, not
 * Robolectric, carries each screen forward. awaitOnMain polls until answers from network threads
 * have reached the screens.
 */
package com.selvomex.live;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.live.activity.FansActivity;
import com.selvomex.live.activity.HomepageActivity;
import com.selvomex.live.activity.LiveBroadcastActivity;
import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.activity.SearchUserActivity;
import com.welnetra.common.home.HomeRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selvomex.live.LiveRig.awaitOnMain;
import static com.selvomex.live.LiveRig.open;
import static com.selvomex.live.LiveRig.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live plaza, user search, an anchor's page and the fans list. */
@RunWith(RobolectricTestRunner.class)
public class LivePlazaTest {

    /**
     * Serves as both the anchor's login and the search term; the anchor has no other name, so the
     * same text is also what the result row and the anchor's page show.
     */
    private static final String ANCHOR_PHONE = "13600000068";
    private final LiveRig rig = new LiveRig();
    private String anchorId;

    @Before
    public void setUp() throws Exception {
        rig.start();
        anchorId = rig.server.register(ANCHOR_PHONE, "secret12");
        // Puts a live under the anchor's camera so the plaza has a tile titled "Kittens live" to
        // show.
        rig.server.live.startLive(anchorId, "cam-68", "Kittens live", "0");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The plaza shows the anchor's live (tapping opens the room); search finds the anchor, follow, page, fans. */
    @Test
    public void plazaSearchFollowAnchorPageAndFans() {
        LiveBroadcastActivity plaza = open(LiveBroadcastActivity.class, new Intent());
        awaitOnMain(() -> withText(plaza, "Kittens live") != null);
        LiveRig.settle(900); // the live tile drops taps within its throttle window
        HomeRig.touch(HomeRig.shown(plaza.getWindow().getDecorView(), "Kittens live"));
        Intent room = shadowOf(plaza).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room gets the chat group the server made for this live, so viewer and anchor share
        // one IM group.
        assertEquals(rig.server.live.liveOf("cam-68").get("chat_group_id"), room.getStringExtra("chat_group_id"));
        // Host "0" opens the room as a viewer, not as the anchor.
        assertEquals("0", room.getStringExtra("host"));

        HomeRig.touch(HomeRig.shownRow(plaza.findViewById(R.id.tv_search)));
        Intent toSearch = shadowOf(plaza).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), toSearch.getComponent().getClassName());
        SearchUserActivity search = open(SearchUserActivity.class, toSearch);
        EditText box = search.findViewById(R.id.search);
        box.setText(ANCHOR_PHONE);
        // The search runs on the keyboard's search action, not on text changes, so setting the
        // text alone finds nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitOnMain(() -> withText(search, ANCHOR_PHONE) != null);
        // rowWith climbs from the matched phone text to the result row that holds the follow
        // button.
        HomeRig.touch(HomeRig.shownRow(LiveRig.rowWith(search, ANCHOR_PHONE, R.id.tv_attention).findViewById(R.id.tv_attention)));
        // Waits for the server to record the follow before the plaza and the fans count rely on
        // it.
        awaitOnMain(() -> rig.server.live.follows(rig.userId, anchorId));
        // the plaza's Follow tab loads its page again and drops its "following no one" note
        HomeRig.touch(HomeRig.shownRow(plaza.findViewById(R.id.rb_left)));
        awaitOnMain(() -> plaza.findViewById(R.id.ll_no_attention).getVisibility() == View.GONE);

        LiveRig.settle(900); // the row drops taps within its throttle window
        HomeRig.touch(HomeRig.shown(search.findViewById(R.id.recycle_list), ANCHOR_PHONE));   // the row, not the search box above it
        Intent toPage = shadowOf(search).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), toPage.getComponent().getClassName());
        HomepageActivity page = open(HomepageActivity.class, toPage);
        // Waits for the anchor's fans count to reach 1, the one follow made above.
        awaitOnMain(() -> "1".equals(((TextView) page.findViewById(R.id.tv_fans_num)).getText().toString()));
        assertEquals(ANCHOR_PHONE, ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());

        HomeRig.touch(HomeRig.shownRow(page.findViewById(R.id.tv_fans_num)));
        Intent toFans = shadowOf(page).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), toFans.getComponent().getClassName());
        FansActivity fans = open(FansActivity.class, toFans);
        // The follower listed is the test's own user, whose name is their phone number.
        awaitOnMain(() -> withText(fans, LiveRig.PHONE) != null);
    }
}
