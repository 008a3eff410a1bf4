package mine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.norbenia.projectframe.ResultCode;
import com.norbenia.projectframe.view.DialogBuilder;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.utils.EntityCallback;
import com.norbenia.projectframe.utils.MapUtil;
import com.norbenia.projectframe.utils.ToastUtil;
import com.norbenia.projectframe.base.Bean.LibEntity;

import commonbase.bean.GoodsInfo;
import commonbase.bean.LiveInfo;
import commonbase.manager.ApiClient;
import commonbase.utils.LoadingDialog;
import commonbase.ui.fragment.BaseFragment;
import commonbase.widget.universallist.ListRequest;
import commonbase.widget.universallist.UniversalListView;

import java.util.Map;

import mine.R;
import mine.adapter.VideoListAdapter;

/**
 * Lists the user's videos. A tap plays the video. A long press or the adapter's live button opens
 * the restart/close options for that item.
 */
public class MyLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TASK_TAG = MyLiveFragment.class.getName();
    private UniversalListView listView;
    VideoListAdapter adapter;
    private Map<String,Object> selectedItem;
    /**
     * Read from the boolean argument "intent_string". It stays false when the fragment has no
     * arguments.
     */
    private boolean isLive;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_man;
    }

    @Override
    protected void initView() {
        listView = (UniversalListView) viewHelper.getView(R.id.follow_list);
        listView.getListView().setOnItemClickListener(this);
        listView.getListView().setOnItemLongClickListener(this);
        adapter = new VideoListAdapter(getActivity(),true);
        adapter.setLiveVideoInterface(new VideoListAdapter.LiveVideoInterface() {
            @Override
            public void onLiveClick(Map map) {
                selectedItem=map;
                showLiveOptions();
            }
        });
    }

    /**
     * Also rerun from onActivityResult to reload the list. Each run builds a fresh paged request
     * with page key "page" and items under "data".
     */
    @Override
    protected void initData() {
        if (getArguments() != null){
            isLive = getArguments().getBoolean("intent_string");
        }
        ListRequest listRequest = new ListRequest();
        listRequest.setUrl("https://shop.example/index.php/video/camera/video_byuser");
        listRequest.setParams(ApiClient.getInstance().buildVideoListParams("1", isLive));
        listRequest.setTaskId(TASK_TAG);
        listRequest.setPaging(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new String[]{"data"});
        listView.setup(listRequest, adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedItem is shared by tap, long press and the adapter callback. Dialog callbacks
        // read it only when the user chooses, so it holds the last item touched.
        selectedItem = (Map) adapter.getItem(position);
        if ( selectedItem!= null) {
            if (TextUtils.isEmpty(MapUtil.getString(selectedItem,"play_url"))){
                ToastUtil.show(getString(R.string.Video_address_does_not_exist));
                return ;
            }
            String videoId = MapUtil.getString(selectedItem,"id");
            try {
                // Live-module activities are loaded by class name. If the class is absent, the tap
                // only logs the error. Request code 200 makes a RESULT_OK return reload the list.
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
        return true;
    }

    public void showLiveOptions() {
        // Only the first two entries are used. Index 0 restarts the live stream and index 1 closes
        // it, matching the checks on v below.
        String[] selections = new String[]{this.getResources().getStringArray(R.array.liveEditorSelect)[0],
                this.getResources().getStringArray(R.array.liveEditorSelect)[1]};
        LoadingDialog.getInstance().showSelectDialog(getActivity(), selections, (ValueCallback<Integer>) (v) -> {
            if (v == 0) {   //重新开直播
                LiveInfo liveInfo = new LiveInfo();
                liveInfo.setCoverURL(MapUtil.getString(selectedItem,"screen_shot"));
                liveInfo.setGroupName(MapUtil.getString(selectedItem,"group_name"));
                // A password of "0" or an empty one both mean no password and are passed on as "".
                if ("0".equals(MapUtil.getString(selectedItem, "video_pwd")) || TextUtils.isEmpty(MapUtil.getString(selectedItem, "video_pwd"))) {
                    liveInfo.setVideoPwd("");
                } else {
                    liveInfo.setVideoPwd(MapUtil.getString(selectedItem, "video_pwd"));
                }
                liveInfo.setGroupId(MapUtil.getString(selectedItem,"group_id"));
                liveInfo.setLiveTitle(MapUtil.getString(selectedItem,"name"));
                liveInfo.setDeviceId(MapUtil.getString(selectedItem,"mac_id"));
                liveInfo.setBindGoodsList(MapUtil.getList(selectedItem,"goods_list", GoodsInfo.class));
                try {
                    Intent intent = new Intent(this.getActivity(), Class.forName("live.ui.activity.DeviceLiveActivity"));
                    intent.putExtra("intent_string",liveInfo);
                    startActivityForResult(intent,200);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (v == 1) {  //关闭直播
                DialogBuilder dialogBuilder = DialogBuilder.create(getActivity(), R.layout.dialog_message_del_device);
                dialogBuilder.setText(R.id.MessageDialog_Title, getString(R.string.close_to_live));
                dialogBuilder.setText(R.id.MessageDialog_Content, getString(R.string.other_users_will_not_be_able_to_watch_the_live_video_again_close));
                dialogBuilder.setOnClickListener(R.id.MessageDialog_LeftBtn, (view) -> {
                    LoadingDialog.getInstance().dismiss();
                });
                CheckBox checkBox = (CheckBox) dialogBuilder.getView(R.id.MessageDialog_CheckBox);
                // The checkbox is display only. It cannot be toggled and its state is never read.
                checkBox.setClickable(false);
                checkBox.setText("同步取消分享");
                dialogBuilder.setOnClickListener(R.id.MessageDialog_RightBtn, (view) -> {
                    closeLive(selectedItem);
                });
                LoadingDialog.getInstance().createDialog(getActivity(),dialogBuilder.getContentView()).show();
            }
        });
    }

    /**
     * Switches off the device found by mac_id under task "deviceLiveSwitch". The loading dialog is
     * dismissed on any result. Only a success removes that same map from the adapter.
     */
    private void closeLive(Map map) {
        LoadingDialog.getInstance().showLoading(this.getActivity());
        ApiClient.getInstance().switchDeviceLive("deviceLiveSwitch", MapUtil.getString(map,"mac_id"),  "1", new EntityCallback() {
            @Override
            public void onDateReturn(LibEntity resultModel) {
                ApiClient.getInstance().handleResult(resultModel, (result)->{
                    LoadingDialog.getInstance().dismiss();
                    if (result == ResultCode.SUCCESS) {
                        adapter.removeItem(map);
                    } else {
                        ToastUtil.show(result.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 200){   //刷新列表
            initData();
        }
    }
}
