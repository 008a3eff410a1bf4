/*
 * Lists device types in two grids, takes the kind of device the user wants to add, and opens the
 * first setup screen for it. The grids split DeviceType.values() by position: every constant but
 * the last goes in the upper grid and the last one alone in the door-lock grid, so enum order
 * decides placement. A tap stores the chosen type in DeviceBindChecker for later screens and
 * starts the matching screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.DeviceBindChecker;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;

/**
 * 设备选择类型
 */
public class DeviceSelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private UniversalListAdapter<DeviceType> doorLockAdapter; // 门锁适配器
    private UniversalListAdapter<DeviceType> smartLookAdapter; // 设备类型适配器

    private GridView doorLockGrid;  // 门锁网格视图
    private GridView smartLookGrid; // 设备类型网格视图

    private void initSmartLookGrid() {
        smartLookAdapter = new UniversalListAdapter<DeviceType>(this, R.layout.layout_device_type_gridview_item) {
            @Override
            protected void convert(ItemViewHolder given, DeviceType didi) {
                // Only positive icon ids are set, so a type without an icon keeps the layout's
                // default image.
                if (didi.getListIcon() > 0) {
                    given.setImageRes(R.id.DeviceType_ItemImage, didi.getListIcon());
                }
                given.setTextRes(R.id.device_name, didi.getDeviceName());
            }
        };
        smartLookGrid.setAdapter(smartLookAdapter);
        // With N constants, subList(0, N-1) takes indices 0 to N-2, leaving the last constant for
        // the door-lock grid.
        List<DeviceType> list = Arrays.asList(DeviceType.values()).subList(0, DeviceType.values().length - 1);
        smartLookAdapter.addItems(list);
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        navBar.setupStyleTwoWithIcons(R.drawable.select_btn_nav_back, 0, getString(R.string.title_chooese_camera_type));
        navBar.setOnNavBarClick((navBarPosition) -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
    }

    private void initDoorLockGrid() {
        doorLockAdapter = new UniversalListAdapter<DeviceType>(this, R.layout.layout_device_type_gridview_item) {
            @Override
            protected void convert(ItemViewHolder given, DeviceType didi) {
                // Unlike the upper grid, the icon is set here without checking that it is
                // positive.
                given.setImageRes(R.id.DeviceType_ItemImage, didi.getListIcon());
                given.setTextRes(R.id.device_name, didi.getDeviceName());
            }
        };
        doorLockGrid.setAdapter(doorLockAdapter);
        // subList(N-1, N) holds exactly the last constant.
        List<DeviceType> locks = Arrays.asList(DeviceType.values()).subList(DeviceType.values().length - 1, DeviceType.values().length);
        doorLockAdapter.addItems(locks);
    }

    @Override
    protected void initStatusBar() {
        setStatusBarColor(R.color.color_white);
        // Pan mode moves the window rather than resizing it when the soft keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_classification_equipment;
    }

    @Override
    protected void initView() {
        initNavBar();
        getIntent().getIntExtra("intent_int", 0);
        smartLookGrid = (GridView) ViewFinder.getView(R.id.gv_smart_look);
        doorLockGrid = (GridView) ViewFinder.getView(R.id.gv_door_lock);
        ScrollView sv = (ScrollView) ViewFinder.getView(R.id.scrollView);
        // The ScrollView takes focus itself rather than one of its children.
        sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);
        sv.requestFocus();
        // Adapters are filled before the listeners are attached, and the listeners read items back
        // by position from these same adapters.
        initDoorLockGrid();
        initSmartLookGrid();
        smartLookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceType type = smartLookAdapter.getItem(position);
                Intent intent = null;
                // These six types start with the wireless-add screen; every other upper-grid type
                // goes to the QR scan screen.
                if (type == DeviceType.A2 || type == DeviceType.R1S || type == DeviceType.R2P || type == DeviceType.Q1 || type == DeviceType.Q1P || type == DeviceType.OD) {
                    intent = new Intent(DeviceSelectTypeActivity.this, DeviceWirelessAddFirstActivity.class);
                } else {
                    intent = new Intent(DeviceSelectTypeActivity.this, DeviceScanCodeActivity.class);
                }
                // The Wi-Fi result flag is cleared on each pick before the type is stored for the
                // next screen.
                type.setResultWifi(false);
                DeviceBindChecker.getInstance().setDevice(type);
                startActivity(intent);
            }
        });
        doorLockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceType type = doorLockAdapter.getItem(position);
                // Only I9 has a case: it skips scanning, opens scene selection with IS_BIND and
                // closes this screen, while any other type in this grid does nothing on tap.
                switch (type) {
                    case I9:
                        Intent intent = new Intent(DeviceSelectTypeActivity.this, SelectedSceneActivity.class);
                        intent.putExtra("IS_BIND", true);
                        startActivity(intent);
                        DeviceBindChecker.getInstance().setDevice(type);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Required by the interface; the grids use their own anonymous listeners, so this body stays
     * empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
