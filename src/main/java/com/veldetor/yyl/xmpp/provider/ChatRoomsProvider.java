package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The IQ and ChatRoom are fields reused across calls; seq and size keep old values when a reply
 * omits them.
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
