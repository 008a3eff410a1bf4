package device.ui.widget.Calendar;

/** A day of the older calendar was tapped (month 1-12). */
public interface DateClickListener {
    void onDateClick(int year, int month, int day);
}
