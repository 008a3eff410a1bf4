/*
 * Lists the recordings the camera's TF card holds and opens the play screen for the one tapped.
 * First initData registers a playback listener and asks DeviceManager2 for the camera's P2P link.
 * When the link is up, onSuccess asks the card for its files. Each page of files that comes back
 * through the listener is added to the list. The files list and the rows adapter are filled in the
 * same order, so a row's position is also the index of its file.
 */
package device.ui.fragment;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsania.avlib.model.Connection;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.PlaybackEventSource;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import commonbase.ui.fragment.BaseFragment;
import device.R;
import device.manager.DeviceManager2;
import device.ui.activity.DeviceTFVideoPlayActivity;

/**
 * The TF card page of the older file screen (DeviceFileActivity), for the camera passed as
 * "intent_string": over the camera's P2P link it asks the card for its recordings of the last
 * 30 days (the first 50 the camera sends) and lists them by start time; tapping one
 * plays it (DeviceTFVideoPlayActivity).
 */
public class DeviceVideoFragment extends BaseFragment implements Callback<Connection> {

    private static final int DAYS = 30;
    private static final int PAGE_SIZE = 50;
    private final SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final List<RecordFile> files = new ArrayList<>();
    private ArrayAdapter<String> rows;
    private String macId;

    /**
     * Drops events with any other code, and drops them once the fragment is detached. Each page is
     * appended, so several pages build one list in the order they arrive.
     */
    private final EventDispatcher.EventListener listener = data -> {
        if (data.getCode() == null || data.getCode() != 12308 || getActivity() == null) return;
        @SuppressWarnings("unchecked")
        List<RecordFile> page = (List<RecordFile>) data.getData();
        if (page == null) return;
        for (RecordFile file : page) {
            files.add(file);
            rows.add(shown.format(new Date(file.getStartTime() * 1000)));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_video;
    }

    @Override
    protected void initView() {
        // Without a camera id, initData stops early, so no link is opened and the list stays
        // empty.
        macId = getArguments() == null ? null : getArguments().getString("intent_string");
        ListView list = viewHolder.getView(R.id.tf_file_list);
        rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> play(files.get(position)));
    }

    @Override
    protected void initData() {
        if (macId == null) return;
        // The listener is registered before the link is asked for, so it is already in place when
        // files arrive.
        PlaybackEventSource.getInstance().addListener(listener);
        DeviceManager2.getInstance().connect(macId, this);
    }

    @Override
    public void onDestroy() {
        // Unregisters here because the shared event source would otherwise keep calling this
        // fragment's listener.
        PlaybackEventSource.getInstance().removeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onSuccess(Connection connection) {
        long now = System.currentTimeMillis() / 1000;
        // Asks for the last 30 days: 30 × 24 × 3600 = 2,592,000 seconds before now, up to now. At
        // most PAGE_SIZE files are requested.
        MediaControl.getInstance().p2pGetTFRemoteFile(macId, 0, 0, now - DAYS * 24 * 3600L, now, "123456", 1, PAGE_SIZE);
    }

    @Override
    public void onFailure(long code, String message) {
    }

    /** The file as the play screen reads it: name, start (yyyyMMddHHmmss) and length (s). */
    private void play(RecordFile file) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("FileName", file.getFileName());
        // The start time is in seconds, so it is multiplied into milliseconds. Locale.US keeps the
        // digits in the form the play screen parses.
        info.put("FileTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.getStartTime() * 1000)));
        // Length in seconds as text: a file from 1000 to 1600 gives "600".
        info.put("Duration", String.valueOf(file.getEndTime() - file.getStartTime()));
        Intent intent = new Intent(getActivity(), DeviceTFVideoPlayActivity.class);
        intent.putExtra("intent_string", info);
        intent.putExtra("cameraId", macId);
        startActivity(intent);
    }
}
