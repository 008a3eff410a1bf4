/*
 * Renders scanned Wi-Fi networks as rows showing the SSID, a text color and a signal icon. Open
 * networks, meaning empty capabilities or only "[ESS]", get the unlocked icon set, and all others
 * get the lock set. Each set has four steps picked from the RSSI. For device type Q2P every name
 * uses the normal color; for other types only 2.4 GHz networks do, and the rest are dimmed.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.norbenia.projectframe.util.PhoneUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;

public class WifiListAdapter extends UniversalListAdapter<ScanResult> {

    private DeviceType deviceType;

    public WifiListAdapter(Context context, DeviceType deviceType) {
        super(context, R.layout.adapter_dialog_wifi_list);
        this.deviceType = deviceType;
    }

    @Override
    protected void convert(ItemViewHolder holder, ScanResult item) {
        // 设置 wifi名称
        holder.setText(R.id.tv_wifi_name, item.SSID);
        if (DeviceType.Q2P == deviceType) {
            holder.setTextColorRes(R.id.tv_wifi_name, R.color.default_TextColor);
        } else {
            holder.setTextColorRes(R.id.tv_wifi_name, (is24GHz(item.frequency ) ? R.color.default_TextColor : R.color.default_UnClick1));
        }

        int rssi = item.level;
        // Capabilities that are empty or only "[ESS]" count as open, so they use the unlocked
        // icons.
        if (PhoneUtils.isEmpty(item.capabilities) || "[ESS]".equals(item.capabilities)) {
            // 设置 wifi连接的图片
            if (rssi < -100) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_no_one);
            } else if (-100 <= rssi && rssi < -70) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_no_two);
            } else if (-70 <= rssi && rssi < -40) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_no_three);
            } else {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_no_four);

            }
        } else {
            // The locked icons use the same thresholds as the open ones above.
            if (rssi < -100) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_one);
            } else if (-100 <= rssi && rssi < -70) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_two);
            } else if (-70 <= rssi && rssi < -40) {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_three);

            } else {
                holder.setImageRes(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_four);

            }
        }
    }

    private boolean is24GHz(int frequency) {
        // Both bounds are exclusive, so 2412 (channel 1) counts as 2.4 GHz and 5180 does not.
        return frequency > 2400 && frequency < 2500;
    }

}
