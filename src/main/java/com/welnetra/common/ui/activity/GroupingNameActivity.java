/*
 * Lets the user name a device group by typing a name or by picking one of the preset names from
 * IconResources.names, shown in a four-column grid. The group is then created through ApiClient.
 * Typed text wins over a picked name when both are present, and with neither a toast asks for one.
 * A "group_nick" extra equal to a preset preselects that preset in onResume. A successful create
 * closes the screen, and any other result shows the result's message.
 */
package com.welnetra.common.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.adapter.GroupNickAdapter;
import com.welnetra.common.bean.TextHolder;
import com.welnetra.common.util.IconResources;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:设备添加分组
 */
public class GroupingNameActivity extends BaseActivity implements GroupNickAdapter.OnNickClickListener {

    private RecyclerView recyclerView;
    private GroupNickAdapter adapter;
    /**
     * Holds one TextHolder per preset in groupNames order, so adapter positions and groupNames
     * indexes line up. onResume relies on that match.
     */
    private ArrayList groupList = new ArrayList();
    private EditText nameEdit;
    private String[] groupNames = IconResources.names;
    /**
     * Null until the user picks a cell or onResume matches the extra. An empty value counts as
     * nothing picked.
     */
    private String selectedName;

    private void initGroupList() {
        List strings = Arrays.asList(groupNames);
        // Each preset name becomes one grid cell, in the original order.
        for (int i = 0; i < strings.size(); i++) {
            TextHolder h = new TextHolder();
            h.setText((String) strings.get(i));
            groupList.add(h);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GroupNickAdapter(groupList);
        // -1 starts the grid with no cell selected.
        adapter.setSelectedPosition(-1);
        recyclerView.setAdapter(adapter);
        adapter.setOnNickClickListener(this);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) ViewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setupStyleTwoWithRightText(R.drawable.select_btn_nav_back,
                        getString(R.string.Save_name), getString(R.string.grouping_name));
        commonNavBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
                String name = nameEdit.getText().toString().trim();
                // Blank typed text and no picked name stops here. Whitespace-only input counts as
                // blank because of the trim above.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(selectedName)) {
                    showToast("请添加或选择分组名称");
                    return;
                }
                // In the remaining cases, typed text is saved whenever present, and the picked
                // name only when the field is blank. For example, typed "A" with picked "B" saves
                // "A".
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(selectedName)) {
                    saveGroup(selectedName);
                } else if (TextUtils.isEmpty(selectedName) && !TextUtils.isEmpty(name)) {
                    saveGroup(name);
                } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(selectedName)) {
                    saveGroup(name);
                }
            }
        });
    }

    /** Creates the group under that name, as AddSceneActivity creates one; the screen closes once it exists. */
    private void saveGroup(String group_nick) {
        // The callback passes its entity to deliverResult, whose result code decides the outcome.
        // Only SUCCESS finishes the screen; any other code keeps it open and toasts that code's
        // message.
        ApiClient.getInstance().createGroup("GroupingNameActivity", group_nick, entity ->
                ApiClient.getInstance().deliverResult(entity, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        finish();
                    } else {
                        ToastUtils.showToast(resultCode.getMessage());
                    }
                }));
    }

    @Override
    protected void initViews() {
        this.initNavBar();
        recyclerView = (RecyclerView) ViewFinder.getView(R.id.recyclerview_location);
        nameEdit = (EditText) ViewFinder.getView(R.id.et_name);
        initGroupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grouping_name;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        setStatusBarColor(R.color.color_white);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen re-selects the preset from the extra.
        // It also overwrites selectedName, even if the user had picked another cell.
        String group_name = getIntent().getStringExtra("group_nick");
        if (!TextUtils.isEmpty(group_name)) {
            // There is no break. If a name appears more than once in groupNames, each match is
            // selected in turn and the last one is selected last.
            for (int i = 0; i < groupNames.length; i++) {
                if (group_name.equals(groupNames[i])) {
                    adapter.selectPosition(i);
                    selectedName = group_name;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.selectPosition(position);
        TextView nickText = (TextView) view.findViewById(R.id.nick_location);
        // selectedName comes from the cell's trimmed text, not from groupNames by position.
        selectedName = nickText.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        
    }
    
}
