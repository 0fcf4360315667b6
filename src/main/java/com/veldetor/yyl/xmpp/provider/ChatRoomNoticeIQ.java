/*
 * Carries the notice text of a room as one string; the child element it writes is empty, so it
 * only serves parsed replies.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class ChatRoomNoticeIQ extends IQ {

    private String chatRoomNotices;

    public String getChatRoomNotices() {
        return chatRoomNotices;
    }

    public void setChatRoomNotices(String chatRoomNotices) {
        this.chatRoomNotices = chatRoomNotices;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        return buf.toString();
    }
}
