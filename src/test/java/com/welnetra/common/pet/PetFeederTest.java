package com.welnetra.common.pet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.camera.CameraRig;
import com.welnetra.common.api.QCloudController;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.ui.activity.AddPetFeedPlanActivity;
import com.welnetra.common.ui.activity.AddPetFeedVoiceActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.EatRecordActivity;
import com.welnetra.common.ui.activity.PetFeedPlanActivity;
import com.welnetra.common.ui.activity.PetFeedVoiceActivity;
import com.welnetra.common.ui.activity.PetSurplusFoodActivity;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.welnetra.common.camera.CameraRig.awaitOnMain;
import static com.welnetra.common.camera.CameraRig.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet feeder (OD) from its live page: feed now, feeding plans, records;
 * feeding voices and remaining food (from the settings page's intents).
 */
@RunWith(RobolectricTestRunner.class)
public class PetFeederTest {

    /**
     * The device id shared by every test, added in setUp and used in each bean.
     */
    private static final String FEEDER = "PET0001";

    /**
     * A camera harness, started fresh in setUp and stopped in tearDown.
     */
    private CameraRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CameraRig().start();
        // The feeder is added with type OD, which gives the live page its pet controls.
        rig.addCamera(FEEDER, "OD");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void feedNowFromTheLivePageFeedsAndCounts() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera(FEEDER, "OD"));
        nextTap();
        // The control bar's "Pet feeding" entry opens the portion dialog.
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Pet feeding"));
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        HomeRig.touch(HomeRig.shownRow(drawn(feed).findViewById(R.id.btn_done)));        // the wheel starts on 2 portions
        awaitOnMain(() -> rig.server.pets.recordsOf(FEEDER).size() == 1);
        // The record's weight of 2 matches the wheel's starting value.
        assertEquals(2, rig.server.pets.recordsOf(FEEDER).get(0).get("weight"));
        // Today's total is shown as the portion count followed by the num_unit string, here "2"
        // plus that unit.
        String portions = "2" + live.getString(R.string.num_unit);
        awaitOnMain(() -> portions.equals(((TextView) live.findViewById(R.id.tv_today_feed)).getText().toString()));
    }

    @Test
    public void feedingPlanIsAddedEditedSwitchedAndDeleted() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera(FEEDER, "OD"));
        nextTap();
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Plans"));
        // The plans page's intent is captured and built with a controller, so pause and resume can
        // make it reload later.
        Intent toPlans = shadowOf(live).getNextStartedActivity();
        ActivityController<PetFeedPlanActivity> plans = Robolectric.buildActivity(PetFeedPlanActivity.class, toPlans).setup();

        // add: time and portions from the wheels, then save
        HomeRig.touch(HomeRig.shownRow(plans.get().findViewById(R.id.NavBar_RightFirst)));
        // open first checks that the captured intent targets the add screen.
        AddPetFeedPlanActivity add = open(AddPetFeedPlanActivity.class, shadowOf(plans.get()).getNextStartedActivity());
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.pet_feed_time)));
        // The time wheel is confirmed as it opens; the portions wheel below is drawn first so that
        // it reports its selection.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done)));
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.pet_feed_sum)));
        HomeRig.touch(HomeRig.shownRow(drawn(ShadowDialog.getLatestDialog()).findViewById(R.id.btn_done)));
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.tv_save)));
        awaitOnMain(add::isFinishing);
        List<Map<String, Object>> saved = rig.server.pets.plansOf(FEEDER);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).get("weight"));

        // Pause then resume makes the plans page reload from the server.
        plans.pause().resume();
        HomeRig.awaitSettled();
        // The row shows the saved trigger_time as it is stored.
        assertEquals(saved.get(0).get("trigger_time"), ((TextView) rowAt(plans.get(), 0, R.id.feed_time).findViewById(R.id.feed_time)).getText().toString());

        // edit: tap the row, pick 3 portions, save
        HomeRig.touch(HomeRig.shownRow(rowAt(plans.get(), 0, R.id.feed_time)));
        AddPetFeedPlanActivity edit = open(AddPetFeedPlanActivity.class, shadowOf(plans.get()).getNextStartedActivity());
        // The edit screen opens with the plan's 2 portions filled in.
        assertEquals("2", ((EntryView) edit.findViewById(R.id.pet_feed_sum)).getRightText());
        HomeRig.touch(HomeRig.shownRow(edit.findViewById(R.id.pet_feed_sum)));
        Dialog sum = ShadowDialog.getLatestDialog();
        ((com.welnetra.common.widget.wheelview.LoopView) sum.findViewById(R.id.loopView_sum)).setCurrentPosition(2);
        HomeRig.touch(HomeRig.shownRow(drawn(sum).findViewById(R.id.btn_done)));
        HomeRig.touch(HomeRig.shownRow(edit.findViewById(R.id.tv_save)));
        awaitOnMain(edit::isFinishing);
        assertEquals(3, rig.server.pets.plansOf(FEEDER).get(0).get("weight"));

        // switch off
        plans.pause().resume();
        HomeRig.awaitSettled();
        HomeRig.touch(HomeRig.shownRow(rowAt(plans.get(), 0, R.id.switch_open).findViewById(R.id.switch_open)));
        // Switching off stores "0" in the plan's switch.
        awaitOnMain(() -> "0".equals(rig.server.pets.plansOf(FEEDER).get(0).get("switch")));

        // delete: long press, confirm
        HomeRig.awaitSettled();
        // A long press opens the delete confirmation; its right button confirms.
        HomeRig.shownRow(rowAt(plans.get(), 0, R.id.feed_time)).performLongClick();
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.pets.plansOf(FEEDER).isEmpty());
        // Once the server's plan is gone, the list's item count has dropped to at most one.
        awaitOnMain(() -> find(plans.get().getWindow().getDecorView()).getAdapter().getItemCount() <= 1);
    }

    @Test
    public void feedingRecordsListTheFeeds() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera(FEEDER, "OD"));
        nextTap();
        HomeRig.touch(HomeRig.shown(live.ctrlBar, "Pet feeding"));
        HomeRig.touch(HomeRig.shownRow(drawn(ShadowDialog.getLatestDialog()).findViewById(R.id.btn_done)));
        awaitOnMain(() -> rig.server.pets.recordsOf(FEEDER).size() == 1);

        nextTap();
        // The bottom bar's "Feeding records" entry opens the records screen.
        HomeRig.touch(HomeRig.shown(live.bottomBar, "Feeding records"));
        EatRecordActivity records = open(EatRecordActivity.class, shadowOf(live).getNextStartedActivity());
        View record = rowAt(records, 1, R.id.tv_sum);                         // row 0 is the day's header
        assertEquals("2" + records.getString(R.string.num_unit), ((TextView) record.findViewById(R.id.tv_sum)).getText().toString());
        // A feed made from the live page is recorded with the snacks label.
        assertEquals(records.getString(R.string.snacks), ((TextView) record.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void ownFeederGoesFullScreenAndKeepsPlaying() {
        DeviceInfoActivity live = CameraRig.watch(CameraRig.camera(FEEDER, "OD"));
        nextTap();
        // The full-screen button hides the nav bar and keeps the video playing.
        HomeRig.touch(HomeRig.shownRow(live.findViewById(R.id.VideoPlayer_FullScreen)));
        assertTrue(live.fullScreen);
        assertEquals(View.GONE, live.findViewById(R.id.CommonNavBar).getVisibility());
        assertTrue(live.videoPlayer.getIsPlaying());
    }

    @Test
    public void remainingFoodShowsAndSetsTheBowl() {
        // Fields are set before the screen opens, so its first load shows 120 g of food and an
        // empty-bowl weight of 20 g.
        rig.server.home.setField(FEEDER, "food_weight", "120");
        rig.server.home.setField(FEEDER, "callback_weight", "20");
        Intent fromSettings = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PetSurplusFoodActivity.class);
        fromSettings.putExtra("intent_bean", CameraRig.camera(FEEDER, "OD"));
        PetSurplusFoodActivity food = Robolectric.buildActivity(PetSurplusFoodActivity.class, fromSettings).setup().get();
        awaitOnMain(() -> "120g".equals(((EntryView) food.findViewById(R.id.ev_food_weight)).getRightText()));
        assertEquals("20g", ((EntryView) food.findViewById(R.id.ev_empty_bucket)).getRightText());

        HomeRig.touch(HomeRig.shownRow(food.findViewById(R.id.ev_empty_bucket)));
        Dialog bucket = ShadowDialog.getLatestDialog();
        ((com.welnetra.common.widget.wheelview.LoopView) bucket.findViewById(R.id.loopView_sum)).setCurrentPosition(3);
        HomeRig.touch(HomeRig.shownRow(drawn(bucket).findViewById(R.id.btn_done)));
        awaitOnMain(() -> !"20g".equals(((EntryView) food.findViewById(R.id.ev_empty_bucket)).getRightText()));
        // The label is the server's callback_weight with "g" added, so the screen shows what was
        // stored.
        assertEquals(rig.server.home.fieldOf(FEEDER, "callback_weight") + "g", ((EntryView) food.findViewById(R.id.ev_empty_bucket)).getRightText());

        // The weight button resets the food weight to 0 on the server and to "0g" on screen.
        HomeRig.touch(HomeRig.shownRow(food.findViewById(R.id.tv_btn_weight)));
        awaitOnMain(() -> "0g".equals(((EntryView) food.findViewById(R.id.ev_food_weight)).getRightText()));
        assertEquals("0", rig.server.home.fieldOf(FEEDER, "food_weight"));
    }

    /**
     * The display's part: a wheel takes its selection from what it draws, and Robolectric draws
     * nothing by itself. Draws the dialog once, as the screen would show it.
     */
    private static Dialog drawn(Dialog dialog) {
        // Idling the main looper for 50 ms lets the dialog's pending layout run before it is
        // drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View decor = dialog.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Drawing into an offscreen canvas runs the wheel's drawing code, which sets its
        // selection.
        decor.draw(new Canvas(bitmap));
        return dialog;
    }

    /**
     * The row at position of the activity's list. The host lays out no window here, so the list is
     * given a phone screen's size and laid out, as the screen would, with the row scrolled in.
     */
    private static View rowAt(Activity activity, int position, int idInRow) {
        RecyclerView list = find(activity.getWindow().getDecorView());
        // Waits until the list has more than position items and the row at position contains
        // idInRow.
        awaitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && HomeRig.rowAt(list, position).findViewById(idInRow) != null);
        return HomeRig.rowAt(list, position);
    }

    /**
     * Depth-first search that returns the first RecyclerView in the view tree, or null if there is
     * none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the captured intent targets another screen, before that screen is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    @Test
    public void feedingVoiceIsRecordedUploadedAndSaved() throws InterruptedException {
        Intent fromVoiceList = new Intent(BaseContext.instance, AddPetFeedVoiceActivity.class);
        fromVoiceList.putExtra("intent_bean", CameraRig.camera(FEEDER, "OD"));
        AddPetFeedVoiceActivity add = Robolectric.buildActivity(AddPetFeedVoiceActivity.class, fromVoiceList).setup().get();
        // Storage is set up with the screen as the context; the second-long pause lets its answer
        // arrive before recording.
        QCloudController.getInstance().init(add);
        CameraRig.settle(1000);
        // Granting RECORD_AUDIO before the tap lets the screen start recording.
        shadowOf(add.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");

        shadowOf(add).clearStartedServices();                        // the app start's own service
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.gif_view)));              // start: the screen starts the service
        // Robolectric records started services without running them, so the captured intent is run
        // through a controller by hand.
        Intent toService = shadowOf(add).getNextStartedService();
        org.robolectric.android.controller.ServiceController<PM3RecordingService> service =
                Robolectric.buildService(PM3RecordingService.class, toService).create().startCommand(0, 1);
        // Six seconds of looper time pass for the chronometer and the service's posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The service times the clip by the wall clock (5 s minimum). The main looper is left alone
        // meanwhile: each frame it drew would move the test clock that the chronometer reads.
        Thread.sleep(5200);
        android.widget.Chronometer timer = add.findViewById(R.id.record_audio_time);
        timer.setBase(timer.getBase());                              // redraws the chronometer (it ticks only in a shown window)
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.gif_view)));              // stop: the screen stops the service
        // The service is destroyed after the stop tap, ending the clip.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        ((EntryView) add.findViewById(R.id.pet_feed_time)).setEditText("Dinner");
        HomeRig.touch(HomeRig.shownRow(add.findViewById(R.id.NavBar_RightText)));
        // Another screen reads its answer while the upload's report waits for the main thread.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        // A successful answer with code 200 and an empty msg is delivered through ApiClient; the
        // callback ignores its code.
        com.norbenia.projectframe.bean.NetEntity<?> answer = new com.norbenia.projectframe.bean.NetEntity<>();
        answer.setNetResultType(com.norbenia.projectframe.bean.NetResultType.NET_CONNECT_SUCCESS);
        answer.setResultMap(new java.util.HashMap<>(Map.of("code", 200, "msg", "")));
        com.welnetra.common.api.ApiClient.getInstance().deliverResult(answer, code -> { });
        awaitOnMain(add::isFinishing);
        List<Map<String, Object>> voices = rig.server.pets.voicesOf(FEEDER);
        assertEquals(1, voices.size());
        assertEquals("Dinner", voices.get(0).get("name"));
        // The stored length is "00:06", written as minutes and seconds.
        assertEquals("00:06", voices.get(0).get("time"));
        String url = (String) voices.get(0).get("url");
        // The url names a record_voice_ file under Device/voices and points to a file that exists;
        // it is also the failure message.
        assertTrue(url, url.contains("Device/voices/record_voice_") && new java.io.File(java.net.URI.create(url)).isFile());
    }

    @Test
    public void feedingVoicesAreChosenEditedAndDeleted() {
        String morning = "https://voices.example/morning.amr", dinner = "file:/voices/dinner.amr";
        // A one-element array, so the callbacks can count the completed adds.
        int[] added = new int[1];
        com.welnetra.common.api.ApiClient.getInstance().addMusic("test", FEEDER, "Morning", "00:06", morning, e -> added[0]++);
        awaitOnMain(() -> added[0] == 1);                            // one at a time: the list keeps the order added
        com.welnetra.common.api.ApiClient.getInstance().addMusic("test", FEEDER, "Dinner", "00:08", dinner, e -> added[0]++);
        awaitOnMain(() -> added[0] == 2);
        Intent fromSettings = new Intent(BaseContext.instance, PetFeedVoiceActivity.class);
        fromSettings.putExtra("intent_bean", CameraRig.camera(FEEDER, "OD"));
        PetFeedVoiceActivity list = Robolectric.buildActivity(PetFeedVoiceActivity.class, fromSettings).setup().get();

        // choose: the row's mark sets the device's feeding voice
        View second = rowAt(list, 1, R.id.tv_name);
        assertEquals("Dinner", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // The row's selection mark sets the device's voice_url to that clip's url.
        HomeRig.touch(HomeRig.shownRow(second.findViewById(R.id.iv_is_selected)));
        awaitOnMain(() -> dinner.equals(rig.server.home.fieldOf(FEEDER, "voice_url")));

        // edit: tap the row, rename, save (the clip is kept, nothing is uploaded)
        HomeRig.touch(HomeRig.shownRow(rowAt(list, 0, R.id.tv_name)));
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        AddPetFeedVoiceActivity edit = open(AddPetFeedVoiceActivity.class, toEdit);
        assertEquals("Morning", ((EntryView) edit.findViewById(R.id.pet_feed_time)).getEditText());
        ((EntryView) edit.findViewById(R.id.pet_feed_time)).setEditText("Lunch");
        HomeRig.touch(HomeRig.shownRow(edit.findViewById(R.id.NavBar_RightText)));
        awaitOnMain(edit::isFinishing);
        assertEquals("Lunch", rig.server.pets.voicesOf(FEEDER).get(0).get("name"));
        assertEquals(morning, rig.server.pets.voicesOf(FEEDER).get(0).get("url"));     // an https clip keeps its url
        // The edit screen's result is handed back to the list, which then shows the new name.
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        awaitOnMain(() -> "Lunch".equals(((TextView) rowAt(list, 0, R.id.tv_name).findViewById(R.id.tv_name)).getText().toString()));

        // delete the chosen voice: long press, confirm; the device falls back to no voice
        HomeRig.shownRow(rowAt(list, 1, R.id.tv_name)).performLongClick();
        // The deleted row was the chosen voice, so voice_url becomes empty and a single voice
        // remains.
        HomeRig.touch(HomeRig.shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn)));
        awaitOnMain(() -> rig.server.pets.voicesOf(FEEDER).size() == 1);
        assertEquals("Lunch", rig.server.pets.voicesOf(FEEDER).get(0).get("name"));
        awaitOnMain(() -> "".equals(rig.server.home.fieldOf(FEEDER, "voice_url")));
        // The list itself shows one row after the deletion.
        assertEquals(1, find(list.getWindow().getDecorView()).getAdapter().getItemCount());
    }
}
