/*
 * Runs a task screen with three lists, one each for one-click executions, timer tasks and linkage
 * tasks, with this fragment as the listener for all three adapters. A long press on any item opens
 * a delete confirmation; confirming sends the delete request, and success reloads every list.
 * loadTaskList runs on each resume, fills the adapters from the "one", "timer" and "link" arrays,
 * and toggles the empty placeholder and the section containers to match.
 */
package com.welnetra.common.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LinkageAdapter;
import com.welnetra.common.adapter.OneClickExecuteAdapter;
import com.welnetra.common.adapter.TimeTaskAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.IconResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    private RecyclerView executeList;
    private RecyclerView timeList;
    private RecyclerView linkageList;
    /**
     * A boxed copy of modeIconIds, filled in initViews and given to OneClickExecuteAdapter.
     */
    private List<Integer> modeIds = new ArrayList<>();

    private OneClickExecuteAdapter onkeyAdapter;
    private TimeTaskAdapter taskAdapter;
    private LinkageAdapter executeAdapter;
    private final int[] modeIconIds = IconResources.modeIcons;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        executeList = (RecyclerView) viewHolder.getView(R.id.execute_list);
        timeList = (RecyclerView) viewHolder.getView(R.id.time_list);
        linkageList = (RecyclerView) viewHolder.getView(R.id.linkage_list);

        executeList.setItemViewCacheSize(-1); // 关闭RecycleView缓存
        // Copies the icon id array element by element into the List that the adapter constructor
        // takes.
        for (int i=0;i<modeIconIds.length;i++){
            modeIds.add(modeIconIds[i]);
        }
        onkeyAdapter = new OneClickExecuteAdapter(getActivity(), modeIds);
        taskAdapter = new TimeTaskAdapter(getActivity());
        executeAdapter = new LinkageAdapter(getActivity());
        onkeyAdapter.setListener(this);
        taskAdapter.setListener(this);
        executeAdapter.setListener(this);

        LinearLayoutManager executeLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager timeLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager linkageLayoutManager = new LinearLayoutManager(getActivity());

        executeList.setLayoutManager(executeLayoutManager);
        timeList.setLayoutManager(timeLayoutManager);
        linkageList.setLayoutManager(linkageLayoutManager);

        executeList.setAdapter(onkeyAdapter);
        timeList.setAdapter(taskAdapter);
        linkageList.setAdapter(executeAdapter);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(View view, int position) {
        view.getId();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The view id tells which list was pressed, and position indexes that adapter's items;
        // each item's "id" must be an Integer for the unboxing cast.
        int vId = view.getId();
        if (vId == R.id.onkey_item) {//删除一键执行任务
            confirmDelete((int)((Map)onkeyAdapter.getItems().get(position)).get("id"));
        } else if (vId == R.id.task_item) {//删除时间任务
            confirmDelete((int)((Map)taskAdapter.getItems().get(position)).get("id"));
        } else if (vId == R.id.execute_item) {//删除智能联动任务
            confirmDelete((int)((Map)executeAdapter.getItems().get(position)).get("id"));
        }
    }

    /**
     * 确认删除任务对话框
     */
    private void confirmDelete(int taskId){
        // Only the right button starts the deletion; the left button triggers nothing in this
        // callback.
        DialogHelper.getInstance().showConfirmMessage(getActivity(), getActivity().getResources().getString(R.string.is_del),
                getActivity().getResources().getString(R.string.setting_sign_out_cancel),
                getActivity().getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, buttonType -> {
                    if (buttonType == DialogHelper.ButtonType.RIGHT) {
                        deleteTask(taskId);
                    }
                });
    }

    /**
     * 删除任务
     */
    private void deleteTask(int taskId) {
        // The task id goes out as a string with two empty strings. The loading dialog closes on
        // every result code; SUCCESS reloads all lists, FAIL shows a toast, and any other code
        // does nothing more.
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        ApiClient.getInstance().queryCndSub("MyFragment",""+taskId,"","", (entity) -> ApiClient.getInstance().deliverResult(entity, resultCode -> {
            DialogHelper.getInstance().dismissDialog();
            switch (resultCode) {
                case SUCCESS: {
                    loadTaskList();
                    break;
                }
                case FAIL: {
                    showToast(resultCode.getMessage());
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are reloaded every time the fragment resumes.
        loadTaskList();
    }

    /**
     * 加载任务列表
     */
    private void loadTaskList() {
        // Closes any open dialog first, including the loading dialog from deleteTask. Only SUCCESS
        // updates the UI, and the three lists must be non-null for the size checks.
        ApiClient.getInstance().fetchCommodities("MyFragment", (netEntity)->ApiClient.getInstance().deliverResult(netEntity, resultCode -> {
            DialogHelper.getInstance().dismissDialog();
            switch (resultCode) {
                case SUCCESS: {
                    Map map = MapUtils.getMap(netEntity.getResultMap(), "data");
                    ArrayList<Map<String, Object>> tasks = MapUtils.getList(map, "timer");
                    ArrayList<Map<String, Object>> onclicks = MapUtils.getList(map, "one");
                    ArrayList<Map<String, Object>> execute = MapUtils.getList(map, "link");

                    //判断是否有数据显示提示图
                    if (tasks.size() == 0 && onclicks.size() ==0 && execute.size() ==0){
                        // Example: timer 2, one 0, link 0 hides the placeholder, shows
                        // ll_task_mode and ll_task with two rows, and hides the other two
                        // sections. A section that comes back empty is only hidden, and its
                        // adapter keeps its old rows.
                        viewHolder.setVisible(R.id.rl_no_data, true);
                        viewHolder.setVisible(R.id.ll_task_mode,false);
                    }else {
                        viewHolder.setVisible(R.id.rl_no_data, false);
                        viewHolder.setVisible(R.id.ll_task_mode,true);
                    }

                    //添加一键执行任务列表数据
                    if (onclicks.size()>0){
                        viewHolder.setVisible(R.id.ll_execution, true);
                        onkeyAdapter.clear();
                        onkeyAdapter.addAll(onclicks);
                    }else {
                        viewHolder.setVisible(R.id.ll_execution, false);
                    }

                    //添加时间任务列表数据
                    if (tasks.size()>0){
                        viewHolder.setVisible(R.id.ll_task, true);
                        taskAdapter.clear();
                        taskAdapter.addAll(tasks);
                    }else{
                        viewHolder.setVisible(R.id.ll_task, false);
                    }

                    //添加智能联动任务列表数据
                    if (execute.size()>0){
                        viewHolder.setVisible(R.id.ll_intelligent_linkage, true);
                        executeAdapter.clear();
                        executeAdapter.addAll(execute);
                    }else {
                        viewHolder.setVisible(R.id.ll_intelligent_linkage, false);
                    }
                    break;
                }
            }
        }));
    }
}
