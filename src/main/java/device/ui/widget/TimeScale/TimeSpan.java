package device.ui.widget.TimeScale;

import com.norbenia.projectframe.annotation.JsonKey;

/** One cloud recording of a day (epoch seconds), as the older cloud video page lists them. */
public class TimeSpan {

    @JsonKey("start_time")
    private String startTime;
    @JsonKey("end_time")
    private String endTime;

    public TimeSpan() {
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
