package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each reply gets its own IQ and ChatRoom: one muc#notify request is answered by one reply per room,
 * and the listener may still hold the previous one while the next is parsed.
 */
public class ChatRoomsProvider implements IQProvider {
    ChatRoomIQ chatRoomIQ = new ChatRoomIQ();
    ChatRoom chatRoom = new ChatRoom();
    boolean done = false;

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        String nodeName = parser.getName();

        // the provider instance is reused, so every parse starts over
        done = false;
        chatRoomIQ = new ChatRoomIQ();
        chatRoom = new ChatRoom();

        while (!done) {
            int eventType = parser.next();
            nodeName = parser.getName();
            // Only query elements reached by next() are checked, that is, those after the parser's
            // starting position.
            if ("query".equals(nodeName) && eventType == XmlPullParser.START_TAG) {

                if (parser.getAttributeValue("", "seq") != null) {
                    chatRoom.setSeq(parser.getAttributeValue("", "seq"));
                }
                if (parser.getAttributeValue("", "size") != null) {
                    chatRoom.setSize(parser.getAttributeValue("", "size"));
                }

            }

            switch (eventType) {
            case XmlPullParser.END_TAG:
                if (parser.getName().equals("query")) {
                    done = true;
                }
                break;
            default:
                break;

            }
            chatRoomIQ.setChatRoom(chatRoom);
        }
        return chatRoomIQ;
    }
}
