package commonbase.bean;

/** The IM chat room of a live: its id, the anchor's and this user's IM tickets, this user's name. */
public class ChatRoomInfo {
    private final String chatRoomId;
    private final String anchorTicket;
    private final String userTicket;
    private final String userName;

    public ChatRoomInfo(String chatRoomId, String anchorTicket, String userTicket, String userName) {
        this.chatRoomId = chatRoomId;
        this.anchorTicket = anchorTicket;
        this.userTicket = userTicket;
        this.userName = userName;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getAnchorTicket() {
        return anchorTicket;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public String getUserName() {
        return userName;
    }
}
