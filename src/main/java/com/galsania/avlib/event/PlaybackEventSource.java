/*
 * Converts callback strings into Payload events posted through the inherited EventDispatcher, on
 * one instance created up front. Each method reads device_id, play_id and other fields with
 * findValue or a JSON map, picks a numeric code, fills in the payload and calls postEvent.
 * handleEvent and updatePlayProgress lock on the class object, so their updates to the reused
 * FpsInfo and PlaybackInfo objects never overlap; postStringEvent and parseTfList take no lock.
 */
package com.galsania.avlib.event;

import android.text.TextUtils;

import com.galsania.avlib.model.PlaybackInfo;
import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.Payload;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.TfCardInfo;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.utils.JsonParser;
import com.galsania.avlib.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/*
Singleton that turns native playback callbacks into dispatched events
 */
public class PlaybackEventSource extends EventDispatcher {

    private PlaybackInfo playInfo;

    private FpsInfo fpsInfo;

    private final static PlaybackEventSource instance = new PlaybackEventSource();

    private PlaybackEventSource() {
        fpsInfo = new FpsInfo();
        playInfo = new PlaybackInfo();
    }

    public static PlaybackEventSource getInstance() {
        return instance;
    }

    /**
     * The code is read from the event key in decode_data, not from the event parameter, and the
     * int parameters are not read. A missing numeric key makes parseInt throw, so nothing is
     * posted. Codes not matched below are still posted, without data, and the method returns true
     * whenever it returns.
     */
    public boolean handleEvent(String decode_data, int agreement, String event, int startTime, int stopTime, int fileIndex) {
        synchronized (PlaybackEventSource.class) {

            String device_id = findValue(decode_data, "device_id");
            String play_id = findValue(decode_data, "play_id");
            int eventValue = Integer.parseInt(findValue(decode_data, "event"));
            Payload msg = new Payload();
            switch (eventValue) {
                case 12290:
                    long totalTime = Long.parseLong(findValue(decode_data, "totalTime"));
                    msg.setData(totalTime);
                    break;

                case 8193:
                    int type = Integer.parseInt(findValue(decode_data, "type"));
                    msg.setData(type);
                    break;


                case 12305: {
                    int orgin_fps = Integer.parseInt(findValue(decode_data, "orgin_fps"));
                    int video_fps = Integer.parseInt(findValue(decode_data, "current_fps"));
                    fpsInfo.setOrginFps(orgin_fps);
                    fpsInfo.setCurrentFps(video_fps);
                    // The same fpsInfo object is refilled and attached each time instead of a new
                    // one.
                    msg.setData(fpsInfo);
                }
                break;

                case 12308: {
                    String echoStr = findValue(decode_data, "JSON");
                    RecordFile recordFile = new RecordFile();
                    // The string under the JSON key goes to RecordFile, which builds the list;
                    // 12309 does the same through getWhichDayFileList.
                    msg.setData(recordFile.getTFFileList(echoStr));
                }
                break;
                case 12309: {
                    String echoStr = findValue(decode_data, "JSON");
                    RecordFile recordFile = new RecordFile();
                    msg.setData(recordFile.getWhichDayFileList(echoStr));
                }
                break;
            }
            // These are set after the switch, so every branch, matched or not, carries the code,
            // device id and play id.
            msg.setCode(eventValue);
            msg.setMessage(device_id);
            msg.setExtra(play_id);
            postEvent(msg);
            return true;
        }
    }

    /**
     * Posts the raw string unparsed under code 880; the int parameters are not read.
     */
    public void postStringEvent(String decode_data, int agreement, int startTime, int stopTime) {
        Payload msg = new Payload();
        msg.setCode(880);
        msg.setData(decode_data);
        postEvent(msg);
    }

    public void updatePlayProgress(String decode_data, int agreement, int playType, int extra) {
        synchronized (PlaybackEventSource.class) {

            String device_id = findValue(decode_data, "device_id");
            String play_id = findValue(decode_data, "play_id");
            int position = 0;
            long duration = 0;
            long timestamp = 0;
            // 0: RTMP, 1: P2P
            if (playType == 0) {
                // For RTMP, duration and playTime are multiplied by 1000 while position is kept as
                // is; for example, duration 90 and playTime 15 become 90000 and 15000. An empty
                // decode_data gives zeros instead.
                position = TextUtils.isEmpty(decode_data) ? 0 : Integer.parseInt(findValue(decode_data, "position"));
                duration = TextUtils.isEmpty(decode_data) ? 0 : Long.parseLong(findValue(decode_data, "duration")) * 1000L;
                timestamp = TextUtils.isEmpty(decode_data) ? 0 : Long.parseLong(findValue(decode_data, "playTime")) * 1000L;
                playInfo.setDuration(duration);
                playInfo.setPosition(position);
                playInfo.setAgreementType(MediaControl.AgreementType.RTMP);
            } else if (1 == playType) {
                // P2P takes playTime unscaled and leaves duration and position at whatever an
                // earlier RTMP update stored in playInfo.
                timestamp = TextUtils.isEmpty(decode_data) ? 0 : Long.parseLong(findValue(decode_data, "playTime"));
                playInfo.setAgreementType(MediaControl.AgreementType.P2P);
            }
            // Any other playType sets only the play time, to 0, and keeps the previous agreement
            // type.
            playInfo.setPlayTime(timestamp);
            Payload msg = new Payload();
            msg.setCode(330);
            msg.setData(playInfo);
            msg.setMessage(device_id);
            msg.setExtra(play_id);
            postEvent(msg);
        }
    }

    /**
     * The device id comes from the device_id key and is copied onto each TfCardInfo; deviceId and
     * callId are not read. On a JSONException the stack trace is printed and no event is posted.
     */
    public void parseTfList(String decode_data, int agreement, int deviceId, int callId) {
        try {
            HashMap<String, Object> hashMap = JsonParser.parseMap(decode_data);
            List<TfCardInfo> infoList = JsonUtils.getList(hashMap, "tf_list", TfCardInfo.class);
            String deviceId1 = JsonUtils.getString(hashMap, "device_id");
            for (int i = 0; i < infoList.size(); i++) {
                TfCardInfo info = infoList.get(i);
                info.setDeviceId(deviceId1);
            }
            Payload msg = new Payload();
            msg.setCode(770);
            msg.setData(infoList);
            postEvent(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
