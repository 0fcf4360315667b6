/*
 * Collects the text of a msgs element inside an incoming query into a new ChatRoomNoticeIQ,
 * reading events until the closing query tag.
 */
package com.veldetor.yyl.xmpp.provider;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatRoomNoticeProvider implements IQProvider {
    ChatRoomNoticeIQ chatRoomNoticeIQ;
    String chatRoomNotices;

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
       parser.getName();
       
       chatRoomNoticeIQ = new ChatRoomNoticeIQ();
       // Reset on each call, so a reply without msgs yields an empty string rather than the
       // previous call's notices.
       chatRoomNotices = "";

        boolean done = false;

        while (!done) {
            int eventType = parser.next();

            String nodeName = parser.getName();

            switch (eventType) {
            case XmlPullParser.START_TAG:
                if("msgs".equals(nodeName))
                {
                   // If several msgs elements appear, only the text of the last one is kept.
                   chatRoomNotices = parser.nextText();
                   LogUtils.e(chatRoomNotices);
                }
                break;
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("query")){
                    done = true;
                }
                break;
            default:
                break;
            }
            // Set after every event, so the IQ holds the latest text when the loop ends.
            chatRoomNoticeIQ.setChatRoomNotices(chatRoomNotices);
        }
        return chatRoomNoticeIQ;
    }
}
