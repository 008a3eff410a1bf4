/*
 * Keeps a filtered copy of a conversation's messages and binds each to a plain TextView row. The
 * constructor and refresh both go through setMessages, which clears and rebuilds the copy and then
 * redraws the whole list, so messages always holds the text-only subset of the last list passed
 * in. refreshSelectLast builds on this by reloading first and then scrolling the given
 * RecyclerView to the newest row through seekTo, which skips positions outside the list.
 */
package commonbase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import commonbase.bean.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The text messages of a chat room's conversation, one line each: the sender's name (the USERNAME
 * attribute; this user's own name for a message sent from here) and the text.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {
    private final Context context;
    private final RecyclerView listView;
    private final EMConversation conversation;
    private final ChatRoomInfo chatRoom;
    /**
     * Holds only messages with an EMTextMessageBody, so positions here are not positions in the
     * conversation; onBindViewHolder relies on this for its cast of the body.
     */
    private final List<EMMessage> messages = new ArrayList<>();

    public ChatMessageAdapter(Context context, RecyclerView listView, EMConversation conversation, ChatRoomInfo chatRoom) {
        this.context = context;
        this.listView = listView;
        this.conversation = conversation;
        this.chatRoom = chatRoom;
        setMessages(conversation.getAllMessages());
    }

    /** Shows these messages (their text ones) instead. */
    public void setMessages(List<EMMessage> list) {
        messages.clear();
        for (EMMessage message : list) {
            if (message.getBody() instanceof EMTextMessageBody) messages.add(message);
        }
        notifyDataSetChanged();
    }

    /** Reloads the conversation. */
    public void refresh() {
        setMessages(conversation.getAllMessages());
    }

    /** Reloads the conversation and shows its last message. */
    public void refreshSelectLast() {
        refresh();
        // On an empty conversation this passes -1, which seekTo ignores.
        seekTo(messages.size() - 1);
    }

    public void seekTo(int position) {
        // Out-of-range positions, including -1 from an empty list, are dropped here rather than
        // passed to the RecyclerView.
        if (position >= 0 && position < messages.size()) listView.scrollToPosition(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2, 1, 1, Color.BLACK);
        view.setPadding(8, 4, 8, 4);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EMMessage message = messages.get(position);
        // A received message with no USERNAME attribute falls back to its sender id from getFrom;
        // a sent one always shows the chat room's user name, whatever its attributes say.
        String name = message.direct() == EMMessage.Direct.SEND ? chatRoom.getUserName()
                : message.getStringAttribute("USERNAME", message.getFrom());
        ((TextView) holder.itemView).setText(name + ": " + ((EMTextMessageBody) message.getBody()).getMessage());
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
