/*
 * Shows a time scroller for video recordings, optionally starting at a time passed in, and opens a
 * calendar dialog from the calendar button. Scroll positions arrive through the TimeScrollview
 * callbacks: onScrolling only logs, while onScrollStopped logs and passes the final hour, minute
 * and second to seekTo.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.TimeScrollview;

import java.util.ArrayList;
import java.util.List;

/**
 * 区城名: com.welnetra.common.ui.activity
 */
public class CameraRecordActivity extends BaseActivity implements CalendarDialog.CalendarListener,TimeScrollview.ScrollListener {
    /**
     * Days handed to the calendar dialog each time it is opened.
     */
    private List<String> mDaysWithThings = new ArrayList<>();
    private static String TAG = CameraRecordActivity.class.getName();
    private CommonNavBar navBar;
    private TimeScrollview timeScrollView;
    @Override
    protected void initData() {
        if (getIntent().hasExtra("intent_string")){
            String _time = getIntent().getStringExtra("intent_string");
            // Expects "H:M:S": "08:30:15" gives 8, 30 and 15. Fewer than three parts or a
            // non-number throws.
            String[] _times = _time.split(":");
            timeScrollView.onScrollUpdate(Integer.valueOf(_times[0]),Integer.valueOf(_times[1]),Integer.valueOf(_times[2]));
        }
        // The listener is attached only after the initial position is applied, so it is not yet
        // registered when onScrollUpdate runs above.
        timeScrollView.setScrollListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_record_scroll;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewFinder.getView(R.id.navBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.video_record));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }

        });
        timeScrollView = (TimeScrollview) viewFinder.getView(R.id.video_time_scroll);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.record_video_calendar){
            // A fresh dialog is built on each tap, so it always receives the current day list and
            // this activity as listener.
            CalendarDialog calendarDialog = new CalendarDialog(this);
            calendarDialog.show();
            calendarDialog.setListener(this);
            calendarDialog.setDaysWithThings(mDaysWithThings);
        }
    }

    @Override
    public void onDateSelected(String yearSelected, String monthSelected, String dayOfMonthSelected) {

    }

    @Override
    public void onAllSelected() {

    }

    @Override
    public void onTypeSelected(int thingType) {

    }


    @Override
    public void onScrolling(int off, int hour, int min, int sec) {
        // Fires repeatedly while the user drags, so it only logs; positioning waits for
        // onScrollStopped.
        LogUtils.info(TAG,"--onScroll--hour "+hour+" min "+min+" sec "+sec);

    }

    @Override
    public void onScrollStopped(int off, int hour, int min, int sec) {
        LogUtils.info(TAG,"--onScrollFinish--hour "+hour+" min "+min+" sec "+sec);
        seekTo(hour,min,sec);
    }

    private void seekTo(int hour,int min, int sec){

    }
}
