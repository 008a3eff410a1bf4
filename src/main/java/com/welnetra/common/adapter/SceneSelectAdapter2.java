/*
 * Lists scenes for a single choice and reports the choice to the host activity, which must
 * implement OnSceneSelectedListener. Each row's bind rebuilds the shared selection. The row at
 * mSelectPostion, or the row whose name equals the preset name, puts its name-to-id pair into
 * selectMap, adds it to sceneList and reports the list. Any other row clears both and reports the
 * cleared list. A tap moves the selection, drops the preset name and redraws; when jump is set, it
 * also returns the scene name and id as the result and finishes the activity.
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
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe:场景选择
 */
public class SceneSelectAdapter2 extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private String name;
    /**
     * Cast from the activity in the constructor, so a host without the interface fails there with
     * ClassCastException.
     */
    private final OnSceneSelectedListener listener;
    private ArrayList<Map<String,String>> sceneList = new ArrayList<>();
    private Map<String,String> selectMap = new HashMap<>();
    /**
     * -1 means no row has been tapped.
     */
    private int mSelectPostion = -1;
    /**
     * When true, a tap ends the screen with the choice as its result.
     */
    private boolean jump;

    public SceneSelectAdapter2(Activity activity, String name, boolean jump) {
        super(activity, R.layout.item_select_scenes);
        this.activity = activity;
        this.name = name;
        this.jump = jump;
        listener = (OnSceneSelectedListener) activity;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        final String scenesName = MapUtils.getString(item, "name");
        final String id = MapUtils.getString(item, "id");
        holder.setText(R.id.tv_scenes, scenesName);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_iv);
        if (mSelectPostion == position) {
            checkBox.setVisibility(View.VISIBLE);
            selectMap.clear();
            selectMap.put(scenesName, id);
            sceneList.add(selectMap);
            listener.onSelectionChanged(sceneList);
        } else {
            checkBox.setVisibility(View.GONE);
            selectMap.clear();
            sceneList.clear();
            listener.onSelectionChanged(sceneList);
        }
        // The preset name marks the first choice: the matching row is shown checked and its
        // position is stored until a tap empties name.
        if (!TextUtils.isEmpty(name) && name.equals(scenesName)) {
            checkBox.setVisibility(View.VISIBLE);
            mSelectPostion = position;
            selectMap.clear();
            selectMap.put(scenesName, id);
            sceneList.add(selectMap);
            listener.onSelectionChanged(sceneList);
        }

        holder.setOnClickListener(R.id.rl_scenes, v -> {
            mSelectPostion = position;
            // Clearing name keeps the preset row from reclaiming the check mark on the redraw.
            name = "";
            notifyDataSetChanged();
            if (jump) {
                // The result intent carries the extras scenesName and id, delivered with RESULT_OK
                // to the activity that started this one.
                Intent intent = new Intent(activity, SelectedSceneActivity.class);
                intent.putExtra("scenesName", scenesName);
                intent.putExtra("id", id);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    public interface OnSceneSelectedListener {
        void onSelectionChanged(ArrayList<Map<String,String>> selectedScenes);
    }
}
