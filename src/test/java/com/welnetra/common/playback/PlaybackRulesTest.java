package com.welnetra.common.playback;

import com.galsania.avlib.model.RecordFile;
import com.norbenia.projectframe.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules playback rests on: a day's time range, and the device's TF list answers. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Test
    public void aDayRunsFromMidnightToTheNextAndTwentyFourOClockIsTheNextMidnight() {
        String day = DateUtils.joinDate("2026", "3", "5");
        assertEquals("2026-03-05 ", day);
        long start = DateUtils.parseDateTime(day + "00:00:00");
        assertEquals(86399, DateUtils.parseDateTime(day + "23:59:59") - start);
        // TFRecordFragment asks for files up to "24:00:00" of the day (lenient: the next midnight)
        assertEquals(86400, DateUtils.parseDateTime(day + "24:00:00") - start);
        // a day before the 1st (requestHaveFileList's month - 1 on day 5 of January) rolls back a year
        assertEquals(DateUtils.parseDateTime("2025-12-05 00:00:00"),
                DateUtils.parseDateTime(DateUtils.joinDate("2026", "0", "5") + "00:00:00"));
    }

    @Test
    public void theDevicesTfFileListIsReadWithItsPageAndChannel() {
        String json = "{\"device_id\":\"CAM0001\",\"current_page\":\"2\",\"channel\":\"0\",\"tf_file_list\":["
                + "{\"file_name\":\"0_100_400.mp4\",\"file_start_time\":\"100\",\"file_end_time\":\"400\",\"file_type\":\"1\"},"
                + "{\"file_name\":\"0_10900_11200.mp4\",\"file_start_time\":\"10900\",\"file_end_time\":\"11200\",\"file_type\":\"2\"}]}";
        List<RecordFile> files = new RecordFile().getTFFileList(json);
        assertEquals(2, files.size());
        assertEquals("0_10900_11200.mp4", files.get(1).getFileName());
        assertEquals(10900, files.get(1).getStartTime());
        assertEquals(11200, files.get(1).getEndTime());
        assertEquals("CAM0001", files.get(0).getDeviceId());
        assertEquals(2, files.get(0).getPage());
        // a broken answer gives no files rather than a crash
        assertEquals(0, new RecordFile().getTFFileList("{\"tf_file_list\":").size());
        assertEquals(2, new RecordFile().getWhichDayFileList("{\"have_file_list\":[\"1000\",\"90000\"]}").size());
    }
}
