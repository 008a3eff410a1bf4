package live.widget;

/** Hears the chat text typed in a live's input box. */
public interface GoodsListListener {
    void onSendMessage(String content);
}
