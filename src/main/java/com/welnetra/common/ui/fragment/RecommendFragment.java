/*
 * A menu page with three rows that open the one-click execution, intelligent linkage and
 * add-timed-task screens. initViews sends the clicks from all three rows to this fragment's
 * onClick, which picks the target activity by view id. SmartFragment shows this page as its first
 * tab.
 */
package com.welnetra.common.ui.fragment;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {


    @Override
    protected void initViews() {
        viewHolder.setOnClickListener(R.id.rl_one_click, this);
        viewHolder.setOnClickListener(R.id.rl_intelligent, this);
        viewHolder.setOnClickListener(R.id.rl_timed_task, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_one_click) {   // 一键执行
            viewHolder.startActivity(getActivity(), OneClickExecutionActivity.class);

        } else if (view.getId() == R.id.rl_intelligent) {  //智能联动
            viewHolder.startActivity(getActivity(), IntelligentLinkageActivity.class);
        } else if (view.getId() == R.id.rl_timed_task) {  //定时任务
            viewHolder.startActivity(getActivity(), AddTimeTaskActivity.class);
        }
    }

}
