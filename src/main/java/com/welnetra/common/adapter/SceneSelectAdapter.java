/*
 * Lists scenes for the user to pick one. The row whose sub_id equals the id given at construction
 * shows its check box. Tapping any row hands that row's sub_name and sub_id back to the calling
 * screen as RESULT_OK and closes the hosting activity.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.SelectorBottonActivity;

import java.util.Map;

public class SceneSelectAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    /**
     * The id of the scene already chosen; it is only compared with each row's sub_id.
     */
    private String subId;

    public SceneSelectAdapter(Activity activity, String sub_id) {
        super(activity, R.layout.item_select_scenes);
        this.activity=activity;
        this.subId = sub_id;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {
        String sub_name = MapUtils.getString(map,"sub_name");
        String sub_id = MapUtils.getString(map,"sub_id");

        holder.setText(R.id.tv_scenes,sub_name);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_iv);
        // An empty or null subId marks no row. The match is a plain string comparison with the
        // row's sub_id.
        if (!TextUtils.isEmpty(subId) && subId.equals(sub_id)){
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        holder.setOnClickListener(R.id.rl_scenes,view -> {
        // This Intent is only a carrier for the result extras. setResult does not start
        // SelectorBottonActivity; the extras reach whichever screen started this activity for a
        // result.
        Intent intent=new Intent(activity, SelectorBottonActivity.class);
        intent.putExtra("sub_name", sub_name);
        intent.putExtra("sub_id", sub_id);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
        });
    }
}
