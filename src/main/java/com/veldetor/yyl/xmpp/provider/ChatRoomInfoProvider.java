package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IQ and ChatRoom are fields, replaced by new objects at the start of every call, so an
 * earlier result is not overwritten.
 */
public class ChatRoomInfoProvider implements IQProvider {
    ChatRoomInfoIQ chatRoomIQ = new ChatRoomInfoIQ();
    ChatRoom chatRoom = new ChatRoom();
    boolean done = false;

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        chatRoomIQ = new ChatRoomInfoIQ();
        chatRoom = new ChatRoom();
        parser.getName();

        // the element text is a JSON object with the room info
        String data = parser.nextText();
        // getString throws if icon, title or desc is missing, so the whole parse fails.
        JSONObject object = new JSONObject(data);
        chatRoom.setIcon(object.getString("icon"));
        chatRoom.setTitle(object.getString("title"));
        chatRoom.setDes(object.getString("desc"));
        chatRoomIQ.setChatRoom(chatRoom);
        return chatRoomIQ;
    }

}
