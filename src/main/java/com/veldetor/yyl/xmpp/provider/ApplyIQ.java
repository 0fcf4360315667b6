/*
 * Holds a title, a form type and a list of ApplyModel entries, and writes them into the child
 * element of an outgoing IQ. That element is a muc:role:apply query that wraps a jabber:x:data
 * element, with one field per entry.
 */
package com.veldetor.yyl.xmpp.provider;

import com.veldetor.yyl.model.ApplyModel;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class ApplyIQ extends IQ{

    private String title;
    
    private String xtype;
    
    /**
     * Starts empty, so a new IQ writes no fields until items are added or replaced.
     */
    private  ArrayList<ApplyModel> items  = new ArrayList<ApplyModel>();
   
    

    

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	public ArrayList<ApplyModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<ApplyModel> items) {
		this.items = items;
	}


    
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"muc:role:apply\"");
        buf.append("<x xmlns=\"jabber:x:data\"").append(" type=").append("\""+getXtype()+"\"");
        buf.append("<title>").append(getTitle()).append("</title>");

        // Each entry adds a field element with its type and var, plus its value as a value child,
        // in list order.
        for(int i=0;i< items.size();i++){
            buf.append("<field type=\"").append("\""+getItems().get(i).getFtype()+"\"").append(" var=").append("\""+getItems().get(i).getVar()+"\"");
            buf.append("<value>").append(getItems().get(i).getValue()).append("</value>");
            buf.append("</field>"); 
        }
        buf.append("</x>");
        buf.append("/>");
        return buf.toString();
    }
}
