/*
 * Renders a device row under a gateway, choosing its status area by comparing "device_type" with
 * DeviceType tags. convert first hides every optional view, then reveals only what the matched
 * branch needs: the online state for GSK4, temperature and humidity for GTE, the arming switch for
 * GC1, one to three switch states for switch devices, and otherwise the last event time and
 * message. A final check of "device_status" against "0" overrides every branch with an offline
 * hint. Row taps pass the bound map to the listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class GatewayDeviceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private DeviceItemClickListener itemClickListener;

    public interface DeviceItemClickListener {
        void onItemClick(Map<String, Object> map);
    }

    public GatewayDeviceAdapter(Context context) {
        super(context, R.layout.gateway_device_item_view);
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> itemData, int position) {
        ImageLoader.loadDefaultLogoImage(holder.getView(R.id.iv_device_image), (String) itemData.get("icon"));
        holder.setText(R.id.tv_device_name, (String) itemData.get("device_name"));
        String deviceStatus = (String) itemData.get("device_status");
        // Everything is hidden first because row views are recycled; otherwise a view shown for an
        // earlier device type would stay visible on this row.
        holder.setVisible(R.id.tv_online_status, false);
        holder.setVisible(R.id.ll_gte_sum, false);
        holder.setVisible(R.id.ll_switch, false);
        holder.setVisible(R.id.tv_switch_0, false);
        holder.setVisible(R.id.tv_switch_1, false);
        holder.setVisible(R.id.tv_switch_2, false);
        holder.setVisible(R.id.tv_time, false);
        holder.setVisible(R.id.tv_log, false);
        if (DeviceType.GSK4.getDeviceTAG().equals(itemData.get("device_type"))) {
            holder.setVisible(R.id.tv_online_status, true);
            // "0" maps to offline and "1" to online, while any other value, including null, shows
            // the sleep text; for example, "2" shows device_sleep.
            holder.setText(R.id.tv_online_status, "0".equals(deviceStatus) ? context.getString(R.string.offline)
                    : "1".equals(deviceStatus) ? context.getString(R.string.online) : context.getString(R.string.device_sleep));

        } else if (DeviceType.GTE.getDeviceTAG().equals(itemData.get("device_type"))) {//温湿度传感器
            holder.setVisible(R.id.ll_gte_sum, true);
            // Readings are concatenated as stored, so a missing value shows as "null℃".
            holder.setText(R.id.tv_tempera_sum, itemData.get("sensor_t") + "℃");
            holder.setText(R.id.tv_humidity_sum, itemData.get("sensor_h") + "%");

        } else if (DeviceType.GC1.getDeviceTAG().equals(itemData.get("device_type"))) {//报警主机
            // An offline GC1 shows only the offline text, and its power switch is read only when
            // it is not offline.
            if ("0".equals(deviceStatus)) {
                holder.setVisible(R.id.tv_online_status, true);
                holder.setText(R.id.tv_online_status, context.getString(R.string.offline));
            } else {
                // "power_switch" must be a numeric string, because null or other text throws
                // NumberFormatException. Only 1 counts as open; any other number gets the closed
                // style and text.
                int switch1 = Integer.valueOf((String) itemData.get("power_switch"));
                holder.setVisible(R.id.ll_switch, true);
                holder.setVisible(R.id.tv_switch_0, true);
                holder.setBackgroundRes(R.id.tv_switch_0, 1 == switch1 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_0, 1 == switch1 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_0, 1 == switch1 ? context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));
            }
        } else if (DeviceType.isSwitchDevice(DeviceType.getDeveiceType((String) itemData.get("device_type")))) {
            holder.setVisible(R.id.ll_switch, true);

            // GK3 fills the second and third labels from "switch_2" and "switch_3". GK2 fills only
            // the second from "switch_2". Other switch devices skip both, and all of them get the
            // first label from "switch_1" below.
            if (DeviceType.GK3.getDeviceTAG().equals(itemData.get("device_type"))) {
                int switch2 = Integer.valueOf((String) itemData.get("switch_2"));
                int switch3 = Integer.valueOf((String) itemData.get("switch_3"));
                holder.setVisible(R.id.tv_switch_1, true);
                holder.setVisible(R.id.tv_switch_2, true);
                holder.setBackgroundRes(R.id.tv_switch_1, 1 == switch2 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch2 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch2 ? context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

                holder.setBackgroundRes(R.id.tv_switch_2, 1 == switch3 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_2, 1 == switch3 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_2, 1 == switch3 ? context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));

            } else if (DeviceType.GK2.getDeviceTAG().equals(itemData.get("device_type"))) {
                int switch2 = Integer.valueOf((String) itemData.get("switch_2"));
                holder.setVisible(R.id.tv_switch_1, true);
                holder.setBackgroundRes(R.id.tv_switch_1, 1 == switch2 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch2 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch2 ? context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));
            }

            // Channel one is set for every switch device after any extra channels. For example,
            // "switch_1" = "1" shows alarm_open with the open background and theme colour.
            holder.setVisible(R.id.tv_switch_0, true);
            int switch1 = Integer.valueOf((String) itemData.get("switch_1"));
            holder.setBackgroundRes(R.id.tv_switch_0, 1 == switch1 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
            holder.setTextColorRes(R.id.tv_switch_0, 1 == switch1 ? R.color.default_theme_color : R.color.device_type_color);
            holder.setText(R.id.tv_switch_0, 1 == switch1 ? context.getString(R.string.alarm_open) : context.getString(R.string.alarm_close));
        } else {
            // For the remaining types, the time shows only for a non-empty "create_time". A day
            // difference of 0 shows just HH:mm, 1 prefixes yesterday, and 2 prefixes the day
            // before yesterday. Any other difference shows the full date, so 5 gives "yyyy-MM-dd
            // HH:mm".
            if (itemData.get("create_time") != null && !StringChecks.isEmptyOrNullString((String) itemData.get("create_time"))) {
                holder.setVisible(R.id.tv_time, true);
                String createTime = (String) itemData.get("create_time");
                if (0 == DateUtils.getDayDiff(createTime)) {
                    holder.setText(R.id.tv_time, DateUtils.format(createTime, "HH:mm"));
                } else if (1 == DateUtils.getDayDiff(createTime)) {
                    holder.setText(R.id.tv_time, context.getString(R.string.yesterday) +
                            DateUtils.format(createTime, "HH:mm"));
                } else if (2 == DateUtils.getDayDiff(createTime)) {
                    holder.setText(R.id.tv_time, context.getString(R.string.before_yesterday) +
                            DateUtils.format(createTime, "HH:mm"));
                } else {
                    holder.setText(R.id.tv_time, DateUtils.format(createTime, "yyyy-MM-dd HH:mm"));
                }
            }
            // The log line likewise appears only when "msg" is non-empty.
            if (itemData.get("msg") != null && !StringChecks.isEmptyOrNullString((String) itemData.get("msg"))) {
                holder.setVisible(R.id.tv_log, true);
                holder.setText(R.id.tv_log, (String) itemData.get("msg"));
            }
        }

        // Runs after the type branches so that an offline device hides any readings, switches,
        // time or log set above. It shows the offline help instead, replacing the text that the
        // GSK4 and GC1 branches put in tv_online_status.
        if ("0".equals(deviceStatus)) {
            holder.setVisible(R.id.ll_switch, false);
            holder.setVisible(R.id.ll_gte_sum, false);
            holder.setVisible(R.id.tv_time, false);
            holder.setVisible(R.id.tv_log, false);
            holder.setVisible(R.id.tv_online_status, true);
            holder.setText(R.id.tv_online_status, context.getString(R.string.camera_offline_help));
        }

        // The listener is read at tap time, and the map bound to this row is what it receives.
        holder.getItemView().setOnClickListener(v -> {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(itemData);
            }
        });

    }

    public void setItemClickListener(DeviceItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
