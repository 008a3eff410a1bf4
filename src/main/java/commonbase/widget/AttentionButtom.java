/*
 * A follow/unfollow toggle with two child views, one shown while the current user follows the
 * target and one while they don't. Tapping either sends a follow or unfollow request for targetId
 * through ApiClient and shows a loading dialog until onNetResult arrives. The caller must call
 * setParams before any tap so that targetId and the listener are set. The caller must also call
 * setAttentionState to switch the visible child, because the view does not switch it after a
 * result.
 */
package commonbase.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.norbenia.projectframe.util.ToastUtils;
import com.lanmenex.commonbase.R;
import com.welnetra.common.api.AccountManager;
import com.welnetra.common.api.ApiClient;
import com.welnetra.common.util.DialogHelper;

import commonbase.ui.activity.BaseActivity;

public class AttentionButtom extends RelativeLayout implements NetRequest.NetCallback {


    private Context context;
    private View attentionTv;
    private View noAttentionTv;
    private ItemViewHolder viewHolder;

    private String ownerId;
    private String targetId;
    private String sourceId;
    private String sourceName;
    private String extra;
    /**
     * 标记关注或者取消关注。1关注、2取消关注。
     */
    private int attentionType;
    private AttentionCallback listener;

    public AttentionButtom(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AttentionButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AttentionButtom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        viewHolder = ItemViewHolder.create(context, R.layout.attention_zhy_layout, this);
        attentionTv = viewHolder.getView(R.id.attentionTv);
        noAttentionTv = viewHolder.getView(R.id.noAttentionTv);
        // The child shown while following sends type 2 (unfollow), and the child shown while not
        // following sends type 1 (follow).
        attentionTv.setOnClickListener(v -> {
            attentionType = 2;
            sendAttention(attentionType);
        });
        noAttentionTv.setOnClickListener(v -> {
            attentionType = 1;
            sendAttention(attentionType);
        });
    }

    public void sendAttention(int attentionType) {
        // The context must be a BaseActivity, and so an Activity for the dialog, or these casts
        // throw. When checkLogin fails, no request is sent and no dialog is shown.
        if (AccountManager.getInstance().checkLogin((BaseActivity) context)) {
            DialogHelper.getInstance().showLoading((Activity) context);
            // Type 1 is sent as "1"; any other value is sent as "0".
            ApiClient.getInstance().followUser("attention", targetId, attentionType == 1 ? "1" : "0", this);
        }
    }

    public void setAttentionState(boolean isAttention) {
        if (isAttention) {
            noAttentionTv.setVisibility(GONE);
            attentionTv.setVisibility(VISIBLE);
        } else {
            noAttentionTv.setVisibility(VISIBLE);
            attentionTv.setVisibility(GONE);
        }
    }

    public void setParams(String ownerId, String targetId, String sourceId, String sourceName, String extra, AttentionCallback listener) {
        this.ownerId = ownerId;
        this.targetId = targetId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public void onNetResult(NetEntity libEntity) {
        // The dialog is dismissed first, so it closes whatever the result is. On SUCCESS the
        // listener is told before the server's "info" text is shown. Result codes other than
        // SUCCESS and FAIL show no toast.
        DialogHelper.getInstance().dismiss();
        ApiClient.getInstance().handleResult(libEntity, resultCode -> {
            switch (resultCode) {
                case SUCCESS:
                    if (listener != null) {
                        listener.onAttentionChanged();
                    }
                    ToastUtils.show(MapUtils.getString(libEntity.getResultMap(), "info"));
                    break;
                case FAIL:
                    ToastUtils.show(resultCode.getMessage());
                    break;
            }

        });
    }

}
