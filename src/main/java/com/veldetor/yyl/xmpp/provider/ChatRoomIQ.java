/*
 * Carries one ChatRoom on an IQ; the child element it sends is fixed muc#member text and does not
 * use the room.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class ChatRoomIQ extends IQ {

    private ChatRoom chatRoom;

    
    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"muc#member\"");

           // Affiliation, userId and role are literal strings, not taken from any field.
           buf.append("<item affiliation=").append("\"member\"").append(" userId=").append("\"userId\"").append(" role=").append("\"participant\"");

        buf.append("/>");
        return buf.toString();
    }
}
