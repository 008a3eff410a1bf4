package device.ui.widget.Calendar;

import java.io.Serializable;

/** A day that has records (cloud clips or alarms) and so can be picked in the older calendar (month 1-12). */
public class CalendarDay implements Serializable {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
