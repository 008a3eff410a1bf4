/*
 * Shows an empty-state panel of a message with an image above it and a button, filled from a fixed
 * set of preset cases. Each constructor stores the context and inflates layout_empty into this
 * view through ItemViewHolder. The returned holder is the only handle the setters use afterwards.
 * Callers normally pick a preset with setType, which sets the message, the image and the button
 * visibility, and for one preset the background. setText and setBgColor override single parts. A
 * tap on the button is forwarded to the listener given to setOnClickLinsener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.holder.ItemViewHolder;
import com.welnetra.common.R;

public class EmptyLayout extends LinearLayout {

    /**
     * Kept so initView can inflate with it; every constructor sets it before calling initView.
     */
    private Context context;
    /**
     * Holder returned by the inflate call; every setter reaches the child views through it, so it
     * must exist before any setter runs, which the constructors ensure.
     */
    private ItemViewHolder emptyView;
    private OnClickListener clickListener;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EmptyLayout(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.context = context;
        initView();

    }

    public EmptyLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initView();
    }

    private void initView() {
        emptyView = ItemViewHolder.inflate(context, R.layout.layout_empty, this);
        // The listener is read at tap time, not when the click is wired, so setOnClickLinsener may
        // be called at any point after construction; with no listener the tap does nothing.
        emptyView.setOnClickListener(R.id.login_in_tv, view -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    /**
     * The value goes unchanged to setBackgroundRes on the emptyLayout child; the only preset that
     * carries a background passes a color resource id (R.color.color_white), not a packed color.
     */
    public void setBgColor(int color) {
        emptyView.setBackgroundRes(R.id.emptyLayout, color);
    }

    public void setOnClickLinsener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces only the message; the image, button and background keep whatever the last setType
     * left.
     */
    public void setText(String text) {
        emptyView.setText(R.id.empty_info_tv, text);
    }

    /**
     * Applies a preset. The drawable goes in the top slot of the message view (left, top, right,
     * bottom order), so the image sits above the text. Every preset here passes false for the
     * button flag, so this always hides login_in_tv.
     */
    public void setType(EmptyType type) {
        emptyView.setText(R.id.empty_info_tv, type.message);
        emptyView.setVisible(R.id.login_in_tv, type.isShowButton);
        emptyView.setCompoundDrawableRes(R.id.empty_info_tv, 0, type.resId, 0, 0);
        // Zero means the preset set no background, since only the four-argument constructor
        // assigns bgColor. The earlier background then stays, so after NO_LIST_DATA_WHITE a later
        // setType(NO_RECORD) still shows the white background.
        if (type.bgColor != 0) {
            setBgColor(type.bgColor);
        }
    }

    /**
     * Each message is read through ProjectContext.resources when the enum class is first
     * initialized. Those resources must therefore be usable before any code first touches
     * EmptyType, and the text stays in the language of that moment for the life of the process.
     */
    public enum EmptyType {
        // 设备为空
        HOME_NO_DEVICE(ProjectContext.resources.getString(R.string.home_no_devices), R.drawable.equipment_icon_empty, false),
        // 记录为空
        NO_RECORD(ProjectContext.resources.getString(R.string.no_data_record), R.drawable.icon_record_empty, false),
        // 新闻list为空
        NO_LIST_DATA(ProjectContext.resources.getString(R.string.event_empty_text), R.drawable.empty_pic_news, false),
        // 语言留言为空
        NO_LIST_VOICE_DATA(ProjectContext.resources.getString(R.string.voice_empty_text), R.drawable.empty_pic_news, false),
        // 情景list为空
        NO_SCENE_DATA(ProjectContext.resources.getString(R.string.no_add_device), R.drawable.icon_group_empty, false),
        // 商品list为空
        NO_PRODUCT_DATA(ProjectContext.resources.getString(R.string.no_product), R.drawable.goods_icon_empty, false),

        NO_DEVICE_DATA(ProjectContext.resources.getString(R.string.add_device), R.drawable.icon_group_empty, false),

        //直播数据为空
        NO_LIVE_DATA(ProjectContext.resources.getString(R.string.event_empty_live), R.drawable.live_icon_empty, false),
        //语言留言为空
        NO_VOICE_DATA(ProjectContext.resources.getString(R.string.event_empty_voice), R.drawable.icon_message_empty, false),
        // 门锁语音留言为空
        LOCK_NO_VOICE_DATA(ProjectContext.resources.getString(R.string.Lock_empty_voice), R.drawable.icon_message_empty, false),
        // 录像list为空
        NO_RECORD_DATA(ProjectContext.resources.getString(R.string.no_data_record), R.drawable.empty_pic_news, false),
        // 图片
        NO_PIC_DATA(ProjectContext.resources.getString(R.string.event_empty_pic), R.drawable.icon_photo_empty, false),
        // 视频
        NO_VIDEO_DATA(ProjectContext.resources.getString(R.string.event_empty_video), R.drawable.icon_video_empty, false),
        // 新闻list为空---白色
        NO_LIST_DATA_WHITE(ProjectContext.resources.getString(R.string.event_empty_text), R.drawable.empty_pic_news, false, R.color.color_white),
        // 密码数据为空
        NO_LIST_DATA_PWD(ProjectContext.resources.getString(R.string.event_empty_no_password_text), R.drawable.event_default_pic, false),
        // 回家计划为空
        NO_LIST_DATA_GOBACK(ProjectContext.resources.getString(R.string.plan_go_home_empt_tips), R.drawable.icon_home_empty, false),
        // 分组为空
        NO_GROUP_DATA(ProjectContext.resources.getString(R.string.no_group_data), R.drawable.index_pic_empty, false),
        // 网络异常
        NO_NETWORK(ProjectContext.resources.getString(R.string.network_connection_is_failed), R.drawable.empty_pic_offline, false),
        // 请求错误
        REQ_FAIL(ProjectContext.resources.getString(R.string.request_fail), R.drawable.index_pic_empty, false),
        // 加载数据失败
        LIST_DATA_FAIL(ProjectContext.resources.getString(R.string.Load_data_failure), R.drawable.index_pic_empty, false),
        // 摄像机没有新增
        DEVICE_ENPTY(ProjectContext.resources.getString(R.string.camera_empty_text), R.drawable.empty_pic_news, false),
        // 家庭为空
        FAMILY_ENPTY(ProjectContext.resources.getString(R.string.family_empty), R.drawable.icon_share_empty, false),
        // 基站为空
        STATION_CAMERA_ENPTY(ProjectContext.resources.getString(R.string.station_camera_hint3), R.drawable.equipment_pic_empty, false),
        // 搜索设备为空
        SEARCE_DEVICE_ENPTY(ProjectContext.resources.getString(R.string.No_Search), R.drawable.search_pic_empty, false),
        // 支付卡片为空
        EMPTY_PAY_CARD(ProjectContext.resources.getString(R.string.payment_empty_cards), R.drawable.payment_pic_empty, false),
        // 摄像机设备为空
        NO_BIND_CAMERA_DATA(ProjectContext.resources.getString(R.string.no_bind_camera), R.drawable.icon_group_empty, false),
        // 没有直播关注信息
        NO_LIVE_RECOMMEND(ProjectContext.resources.getString(R.string.no_live_recommend), R.drawable.empty_pic_follow, false),
        //没有互动
        ADD_FEED_INTERACTION(ProjectContext.resources.getString(R.string.add_feed_interaction), R.drawable.empty_pic_pet, false),
        //没有计划
        ADD_FEED_PLAN(ProjectContext.resources.getString(R.string.add_feed_plan), R.drawable.icon_feed_empty, false),
        // The older screens' (commonbase) empty lists: alerts, follows, fans, finds, releases
        NO_ALERT_INFO_CLICK(ProjectContext.resources.getString(R.string.older_empty_alert), R.drawable.icon_message_empty, false),
        NO_ATTENTION(ProjectContext.resources.getString(R.string.older_empty_attention), R.drawable.empty_pic_follow, false),
        NO_TA_ATTENTION(ProjectContext.resources.getString(R.string.older_empty_ta_attention), R.drawable.empty_pic_follow, false),
        NO_FANS(ProjectContext.resources.getString(R.string.older_empty_fans), R.drawable.empty_pic_follow, false),
        NO_TA_FANS(ProjectContext.resources.getString(R.string.older_empty_ta_fans), R.drawable.empty_pic_follow, false),
        NO_FIND(ProjectContext.resources.getString(R.string.older_empty_find), R.drawable.search_pic_empty, false),
        RELEASE_LIVE(ProjectContext.resources.getString(R.string.older_empty_release_live), R.drawable.live_icon_empty, false),
        RELEASE_VIDEO(ProjectContext.resources.getString(R.string.older_empty_release_video), R.drawable.icon_video_empty, false),
        // 直播关注动态为空
        NO_LIVE_DYNAMIC(ProjectContext.resources.getString(R.string.no_live_dynamic), R.drawable.empty_pic_follow, false);
        /**
         * Per-preset values that setType reads directly through the enclosing class; bgColor stays
         * 0 unless the four-argument constructor is used.
         */
        private String message;
        private boolean isShowButton;
        private int resId;
        private int bgColor;

        EmptyType(String message, int resId, boolean isShowButton, int bgColor) {
            this.message = message;
            this.resId = resId;
            this.isShowButton = isShowButton;
            this.bgColor = bgColor;
        }

        /**
         * Leaves bgColor at its default 0, which setType treats as no change to the background.
         */
        EmptyType(String message, int resId, boolean isShowButton) {
            this.message = message;
            this.resId = resId;
            this.isShowButton = isShowButton;
        }
    }

    /**
     * Declared inside EmptyLayout, so within this class it hides View.OnClickListener; its onClick
     * takes no view argument.
     */
    public interface OnClickListener {
        void onClick();
    }
}
