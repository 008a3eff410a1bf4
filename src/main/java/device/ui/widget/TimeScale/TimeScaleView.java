/*
 * The first child is always the loading label. Every rebuild removes all views, adds the label
 * back first, and then adds one tagged row for each span. Because of this order, markCurrent reads
 * the spans from children 1 onward. The current time, in epoch seconds as a string, decides which
 * row is bold. setVideoRect and refresh rebuild the rows, while scrollToTime only re-marks them.
 * All times must parse as whole seconds, or Long.parseLong throws.
 */
package device.ui.widget.TimeScale;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The older cloud video page's time scale: the day's recordings, one row each ("HH:mm:ss -
 * HH:mm:ss"); tapping one plays the day's stream from its start. The scale is the view itself.
 */
public class TimeScaleView extends LinearLayout {

    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final TextView loading;
    private TimeScaleCallback callback;
    private List<TimeSpan> spans = new ArrayList<>();
    private String playUrl = "";
    private long day;
    /**
     * Before any time is set, this is 0, which no span in epoch seconds contains, so no row starts
     * bold.
     */
    private String current = "0";

    public TimeScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loading = new TextView(context);
        loading.setText("Loading…");
        loading.setVisibility(GONE);
        addView(loading);
    }

    public TimeScaleView getScale() {
        return this;
    }

    public void setCallBack(TimeScaleCallback callback) {
        this.callback = callback;
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    /** The day shown (ms). */
    public void setCurrentTimeSpan(long day) {
        this.day = day;
    }

    /** The stream the recordings are played from. */
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setVideoRect(List<TimeSpan> spans) {
        this.spans = spans;
        refresh();
    }

    /** The time (epoch seconds) the scale stands at. */
    public void scrollToTime(String time) {
        current = time;
        markCurrent();
    }

    public void refresh() {
        removeAllViews();
        addView(loading);
        for (TimeSpan span : spans) {
            TextView row = new TextView(getContext());
            row.setPadding(0, 12, 0, 12);
            // Start and end are seconds, so they are multiplied into milliseconds and shown in the
            // device's time zone.
            row.setText(format.format(new Date(Long.parseLong(span.getStartTime()) * 1000)) + " - "
                    + format.format(new Date(Long.parseLong(span.getEndTime()) * 1000)));
            row.setOnClickListener(v -> {
                if (callback == null) return;
                // onScrollStart is called first so the page stops what plays before the new start
                // is marked and played.
                callback.onScrollStart();
                current = span.getStartTime();
                markCurrent();
                callback.onPlay(playUrl, Long.parseLong(span.getStartTime()));
            });
            // The tag lets markCurrent find each row's span without keeping a second list.
            row.setTag(span);
            addView(row);
        }
        markCurrent();
    }

    /** The recording the scale stands at is shown bold. */
    private void markCurrent() {
        long time = Long.parseLong(current);
        for (int i = 1; i < getChildCount(); i++) {
            TimeSpan span = (TimeSpan) getChildAt(i).getTag();
            // The check is half-open, so a span from 100 to 200 holds 100 but not 200.
            // Back-to-back spans are therefore never bold together.
            boolean at = time >= Long.parseLong(span.getStartTime()) && time < Long.parseLong(span.getEndTime());
            ((TextView) getChildAt(i)).setTypeface(null, at ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
