/*
 * Shows a device's cloud alarm tab. When the host DeviceCloudStorage activity has no alarm days,
 * the tab shows a purchase page; otherwise it shows a date button and a paged alarm list for the
 * selected day. IPC devices get a separate layout from their own stub instead. The date button
 * opens DateActivity for a result, and the returned date rebuilds the request parameters and
 * reloads the list. Tapping a row marks it read on the server and opens AlertDetailActivity with
 * that row's map.
 */
package device.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;

import com.welnetra.common.api.ApiClient;
import commonbase.ui.fragment.BaseFragment;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.universallist.config.ListParams;
import commonbase.widget.universallist.UniversalListView;

import device.R;
import device.adapter.AlertAdapter;
import com.welnetra.common.bean.DeviceType;
import device.manager.DeviceManager2;
import device.ui.activity.AlertDetailActivity;
import device.ui.activity.DateActivity;
import device.ui.activity.DeviceCloudStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：设备详情界面 - 云服务 - 云报警
 * 功能描述：日历、列表展示所有报警信息
 */
public class DeviceCloudAlarmFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String FRAGMENT_NAME="device.ui.fragment.DeviceCloudAlarmFragment";
    /**
     * Tells the DateActivity result apart from any other result this fragment receives.
     */
    private int requestCode = 2000;

    private DeviceCloudStorage storageActivity;
    private View brView;//查看是否购买的控件
    private View cloudAlarmView;
    /**
     * Starts at the current time, so the first list shows today's alarms. Only a date returned
     * from DateActivity replaces it.
     */
    private long selectedDate=System.currentTimeMillis();
    private ListParams listRequest;
    private UniversalListView listView;
    private AlertAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_cloudalarm;
    }

    @Override
    protected void initView() {
        storageActivity = (DeviceCloudStorage) getActivity();
        // The alarm days come from the host activity, so this fragment must be attached to a
        // DeviceCloudStorage.
        List warnDays = storageActivity.getWarnDays();
        if (DeviceManager2.getInstance().getDeviceType() == DeviceType.IPC) {
            ViewStub viewStub = viewHolder.getView(R.id.DeviceCloudAlarm_CloudAlarm_IPC);
            viewStub.inflate();
        } else {
            // A null or empty day list counts as not purchased.
            switchView(warnDays != null && !warnDays.isEmpty());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        //date picker
        int i = v.getId();
        if (i == R.id.CloudAlarm_Date) {
            Intent intent = new Intent(getActivity(), DateActivity.class);
            intent.putExtra("intent_string", selectedDate);
            intent.putExtra("TIME_DATA", storageActivity.getWarnDays());
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳转详情界面
        markAlertRead(position);
        // The read request runs asynchronously while the detail screen opens at once, so the read
        // flag changes only when the response arrives.
        openAlertDetail((HashMap<String, Object>) adapter.getItem(position));
    }
    /*
     * 根据当前选择的日期重新加载报警列表
     */
    private void reloadList(){
        // Needs listRequest, which setupList creates. The date button that leads here is wired
        // only in setupList, so this always holds.
        listRequest.setParams(ApiClient.getInstance().buildAlarmListParams(DateUtils.format(selectedDate, "yyyy-MM-dd"), storageActivity.getMacId()));
        listView.setupWithCurrentAdapter(listRequest);
    }

    private void switchView(boolean isBuy) {
        // Each stub is inflated at most once. Later calls only toggle the visibility of the view
        // already inflated, and the purchase page or the list is set up only on the first inflate.
        if (!isBuy) {
            if (brView != null) {
                brView.setVisibility(View.VISIBLE);
            } else {
                ViewStub viewStub = viewHolder.getView(R.id.DeviceCloudAlarm_BR);
                brView=viewStub.inflate();
                showNotBuyPage();
            }
            if (cloudAlarmView != null) {
                cloudAlarmView.setVisibility(View.GONE);
            }
        } else {
            if (cloudAlarmView != null) {
                cloudAlarmView.setVisibility(View.VISIBLE);
            } else {
                ViewStub viewStub = viewHolder.getView(R.id.DeviceCloudAlarm_CloudAlarm);
                cloudAlarmView=viewStub.inflate();
                setupList();
            }
            if (brView != null) {
                brView.setVisibility(View.GONE);
            }
        }
    }
    private void showNotBuyPage(){
        CustomWebView wv = viewHolder.getView(R.id.Device_CloudStorageWV);
        wv.attach(null, null);
        // This tab asks for the page with ctype=1, while the video tab uses ctype=2; both pass the
        // device's mac id.
        wv.loadUrl(ApiClient.getInstance().cloudServiceUrl + "?ctype=1&mac_id=" + storageActivity.getMacId());
    }

    private void setupList() {
        viewHolder.setText(R.id.CloudAlarm_Date, (CharSequence) getString(R.string.DeviceCloudStorage_text_Today));
        viewHolder.setOnClickListener(R.id.CloudAlarm_Date, this);
        listView = viewHolder.getView(R.id.CloudAlarm_LV);
        adapter = new AlertAdapter(getActivity());
        adapter.setEditMode(false);
        listRequest = new ListParams();
        // The parameters carry the selected day formatted as yyyy-MM-dd and the device's mac id.
        listRequest.setParams(ApiClient.getInstance().buildAlarmListParams(DateUtils.format(selectedDate, "yyyy-MM-dd"), storageActivity.getMacId()));
        // Pages with the "page" key and reads rows from "videos". reloadList reuses this same
        // request object with new params.
        listRequest.setUrl(ApiClient.getInstance().videoUrl);
        listRequest.setTaskId(FRAGMENT_NAME);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"videos"});
        listRequest.setLoadMore(true);
        // Only a FAIL result reaches the user, as a toast with its message.
        listRequest.setCallbacks(entity->ApiClient.getInstance().handleResult(entity,r -> {
            if (r== ResultCode.FAIL){
                ToastUtils.show(r.getMessage());
            }
        }));
        listView.setup(listRequest, adapter);
        listView.getListView().setOnItemClickListener(this);
    }
    //删除未读标记
    private void markAlertRead(int p) {
        // The position is captured so that the same row is marked read when the response returns.
        String alertId = MapUtils.getString(adapter.getItem(p), "id");
        ApiClient.getInstance().markAlertRead("MarkRead", alertId, entity->ApiClient.getInstance().handleResult(entity,r->{
           if(r==ResultCode.SUCCESS){
               adapter.setItemRead(p);
           }
        }));
    }

    private void openAlertDetail(HashMap<String, Object> data) {
        Intent intent = new Intent(getActivity(), AlertDetailActivity.class);
        intent.putExtra("intent_string", data);
        intent.putExtra(AlertDetailActivity.className, FRAGMENT_NAME);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK.
        if(resultCode==-1&&data!=null&&requestCode==this.requestCode){
            // If the date extra is missing, the current time is used.
            selectedDate=data.getLongExtra("intent_string",System.currentTimeMillis());
            // The label shows the Today string when the picked date formats to the same yyyy-MM-dd
            // as the current time; otherwise it shows the formatted date itself.
            viewHolder.setText(R.id.CloudAlarm_Date, DateUtils.format(selectedDate, "yyyy-MM-dd").equals(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")) ? (CharSequence) getString(R.string.DeviceCloudStorage_text_Today) : (CharSequence) DateUtils.format(selectedDate, "yyyy-MM-dd"));
            reloadList();
        }
    }
}
