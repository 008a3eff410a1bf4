/*
 * Shows a titled grid of videos fetched from the server and opens a player for the tapped one.
 * getVideoList sends the request with this view as the callback. onNetResult passes the response
 * through the shared ApiClient result handler, stops the owning fragment's refresh, and then
 * either fills the adapter through showVideoList or hides the widget. setFragment must be called
 * before a response arrives or an item is tapped, because both paths use the fragment. An item
 * whose is_pwd is "1" opens a password dialog instead of the player.
 */
package device.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.util.DialogHelper;
import android.widget.AdapterView.OnItemClickListener;

import device.R;
import device.adapter.BottomVideoAdapter;
import device.ui.fragment.DeviceFragment;

import java.util.ArrayList;
import java.util.Map;

public class DeviceBottomVideo extends LinearLayout implements NetCallback {

    /**
     * Used as the request tag when asking for the video list.
     */
    public static final String TAG = DeviceBottomVideo.class.getName();

    private ItemViewHolder holder;
    private GridView gridView;
    BottomVideoAdapter adapter;
    DeviceFragment fragment;
    private HintListener hintListener;

    public DeviceBottomVideo(Context context) {
        super(context);
        init(context);
    }

    public DeviceBottomVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceBottomVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view through the holder; every later view lookup and the
        // title text go through this holder.
        holder = ItemViewHolder.create(context, R.layout.layout_device_bottomvideo,this);
        gridView = (GridView) holder.getView(R.id.DeviceBottom_GV);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Map map = (Map) adapter.getItem(position);
                // An is_pwd of "1" routes to the password dialog, keyed by the item's id; any
                // other value opens the player directly.
                if ("1".equals(MapUtils.getString((Map) adapter.getItem(position), "is_pwd"))) {
                    DialogHelper.getInstance().showPasswordDialog(fragment.getActivity(), MapUtils.getString((Map) adapter.getItem(position), "id"), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String str) {
                        }
                    });
                } else {
                    openPlayer(map);
                }
            }
        });
        // The click listener above reads this adapter field, which is assigned here before any tap
        // can happen.
        adapter = new BottomVideoAdapter(context);
        gridView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        holder.setText(R.id.DeviceBottom_Title,title);
    }

    public void setFragment(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void getVideoList() {
        // This view is the callback, so the response arrives in onNetResult.
        ApiClient.getInstance().requestVideoList(TAG, 1, this);
    }

    @Override
    public void onNetResult(NetEntity entity) {
        ApiClient.getInstance().handleResult(entity, new ServerApiClient.OnFinishListener() {
            @Override
            public void onFinish(ResultCode result) {
                // The refresh is stopped before the branch, so the fragment's spinner ends for
                // every result code.
                fragment.stopRefresh();
                // Result codes other than SUCCESS and FAIL only stop the refresh and leave the
                // widget's visibility as it was.
                switch (result) {
                    case SUCCESS:
                        setVisibility(View.VISIBLE);
                        showVideoList(entity);
                        break;
                    case FAIL:
                        setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void showVideoList(NetEntity entity) {
        // The hint listener fires on each successful load before the list is checked, so it is
        // notified even when the list is empty and the widget ends up hidden.
        if (hintListener != null) {
            hintListener.onShowHint();
        }
        ArrayList list = MapUtils.getList(entity.getResultMap(), "data");
        setTitle("设备展示");
        // When the data list is empty the whole widget is hidden, and the adapter keeps whatever
        // items it held before.
        if (list.size() > 0) {
            adapter.setList(list);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void openPlayer(Map<String,Object> map) {
        try {
            // The player activity is looked up by class name at run time, and the video id travels
            // in the "intent_string" extra.
            Intent intent = new Intent(fragment.getActivity(), Class.forName("live.ui.activity.VideoPlayerActivity"));
            intent.putExtra("intent_string", MapUtils.getString(map, "id"));
            fragment.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // If that class is not in the app, the lookup failure is rethrown as a
            // NullPointerException, so the tap throws instead of being ignored.
            throw new NullPointerException("Can not find VideoPlayerActivity");
        }
    }

    public void setOnShowHintListener(HintListener hintListener) {
        this.hintListener = hintListener;
    }
}
