/*
 * Shows members in one of two modes fixed at construction. In select mode each row shows only the
 * nickname, with a check mark on the selected row. A tap there returns NICK_NAME and USER_ID as
 * RESULT_OK and finishes the host, so the context must be an Activity. In the other mode rows show
 * avatar, nickname and the enabled unlock methods, and a tap goes to the optional
 * OnMemberClickListener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringChecks;

import java.util.Map;

public class MemberListAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {

    private boolean selectMode;
    /**
     * User id to preselect; 0 means none, since binding ignores a zero id.
     */
    private int selectedUserId;
    /**
     * Position of the row drawn with the check mark, or -1 while no row is selected.
     */
    private int selectedPosition = -1;
    private Context mContext;
    private OnMemberClickListener listener;

    public MemberListAdapter(Context context, boolean selectMode, int selectedUserId) {
        super(context, R.layout.member_item);
        mContext = context;
        this.selectMode = selectMode;
        this.selectedUserId = selectedUserId;
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ItemViewHolder holder, final Map<String, Object> item, final int position) {
        if (selectMode) {
            holder.setVisible(R.id.iv_image, false);
            holder.setVisible(R.id.ll_name, false);
            holder.setVisible(R.id.iv_more, false);

            holder.setVisible(R.id.tv_sel_user_name, true);
            holder.setText(R.id.tv_sel_user_name, MapUtils.getString(item, "nickname"));
            // The preset user's row claims the selection whenever it is bound; the item's id must
            // be a non-null Integer for this cast.
            if (0 != selectedUserId && selectedUserId == (int) item.get("id")) {
                selectedPosition = position;
            }
            if (-1 != selectedPosition && selectedPosition == position) {
                holder.setVisible(R.id.iv_sel, true);
            } else {
                holder.setVisible(R.id.iv_sel, false);
            }

            // The tap marks the row and redraws the list, then hands the choice back to the
            // calling Activity and closes it.
            holder.setOnClickListener(R.id.rl_item_layout, v -> {
                selectedPosition = position;
                notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("NICK_NAME", (String) item.get("nickname"));
                intent.putExtra("USER_ID", (int) item.get("id"));
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            });
        } else {
            // Every view that select mode toggles is set explicitly here, so the result never
            // depends on the layout's default visibility.
            holder.setVisible(R.id.iv_image, true);
            holder.setVisible(R.id.ll_name, true);
            holder.setVisible(R.id.iv_more, true);
            holder.setVisible(R.id.tv_sel_user_name, false);
            holder.setVisible(R.id.iv_sel, false);

            holder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname"));
            String imagePath = MapUtils.getString(item, "profile");
            if (!StringChecks.isEmptyOrNullString(imagePath)) {
                ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_image), imagePath);
            }
            // Each enabled method adds its label plus the 、 separator: with finger and card set to
            // 1 the text is the fingerprint label, 、, the badge label, 、, and the substring below
            // drops that final separator. finger, password and card must all be present as
            // Integers.
            String openStyle = "";
            if (1 == (int) item.get("finger")) {
                openStyle += mContext.getString(R.string.fingerprint) + "、";
            }
            if (1 == (int) item.get("password")) {
                openStyle += mContext.getString(R.string.password) + "、";
            }
            if (1 == (int) item.get("card")) {
                openStyle += mContext.getString(R.string.badge) + "、";
            }

            if (!StringChecks.isEmptyOrNullString(openStyle)) {
                holder.setText(R.id.tv_open_style, openStyle.substring(0, openStyle.length() - 1));
            } else {
                holder.setText(R.id.tv_open_style, "");
            }
            // A tap does nothing until setListener has supplied a listener.
            holder.setOnClickListener(R.id.rl_item_layout, v -> {
                if (null != listener) {
                    listener.onMemberClick(item);
                }
            });
        }
    }

    public interface OnMemberClickListener {
        void onMemberClick(Map<String, Object> item);
    }
}
