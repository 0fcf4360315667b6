/*
 * Holds the member list parsed from a muc#member reply; the child element it writes is fixed text
 * and does not include those members.
 */
package com.veldetor.yyl.xmpp.provider;

import com.veldetor.yyl.model.MucMber;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class MucIQ extends IQ{

   
    
    /**
     * Null until setItems is called; MucMberIqProvider sets a list, possibly empty.
     */
    public ArrayList<MucMber> items;

    public ArrayList<MucMber> getItems() {
        return items;
    }

    public void setItems(ArrayList<MucMber> items) {
        this.items = items;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"muc#member\"");

            buf.append("<item affiliation=").append("\"member\"").append(" userId=").append("\"userId\"").append(" role=").append("\"participant\"");


       
        buf.append("/>");
        return buf.toString();
    }
}
