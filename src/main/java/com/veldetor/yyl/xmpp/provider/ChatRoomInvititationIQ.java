/*
 * Smack IQ whose child element is a muc#invite query; its body is the data JSON, XML-escaped, and
 * it is empty if data is null.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A muc#invite IQ; data is the JSON text of its query element ({"type":"invite"|"reply",
 * "info":{…}}).
 */
public class ChatRoomInvititationIQ extends IQ {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"muc#invite\">");
		// A null check in place of appending, so an unset payload gives an empty query rather than
		// the text "null".
		if (data != null) {
			buf.append(StringUtils.escapeForXML(data));
		}
		buf.append("</query>");
		return buf.toString();
	}
}
