/*
 * Renders chat messages in one of two layouts, chosen by each message's item type. Type 1 is an
 * alert line with a visible header marker; type 2 is a user line whose name prefix is coloured.
 * Within type 2, message type 0 builds its text from getIcon and getNameColor and loads the avatar
 * from getLevel, while other message types use user name and content. Clicks on a type 2 line
 * (throttled to 800 ms) and events passed to dispatchEvent are both forwarded to the registered
 * listener, if there is one.
 */
package com.selvomex.live.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.util.ClickThrottle;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.bean.ChatMessage;

import java.util.List;

public class MassgeAdapter extends BaseMultiItemQuickAdapter<ChatMessage, BaseViewHolder> {

    private MessageActionListener listener;
    /**
     * One buffer is shared by every bind and cleared with setLength(0) before each use. It is
     * copied into a new SpannableStringBuilder straight away, so no text carries from one row to
     * the next.
     */
    private StringBuffer buffer = new StringBuffer();

    public MassgeAdapter(List<ChatMessage> data) {
        super(data);
        addItemType(1, R.layout.item_live_msg_v2);
        addItemType(2, R.layout.item_live_msg);

    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {

        // Item types 1 and 2 are the only cases handled; any other type matches no case and binds
        // nothing.
        switch (helper.getItemViewType()){
            case 1:
                helper.setVisible(R.id.tv_alert_msg_head,true);
                helper.setText(R.id.tv_alert_msg,item.getContent());

                helper.setBackgroundRes(R.id.ll_content,R.drawable.shape_live_chat_bg);
                break;

            case 2:

                // Both branches below replace this transparent background with the chat bubble
                // shape.
                helper.setBackgroundRes(R.id.ll_msg,R.color.transparent);

                if (item.getMessageType() == 0) {
                    ImageView header = helper.getView(R.id.iv_user_icon);
                    ImageLoader.loadImage(header, item.getLevel());
                    helper.setBackgroundRes(R.id.ll_msg,R.drawable.shape_live_chat_bg);
                    String contentPrefix = item.getIcon() + ":";
                    buffer.setLength(0);
                    buffer.append(contentPrefix);
                    buffer.append(item.getNameColor());
                    SpannableStringBuilder spannable = new SpannableStringBuilder(buffer.toString());
                    // Colours only the prefix, from index 0 up to the prefix length. For example,
                    // icon "abc" gives the prefix "abc:" of length 4, so characters 0 to 3 are
                    // yellow. EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the
                    // colour too.
                    spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text)), 0, contentPrefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    helper.setText(R.id.tv_msg, spannable);
                    helper.setOnClickListener(R.id.ll_msg, view -> {
                        if (ClickThrottle.isWithinInterval(800)) {
                            return;
                        }
                        if (listener != null) listener.onMessageClick(item.getUserId());
                    });
                } else {
                    helper.setBackgroundRes(R.id.ll_msg,R.drawable.shape_live_chat_bg);
                    String contentPrefix = item.getUserName() + ":";
                    buffer.setLength(0);
                    buffer.append(contentPrefix);
                    buffer.append(item.getContent());
                    SpannableStringBuilder spannable = new SpannableStringBuilder(buffer.toString());
                    // Same span logic as the other branch, but the user-name prefix takes the user
                    // colour instead of yellow.
                    spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_user_color)), 0, contentPrefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    helper.setText(R.id.tv_msg, spannable);
                    helper.setOnClickListener(R.id.ll_msg, view -> {
                        if (ClickThrottle.isWithinInterval(800)) {
                            return;
                        }
                        if (listener != null) listener.onMessageClick(item.getUserId());
                    });
                }
                break;
        }

    }


    /**
     * Passes an event and its type straight to the listener; with no listener set, the event is
     * dropped.
     */
    public void dispatchEvent(String event, int eventType) {
        if (listener != null) listener.onMessageEvent(event, eventType);
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setScrollEnabled(boolean isEnabled) {
    }

    public interface MessageActionListener {
        /**
         * Receives the user id of the message line that was tapped.
         */
        void onMessageClick(String userId);

        void onMessageEvent(String event, int eventType);
    }
}
