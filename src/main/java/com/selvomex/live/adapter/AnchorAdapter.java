/*
 * Binds anchor rows, each a map with nickname, profile, focus, host and id keys, showing a follow
 * or already-followed button only when host is 0. Tapping that button sends the opposite focus
 * value to the follow API behind a loading dialog. On success, the row's map is updated in place
 * and the whole list is redrawn; any other result is toasted with its message. Tapping the row
 * opens the anchor's homepage, passing the id as a string extra.
 */
package com.selvomex.live.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.activity.HomepageActivity;

import java.util.Map;

/**
 * 主播列表
 *
 */
public class AnchorAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public AnchorAdapter(Activity activity) {
        super(activity, R.layout.adapter_anchor_item);
        this.activity = activity;

    }

    public void setFollowListener(final AnchorFollowListener listener) {

    }

    public interface AnchorFollowListener {

    }

    /**
     * Shows a loading dialog, then asks the server to set focus for the user id. The callback
     * dismisses the dialog and, only on SUCCESS, stores the new focus in the item, so the next
     * convert pass shows the matching label.
     */
    private void toggleFocus(final int id, final int focus, final Map<String, Object> item) {
        //请求数据
        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().followUserState("AnchorAdapter", String.valueOf(id), focus,
                entity -> {
                    ApiClient.getInstance().deliverResult(entity,
                            resultCode -> {
                                DialogHelper.getInstance().dismissDialog();
                                switch (resultCode) {
                                    case SUCCESS:
                                        item.put("focus", focus);
                                        notifyDataSetChanged();
                                        break;
                                    default:
                                        ToastUtils.showMessage(resultCode.getMessage());
                                        break;
                                }
                            });
                });

    }

    @Override
    protected void convert(ItemViewHolder viewHolder, Map<String, Object> item, final int position) {
        viewHolder.setText(R.id.tv_name, (String) item.get("nickname"));
        ImageLoader.loadImage((ImageView) viewHolder.getView(R.id.iv_icon), item.get("profile"));

        // Each item must carry Integer values under focus and host, because both are cast and
        // unboxed directly.
        int focus = (Integer) item.get("focus");

        int host = (Integer) item.get("host");
        if (host == 0) {
            viewHolder.setVisible(R.id.tv_attention, true);
            viewHolder.setText(R.id.tv_attention, activity.getString(focus == 0 ? R.string.attention : R.string.already_attention));
        } else {
            viewHolder.setVisible(R.id.tv_attention, false);
        }

        viewHolder.setOnClickListener(R.id.tv_attention, v -> {
            // focus is captured at bind time, and a successful toggle rebinds the row through
            // notifyDataSetChanged. So the next tap sends the inverse of the new value: 0 sends 1,
            // then 1 sends 0.
            toggleFocus((Integer) item.get("id"), focus == 0 ? 1 : 0, item);
        });

        viewHolder.setOnClickListener(R.id.musicLayout, v -> {
            //直播主页
            Intent intent = new Intent(activity, HomepageActivity.class);
            // The Integer id is sent as its decimal string; for example, 42 becomes "42".
            intent.putExtra("user_account", String.valueOf(((Integer) item.get("id")).intValue()));
            activity.startActivity(intent);
        });


    }

}
