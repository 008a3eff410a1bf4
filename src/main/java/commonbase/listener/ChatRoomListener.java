package commonbase.listener;

import com.hyphenate.chat.EMMessage;

/** What ChatRoomLayout tells its owner about the room, on the UI thread. */
public interface ChatRoomListener {
    /** False to show the room's messages without joining it. */
    boolean shouldJoinRoom();

    void onLoadingClick();

    void onError(int errorCode, String message);

    void onMessage(EMMessage message);

    void onCmdMessage(EMMessage message);

    void onRoomDestroyed(String roomId, String roomName);

    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);

    void onRemovedFromRoom(String roomId, String roomName, String participant);
}
