package device.callback;

import com.welnetra.common.bean.CameraBean;

import java.util.ArrayList;

import commonbase.bean.ShareInfo;
import device.ui.widget.Calendar.CalendarDay;

/** What the older device page's presenter (device.manager.DevicePresenter) tells the page. */
public interface DeviceCallback {

    void onDeviceLoaded(ShareInfo deviceInfo, CameraBean entity);

    /** "0" off line, "1"/"2" on line, "3" its live video is open to others. */
    void onDeviceStatusChanged(String status);

    void onMuteStatusChanged(String status);

    void setRecordCalendar(ArrayList<CalendarDay> calendar);

    void setWarnCalendar(ArrayList<CalendarDay> calendar);

    void closePage();
}
