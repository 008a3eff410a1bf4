/*
 * Shows each linkage rule as a row with its name, its device names and an on/off switch. Each rule
 * is a map of string fields plus "directions" and "conditions" lists. Flipping the switch sends
 * the new state to the server behind a loading dialog. A long press goes to the registered
 * listener. A row tap is handed to an ExecuteClickAction built from the row's fields. openEditor
 * packs a rule into a Bundle and opens IntelligentLinkageActivity in edit mode. The Bundle, the
 * ListBean and its map are adapter fields, so each openEditor call overwrites the keys of the call
 * before it.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.bean.ListBean;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LinkageAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    /**
     * One Bundle per adapter, reused by every openEditor call; the same keys are rewritten each
     * time before it is sent.
     */
    private Bundle extras = new Bundle();
    private ItemClickListener listener;
    /**
     * Carries linkMap into the Bundle as the serializable "editMap" entry.
     */
    private ListBean linkageData = new ListBean();
    /**
     * Holds only the "directions" and "conditions" lists of the rule being opened, replaced on
     * each openEditor call.
     */
    private Map<String, ArrayList<Map<String, Object>>> linkMap = new HashMap<>();

    public LinkageAdapter(Activity mActivity) {
        super(mActivity, R.layout.add_link_item);
        this.activity=mActivity;
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> map, int position) {
        // The casts are unchecked; a missing key gives null, which is passed on as it is.
        ArrayList<Map<String, Object>> directions = (ArrayList<Map<String, Object>>)map.get("directions");
        ArrayList<Map<String, Object>> conditions = (ArrayList<Map<String, Object>>)map.get("conditions");
        String id = MapUtils.getString(map,"id");
        String name = MapUtils.getString(map,"name");
        String device_names = MapUtils.getString(map,"device_names");
        String cycle = MapUtils.getString(map,"cycle");
        String repeat = MapUtils.getString(map,"repeat");
        String whole = MapUtils.getString(map,"whole");
        String begin_time = MapUtils.getString(map,"begin_time");
        String end_time = MapUtils.getString(map,"end_time");
        String fulfill = MapUtils.getString(map,"fulfill");
        String switchState = MapUtils.getString(map,"switch");
        // Only "0" shows the switch off; any other value shows it on.
        if (switchState.equals("0")){
            ((Switch)holder.getView(R.id.notifi_switch)).setChecked(false);
        }else {
            ((Switch)holder.getView(R.id.notifi_switch)).setChecked(true);
        }

        holder.setText(R.id.tv_name_mode, name);
        holder.setText(R.id.tv_device_name, device_names);

        // The argument order is repeat, whole, cycle; openEditor takes these as repeat, weekly,
        // date and stores weekly under "whole" and date under "cycle", matching the keys read
        // above.
        ExecuteClickAction clickAction = new ExecuteClickAction(this,directions,conditions,name,id,repeat,whole,cycle,begin_time,end_time,fulfill);
        holder.setOnClickListener(R.id.execute_item, clickAction);

        holder.setOnClickListener(R.id.notifi_switch,view -> {
            // A Switch toggles itself before its click listener runs, so isChecked is the new
            // state being asked for, not the old one.
            boolean isChecked = ((Switch)holder.getView(R.id.notifi_switch)).isChecked();
            DialogHelper.getInstance().showLoadingDialog(activity);
            // The state is sent as "1" or "0", the same form the "switch" field is read in.
            ApiClient.getInstance().setSwitchById("MyFragment",isChecked?"1":"0",id,netEntity -> {
                // The dialog is dismissed and the server message shown for every result code. A
                // success is kept in the row's data; a refusal rebinds the row from it.
                ApiClient.getInstance().deliverResult(netEntity, result -> {
                    //关闭对话框
                    DialogHelper.getInstance().dismissDialog();

                    //Toast提示
                    ApiResult.ResultCode resultCode = ApiResult.ResultCode.SUCCESS;
                    ToastUtils.show(result.getMessage());
                    if (result == resultCode) {
                        // Writing the new value into the row's own map keeps the switch in that
                        // state when the row is bound again.
                        map.put("switch", isChecked ? "1" : "0");
                    } else {
                        notifyDataSetChanged();
                    }
                });
            });
        });
        holder.setOnLongClickListener(R.id.execute_item,view -> {
            if (listener != null){
                // getPosition is read at press time, so the listener gets the row's current
                // position even if rows moved after binding.
                listener.onItemLongClick(view,holder.getPosition());
            }
            // Returning true consumes the long press, so the row's click does not run when the
            // finger is released.
            return true;
        });
    }
    /**
     * Puts both lists into linkMap, wraps it in linkageData, and writes the scalar fields with
     * isEdit true into extras. The whole Bundle is then sent under the "edit" extra.
     */
    public void openEditor(ArrayList<Map<String, Object>> direction, ArrayList<Map<String, Object>> conditions,String name,String id,String repeat,String weekly,String date,String begin_time,String end_time,String fulfill,View view){
        linkMap.put("directions", direction);
        linkMap.put("conditions", conditions);
        linkageData.setMap(linkMap);

        extras.putBoolean("isEdit",true);
        extras.putString("name",name);
        extras.putString("id",id);
        extras.putString("repeat",repeat);
        extras.putString("whole",weekly);
        extras.putString("cycle",date);
        extras.putString("begin_time",begin_time);
        extras.putString("end_time",end_time);
        extras.putString("fulfill",fulfill);

        extras.putSerializable("editMap",linkageData);
        Intent intent = new Intent(activity, IntelligentLinkageActivity.class);
        intent.putExtra("edit",extras);
        activity.startActivity(intent);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
