/*
 * Lists the user's own videos in a paged list and lets them play an entry, restart a live stream
 * from it, or close it. Data is loaded in initData through a UniversalListView configured with a
 * ListParams. Taps, long presses and the adapter's live-button callback all store the chosen row
 * in selectedItem, which showLiveOptions and the close dialog then read. The player and live
 * screens are opened by class name with request code 200, and a RESULT_OK return for that code
 * reloads the list.
 */
package mine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.bean.NetEntity;

import commonbase.bean.GoodsEntity;
import commonbase.bean.LiveInfo;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import java.util.Map;

import mine.R;
import mine.adapter.VideoListAdapter;

public class MyLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TASK_TAG = MyLiveFragment.class.getName();
    private UniversalListView listView;
    VideoListAdapter adapter;
    /**
     * The row the user last acted on. It is shared between the click handlers and the option
     * dialogs, and it is overwritten on every tap.
     */
    private Map<String,Object> selectedItem;
    private boolean isLive;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_man;
    }

    @Override
    protected void initView() {
        listView = (UniversalListView) viewUtils.getView(R.id.follow_list);
        listView.getListView().setOnItemClickListener(this);
        listView.getListView().setOnItemLongClickListener(this);
        adapter = new VideoListAdapter(getActivity(),true);
        // The adapter's live button goes to the same options dialog as a long press.
        adapter.setLiveVideoInterface(new VideoListAdapter.LiveVideoInterface() {
            @Override
            public void onLiveClick(Map map) {
                selectedItem=map;
                showLiveOptions();
            }
        });
    }

    @Override
    protected void initData() {
        if (getArguments() != null){
            // Without arguments, isLive keeps its default of false.
            isLive = getArguments().getBoolean("intent_string");
        }
        ListParams listRequest = new ListParams();
        listRequest.setUrl(ApiClient.getInstance().olderApi("video_byuser"));
        listRequest.setParams(ApiClient.getInstance().buildVideoListParams("1", isLive));
        listRequest.setTaskId(TASK_TAG);
        // The list requests pages using the "page" parameter and reads its rows from the "data"
        // key of each reply.
        listRequest.setPaging(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new String[]{"data"});
        listView.setup(listRequest, adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem = (Map) adapter.getItem(position);
        if ( selectedItem!= null) {
            // Rows without a play URL only show a toast, and no screen opens.
            if (TextUtils.isEmpty(MapUtils.getString(selectedItem,"play_url"))){
                ToastUtils.show(getString(R.string.Video_address_does_not_exist));
                return ;
            }
            String videoId = MapUtils.getString(selectedItem,"id");
            try {
                // The activity is found by class name. If the class is missing, the stack trace is
                // printed and nothing opens.
                Intent intent = new Intent(getActivity(), Class.forName("live.ui.activity.VideoPlayerActivity"));
                intent.putExtra("intent_string", videoId);
                startActivityForResult(intent,200);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem = (Map) adapter.getItem(position);
        showLiveOptions();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void showLiveOptions() {
        // Only the first two entries of the array are offered. Index 0 restarts the live stream
        // and index 1 closes it, matching the branches below.
        String[] selections = new String[]{this.getResources().getStringArray(R.array.liveEditorSelect)[0],
                this.getResources().getStringArray(R.array.liveEditorSelect)[1]};
        DialogHelper.getInstance().showSelectDialog(getActivity(), selections, (ValueCallback<Integer>) (v) -> {
            if (v == 0) {   //重新开直播
                LiveInfo liveInfo = new LiveInfo();
                liveInfo.setCoverURL(MapUtils.getString(selectedItem,"screen_shot"));
                liveInfo.setGroupName(MapUtils.getString(selectedItem,"group_name"));
                // A password of "0" is handled the same as an empty one, and both give the live
                // screen an empty password.
                if ("0".equals(MapUtils.getString(selectedItem, "video_pwd")) || TextUtils.isEmpty(MapUtils.getString(selectedItem, "video_pwd"))) {
                    liveInfo.setVideoPwd("");
                } else {
                    liveInfo.setVideoPwd(MapUtils.getString(selectedItem, "video_pwd"));
                }
                liveInfo.setGroupId(MapUtils.getString(selectedItem,"group_id"));
                liveInfo.setLiveTitle(MapUtils.getString(selectedItem,"name"));
                liveInfo.setDeviceId(MapUtils.getString(selectedItem,"mac_id"));
                liveInfo.setBindGoodsList(MapUtils.getList(selectedItem,"goods_list", GoodsEntity.class));
                try {
                    Intent intent = new Intent(this.getActivity(), Class.forName("live.ui.activity.DeviceLiveActivity"));
                    intent.putExtra("intent_string",liveInfo);
                    startActivityForResult(intent,200);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (v == 1) {  //关闭直播
                ItemViewHolder dialogBuilder = ItemViewHolder.create(getActivity(), R.layout.dialog_message_del_device);
                dialogBuilder.setText(R.id.MessageDialog_Title, getString(R.string.close_to_live));
                dialogBuilder.setText(R.id.MessageDialog_Content, getString(R.string.other_users_will_not_be_able_to_watch_the_live_video_again_close));
                dialogBuilder.setOnClickListener(R.id.MessageDialog_LeftBtn, (view) -> {
                    DialogHelper.getInstance().dismiss();
                });
                // The checkbox is shown with its label but cannot be toggled by the user.
                CheckBox checkBox = (CheckBox) dialogBuilder.getView(R.id.MessageDialog_CheckBox);
                checkBox.setClickable(false);
                checkBox.setText("同步取消分享");
                dialogBuilder.setOnClickListener(R.id.MessageDialog_RightBtn, (view) -> {
                    // Closes whichever row selectedItem holds when the right button is pressed.
                    closeLive(selectedItem);
                });
                DialogHelper.getInstance().createDialog(getActivity(),dialogBuilder.getItemView()).show();
            }
        });
    }

    /**
     * Shows a loading dialog, asks the server to switch the device stream identified by mac_id
     * with the value "1", and dismisses the loading dialog whatever the result. On success the row
     * is removed from the adapter in place, with no reload; on failure the server message is
     * shown.
     */
    private void closeLive(Map map) {
        DialogHelper.getInstance().showLoading(this.getActivity());
        ApiClient.getInstance().switchDeviceLive("deviceLiveSwitch", MapUtils.getString(map,"mac_id"),  "1", new NetCallback() {
            @Override
            public void onNetResult(NetEntity resultModel) {
                ApiClient.getInstance().handleResult(resultModel, (result)->{
                    DialogHelper.getInstance().dismiss();
                    if (result == ResultCode.SUCCESS) {
                        adapter.removeItem(map);
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the player and the live screen are started with request code 200, so a successful
        // return from either one rebuilds the list request through initData.
        if (resultCode == Activity.RESULT_OK && requestCode == 200){   //刷新列表
            initData();
        }
    }
}
