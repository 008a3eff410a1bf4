/*
 * Shows up to two of the user's devices, with a more button when there are over two and a hint
 * layout when there are none or loading fails. setActivity must come before loadDeviceList because
 * it creates the adapter. setFragment must come before a response arrives because every result
 * stops the fragment's refresh. loadDeviceList fetches the list, may flip per-device update flags
 * in preferences, starts the P2P link for the devices shown, and picks one of three states for
 * updateVisibility.
 */
package device.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult.ResultCode;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.callback.ValueCallback;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.MapUtils;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.ServerApiClient;
import com.welnetra.common.api.AccountManager;
import android.widget.AdapterView.OnItemClickListener;
import com.welnetra.common.ui.activity.BaseActivity;

import device.R;
import device.adapter.DeviceListAdapter;
import device.manager.DeviceManager2;
import com.welnetra.common.service.P2PService;
import device.ui.activity.ChooseDeviceTypeActivity;
import device.ui.activity.DeviceListActivity;
import device.ui.fragment.DeviceFragment;

import java.util.ArrayList;
import java.util.Map;

public class DeviceHeaderList extends RelativeLayout {

    private ItemViewHolder holder;
    private ListView listView;
    /**
     * Visible only in state 2, when more devices exist than are listed.
     */
    private TextView moreButton;
    private View titleView;
    private View noDeviceLayout;
    private TextView hintText;

    BaseActivity activity;
    DeviceListAdapter adapter;
    private DeviceFragment fragment;
    private HeaderHintListener hintListener;

    private Context context;

    public DeviceHeaderList(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DeviceHeaderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DeviceHeaderList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        // Each call replaces the adapter. Its callback reloads with showHint false, so those
        // reloads skip the update-flag pass and pass true to startLinkMain.
        adapter = new DeviceListAdapter(activity, 0, map -> loadDeviceList(false));
        listView.setAdapter(adapter);
    }

    public void setFragment(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    private void initView() {
        holder = ItemViewHolder.create(context, R.layout.layout_device_headerlist,this);
        listView = (ListView) holder.getView(R.id.DeviceHead_LV);
        moreButton = (TextView) holder.getView(R.id.DeviceHead_More);
        titleView = holder.getView(R.id.DeviceHead_Title);
        noDeviceLayout = holder.getView(R.id.noDeviceLayout);
        titleView.setVisibility(View.GONE);
        hintText = (TextView) holder.getView(R.id.tvHint);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity field, so setActivity must have run before this button is
                // tapped.
                holder.startActivity(activity, DeviceListActivity.class);
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) adapter.getItem(position);
                DeviceManager2.getInstance().openDevice(activity,map);
            }
        });
        // Starts in the empty state with hints ignored: the list and more button are hidden, while
        // the no-device layout and hint text stay as inflated and no listener is told.
        updateVisibility(0, true);
    }

    public void openChooseDevice(BaseActivity activity) {
        // The device-type chooser opens only when the login check passes.
        if (!AccountManager.getInstance().checkLogin(activity)) {
            return ;
        }
        holder.startActivity(activity, ChooseDeviceTypeActivity.class);
    }

    public void loadDeviceList(final boolean showHint) {
        ApiClient.getInstance().getDeviceList("getDeviceList", 1, 3, new NetCallback() {
            @Override
            public void onNetResult(final NetEntity entity) {
                ApiClient.getInstance().handleResult(entity, new ServerApiClient.OnFinishListener() {
                    @Override
                    public void onFinish(ResultCode result) {
                        // The refresh stops for every result code before the branch.
                        fragment.stopRefresh();
                        switch (result) {
                            case SUCCESS:
                                // The title is shown on any success, even when the list turns out
                                // empty.
                                titleView.setVisibility(View.VISIBLE);
                                ArrayList list = MapUtils.getList(entity.getResultMap(), "data");
                                //更新标志
                                if (showHint) {
                                    // When showHint is true, each device whose preference under
                                    // its macid plus "UPDATA" holds "0" has it changed to "1";
                                    // empty or other values are left alone.
                                    for (int i = 0 ; i < list.size() ; i++) {
                                        if(!TextUtils.isEmpty(BaseContext.preferences.getString(MapUtils.getString((Map) list.get(i), "macid")+"UPDATA"))
                                                &&"0".equals(BaseContext.preferences.getString(MapUtils.getString((Map) list.get(i), "macid")+"UPDATA"))) {
                                            BaseContext.preferences.putString(MapUtils.getString((Map) list.get(i), "macid")+"UPDATA","1");
                                        }
                                    }
                                }
                                // Three states: 1 for one or two devices, 2 for three or more, 0
                                // for none. Example: five devices give state 2, and only the first
                                // two go into temp.
                                if (list.size() > 0 && list.size() <= 2) {
                                    updateVisibility(1, false);
                                    // The P2P link starts only for the devices displayed, and the
                                    // third argument is the negation of showHint.
                                    P2PService.startLinkMain(BaseContext.instance,list, !showHint);
                                    adapter.setList(list);
                                } else if (list.size() > 2) {
                                    updateVisibility(2, false);
                                    ArrayList temp = new ArrayList();
                                    for (int i = 0 ; i < 2 ; i++) {
                                        temp.add(list.get(i));
                                    }
                                    P2PService.startLinkMain(BaseContext.instance,temp, !showHint);
                                    adapter.setList(temp);
                                } else {
                                    updateVisibility(0, false);
                                }
                                break;
                            // FAIL shows the failure layout; other codes only stop the refresh.
                            case FAIL:
                                showLoadFailed();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * State 0 hides the list, 1 shows it, and 2 also shows the more button. When ignorHint is
     * false, it shows the no-device layout only for state 0 and tells the listener whether the
     * list is empty.
     */
    private void updateVisibility(int state, boolean ignorHint) {
        this.setVisibility(View.VISIBLE);
        this.listView.setVisibility(state==0 ? View.GONE : View.VISIBLE);
        this.moreButton.setVisibility(state==2 ? View.VISIBLE : View.GONE);
        if (!ignorHint) {
            noDeviceLayout.setVisibility(state == 0 ? VISIBLE : GONE);
            // Resetting the text here replaces any failure message left by showLoadFailed,
            // although the layout is only visible in state 0.
            hintText.setText("您还未添加设备");
            if(hintListener!=null) {
                hintListener.onShowHint(state==0);
            }
        }
    }

    /**
     * Unlike updateVisibility, this does not notify the hint listener and leaves the title as it
     * was.
     */
    private void showLoadFailed() {
        listView.setVisibility(GONE);
        moreButton.setVisibility(GONE);
        noDeviceLayout.setVisibility(VISIBLE);
        hintText.setText("获取设备失败，请重试");
    }

    public void setOnShowHintLinsener(HeaderHintListener hintListener) {
        this.hintListener = hintListener;
    }

}
