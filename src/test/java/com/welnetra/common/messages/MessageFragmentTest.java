package com.welnetra.common.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MessageRoutes;

import static com.welnetra.common.home.HomeRig.awaitOnMain;
import static org.junit.Assert.assertEquals;

/** The message centre on Home's tab3: messages by type, the unread dot, "mark all read". */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * A home harness, started fresh in setUp and stopped in tearDown.
     */
    private HomeRig rig;
    private MessageRoutes messages;

    @Before
    public void setUp() throws Exception {
        rig = new HomeRig().start();
        messages = rig.server.messages;
    }

    @After
    public void tearDown() {
        messages.stopFiles();
        rig.stop();
    }

    @Test
    public void messagesListByTypeAndMarkAllReadClearsTheDot() {
        // Times are in seconds; MOVE is 600 s old and CRY 60 s old, so CRY is the newer message.
        long now = System.currentTimeMillis() / 1000;
        messages.addMessage(rig.userId, "CAM0001", "QT2", "Nursery", "MOVE", now - 600);
        messages.addMessage(rig.userId, "CAM0001", "QT2", "Nursery", "CRY", now - 60);
        // Login comes after the messages exist, so the first load already includes both.
        HomeActivity home = rig.loginToHome();

        HomeRig.touch(HomeRig.reach(home.findViewById(R.id.radio_button_3)));
        // The tab's fragment is found by its tag once it has been added.
        awaitOnMain(() -> home.getSupportFragmentManager().findFragmentByTag("MessageFragment") != null);
        View page = home.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView();
        RecyclerView list = ((UniversalRVWithPullToRefresh) page.findViewById(R.id.recycle_view)).getRecyclerView();
        // Two rows and a visible dot mean both messages loaded as unread.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && dotShown(home));

        // newest first; each row is labelled by its type
        assertEquals(home.getString(R.string.cry_detect), rowText(list, 0, R.id.tv_content));
        assertEquals(home.getString(R.string.move_detection), rowText(list, 1, R.id.tv_content));
        // The newest, unread row shows status_new_msg.
        assertEquals(home.getString(R.string.status_new_msg), rowText(list, 0, R.id.tv_status));

        HomeRig.touch(HomeRig.shownRow(page.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(() -> !dotShown(home) && messages.unreadOf(rig.userId) == 0);
        awaitOnMain(() -> home.getString(R.string.status_msg_look).equals(rowText(list, 0, R.id.tv_status)));
    }

    /**
     * True while the unread dot in the bottom navigation is visible.
     */
    static boolean dotShown(HomeActivity home) {
        return home.bottomNavView.findViewById(R.id.dot_tips).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds and binds a new holder for the position, so any row can be read whether or not it is
     * laid out on screen.
     */
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
