/*
 * Binds the home screen's device list, where each CameraBean row shows name, icon, share badge and
 * an online status with matching colors, plus an action icon in the iv_switch slot. For socket and
 * lamp devices that slot is a power toggle, its state fetched from the server on each bind and
 * flipped by an upload on tap. For locks that are not doorbells and not shared, it opens one of
 * two temporary-password screens. The bean is stored as iv_switch's tag, so the asynchronous
 * replies change only a holder that still shows that bean.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.api.CommandBuilder;
import com.welnetra.common.base.ItemClickListener;
import com.welnetra.common.bean.CameraBean;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.activity.TempPasswordActivity;
import com.welnetra.common.ui.activity.TemporaryAuthorizationPwdActivity;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

public class HomeDeviceAdapter extends UniversalRecyclerAdapter<CameraBean> {
    private ItemClickListener listener;
    public HomeDeviceAdapter(Context context) {
        super(context, R.layout.rv_home_item_view);
    }

    /**
     * Queries power_switch on every bind and applies the result to the holder captured when the
     * request was made, only while that holder still shows this bean. An empty value shows the off
     * icon. A non-numeric value makes Integer.valueOf throw.
     */
    private void loadPowerSwitch(ItemViewHolder holder,CameraBean cameraBean){
        String command = CommandBuilder.getSimpleField("power_switch");
        ApiClient.getInstance().setDeviceData("HomeAdapter", cameraBean.getCameraId(),
                command, entity -> ApiClient.getInstance().checkResult(entity, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        String power_switch = MapUtils.getString(entity.getResultMap(),"power_switch");
                        if (StringChecks.isEmptyOrNullString(power_switch)){
                            // Compared by reference against the tag set in convert, so a recycled
                            // holder now showing another bean fails the check and is left alone.
                            if (holder.getView(R.id.iv_switch).getTag() == cameraBean)
                                holder.setImageRes(R.id.iv_switch, R.drawable.home_btn_power_off);
                        } else{
                            // The bean is updated even when its holder has moved on, so the next
                            // tap flips from the server's value.
                            cameraBean.setPowerSwitch(Integer.valueOf(power_switch));
                            if (holder.getView(R.id.iv_switch).getTag() == cameraBean)
                                holder.setImageRes(R.id.iv_switch, cameraBean.getPowerSwitch() == 0 ?
                                        R.drawable.home_btn_power_off :
                                        R.drawable.home_btn_power_on);
                        }
                    } else{
                        ToastUtils.showToast(resultCode.getMessage());
                    }
                }));
    }

    /**
     * The bean and the icon change only on SUCCESS, the icon only while the holder still shows
     * this bean. On any other result the state stays as it was and the server message is shown as
     * a toast.
     */
    private void switchPower(ItemViewHolder holder, CameraBean cameraBean, String cmdField, int power) {
        // power is the target state worked out by the tap handler: 0 for off, 1 for on.
        String command = CommandBuilder.setSimpleField(cmdField,power);
        ApiClient.getInstance().uploadDeviceData("HomeAdapter", cameraBean.getCameraId(),
                command, entity -> ApiClient.getInstance().checkResult(entity, resultCode -> {
                    if (resultCode == ApiResult.ResultCode.SUCCESS) {
                        cameraBean.setPowerSwitch(power);
                        if (holder.getView(R.id.iv_switch).getTag() == cameraBean)
                            holder.setImageRes(R.id.iv_switch, power == 0 ?
                                    R.drawable.home_btn_power_off:
                                    R.drawable.home_btn_power_on);
                    } else {
                        ToastUtils.showToast(resultCode.getMessage());
                    }
                }));
    }



    @Override
    protected void convert(ItemViewHolder holder, CameraBean item, int position) {
        holder.setText(R.id.tv_device_name, item.getCameraName());

        ImageLoader.loadDefaultLogoImage((ImageView) holder.getView(R.id.iv_device_type), item.getIcon());
        // The async callbacks compare this tag with their own bean before changing the icon.
        holder.getView(R.id.iv_switch).setTag(item);
        // Until the server reply arrives, the toggle keeps whatever image the recycled view had,
        // because no icon is set here.
        if (DeviceType.isSocketSeries(item.getDeviceType()) || DeviceType.isLampSeries(item.getDeviceType())) {
            holder.setVisible(R.id.iv_switch,true);    //插座电源开关
            loadPowerSwitch(holder,item);
        } else {
            holder.setVisible(R.id.iv_switch,false);
        }
        // Runs after the power branch, so for a matching lock it overrides both visibility and
        // icon; a share value of "1" marks a shared device, which gets no password button.
        if (DeviceType.isLock(item.getDeviceType()) && !DeviceType.isDoorbell(item.getDeviceType()) && !"1".equals(item.getShare())) {    //门锁临时密码图标
            holder.setVisible(R.id.iv_switch,true);
            holder.setImageRes(R.id.iv_switch, R.drawable.home_btn_tp_h);
        }
        // Every lock gets the temporary-password label, including doorbells and shared locks whose
        // icon stays hidden.
        holder.getView(R.id.iv_switch).setContentDescription(context.getString(DeviceType.isLock(item.getDeviceType()) ? R.string.temporary_password : R.string.btn_iv_switch));
        holder.setVisible(R.id.tv_device_share,"1".equals(item.getShare()));

        // I9 devices always show online whatever getOnline returns; values other than "0", "1" and
        // "2" leave the status text and colors from the recycled row.
        if (DeviceType.I9 == item.getDeviceType()) {
            holder.setText(R.id.tv_device_status,context.getString(R.string.online));
            holder.setTextColor(R.id.tv_device_status,context.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share,context.getResources().getColor(R.color.default_main_text));
        } else if ("0".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status,context.getString(R.string.offline));
            holder.setTextColor(R.id.tv_device_status,context.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_name,context.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_addr,context.getResources().getColor(R.color.default_main_text_alpha));
            holder.setTextColor(R.id.tv_device_share,context.getResources().getColor(R.color.default_main_text_alpha));
        } else if ("1".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status,context.getString(R.string.online));
            holder.setTextColor(R.id.tv_device_status,context.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share,context.getResources().getColor(R.color.default_main_text));
        } else if ("2".equals(item.getOnline())) {
            holder.setText(R.id.tv_device_status,context.getString(R.string.device_sleep));
            holder.setTextColor(R.id.tv_device_status,context.getResources().getColor(R.color.default_theme_color));
            holder.setTextColor(R.id.tv_device_name,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr,context.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share,context.getResources().getColor(R.color.default_main_text));
        }

        holder.setOnClickListener(R.id.rl_item_layout,v->{
            if (listener!=null){
                // getLayoutPosition is read at tap time, so the index matches the row's current
                // place.
                listener.onItemClick(v,holder.getLayoutPosition());
            }
        });
        holder.setOnClickListener(R.id.iv_switch,v->{
            // Branches on type again at tap time: locks open a password screen keyed by the camera
            // id, and any other type toggles power.
            if (DeviceType.isLock(item.getDeviceType())){
                if (DeviceType.isI10MSeries(item.getDeviceType())){
                    Intent intent = new Intent(context, TempPasswordActivity.class);
                    intent.putExtra("intent_bean",item.getCameraId());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TemporaryAuthorizationPwdActivity.class);
                    intent.putExtra("intent_bean",item.getCameraId());
                    context.startActivity(intent);
                }
            } else {
                // Sends the opposite of the bean's cached state: 0 sends 1 and any other value
                // sends 0, e.g. cached 1 sends 0.
                switchPower(holder, item, "power_switch",item.getPowerSwitch() ==0?1:0);
            }

        });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
