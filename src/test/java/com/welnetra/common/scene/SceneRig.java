package com.welnetra.common.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.gateway.GatewayRig;
import com.welnetra.common.home.HomeRig;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.ui.activity.AddTaskActivity;
import com.welnetra.common.ui.activity.IntelligentActivity;
import com.welnetra.common.widget.wheelview.LoopView;

import org.robolectric.shadows.ShadowDialog;

import static com.welnetra.common.gateway.GatewayRig.awaitOnMain;
import static com.welnetra.common.gateway.GatewayRig.count;
import static com.welnetra.common.gateway.GatewayRig.draw;
import static com.welnetra.common.gateway.GatewayRig.launch;
import static com.welnetra.common.gateway.GatewayRig.row;
import static com.welnetra.common.gateway.GatewayRig.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the scene jobs share: GatewayRig's logged-in user with a gateway (three-gang switch, socket,
 * curtain, door sensor, scene keys), the smart page the host starts, and the device/command pickers
 * (AddTaskActivity -> AddSubtaskActivity) every kind of scene uses to add a task.
 */
final class SceneRig {

    private SceneRig() {
    }

    /** Starts the smart page as the host would and picks one of its add-sheet buttons. */
    static Intent openFromSheet(IntelligentActivity smart, int button) {
        tap(HomeRig.shownRow(smart.findViewById(R.id.NavBar_RightFirst)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(HomeRig.shownRow(sheet.findViewById(button)));
        return shadowOf(smart).getNextStartedActivity();
    }

    static IntelligentActivity smartPage() {
        return launch(IntelligentActivity.class, new Intent(BaseContext.instance, IntelligentActivity.class));
    }

    /**
     * From a scene screen that just started AddTaskActivity: picks device row deviceRow and its
     * command row commandRow, and returns the intent the command picker starts back.
     */
    static Intent pickTask(Activity scene, int deviceRow, int commandRow) {
        AddTaskActivity devices = launch(AddTaskActivity.class, shadowOf(scene).getNextStartedActivity());
        RecyclerView deviceList = (RecyclerView) devices.findViewById(R.id.task_list);
        awaitOnMain(() -> count(deviceList) == 3);            // the switch, the socket, the curtain
        tap(HomeRig.shownRow(row(deviceList, deviceRow)));
        AddSubtaskActivity commands = launch(AddSubtaskActivity.class, shadowOf(devices).getNextStartedActivity());
        RecyclerView commandList = (RecyclerView) commands.findViewById(R.id.task_list);
        awaitOnMain(() -> count(commandList) > 0);
        tap(HomeRig.shownRow(row(commandList, commandRow)));
        return shadowOf(commands).getNextStartedActivity();
    }

    /** Shows the smart page's "mine" tab, which reloads the three lists, until list holds n rows. */
    static RecyclerView mine(IntelligentActivity smart, int listId, int n) {
        tap(HomeRig.shownRow(smart.findViewById(R.id.fragment_rb_right)));
        RecyclerView list = (RecyclerView) smart.findViewById(listId);
        awaitOnMain(() -> count(list) == n);
        return list;
    }

    /** Taps a time row and picks hour:minute in the BottomTimeDialog it opens. */
    static void pickTime(Activity screen, int rowId, int hour, int minute) {
        tap(HomeRig.shownRow(screen.findViewById(rowId)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.loopView_hour)).setCurrentPosition(hour);
        ((LoopView) dialog.findViewById(R.id.loopView_second)).setCurrentPosition(minute);
        draw(dialog.findViewById(R.id.loopView_hour));
        draw(dialog.findViewById(R.id.loopView_second));
        tap(HomeRig.shownRow(dialog.findViewById(R.id.btn_done)));
    }

    /** The week-day boxes of the time screens, 0 Sunday .. 6 Saturday. */
    static final int[] DAYS = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static GatewayRig rig() throws Exception {
        return new GatewayRig().start();
    }
}
