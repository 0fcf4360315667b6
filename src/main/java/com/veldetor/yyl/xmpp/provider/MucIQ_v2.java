/*
 * Smack IQ for a muc#info_v2 query whose body is the data JSON, XML-escaped; it is empty if data
 * is null.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A muc#info_v2 reply; data is the JSON text of its query element, keyed "1" icon, "2" title,
 * "3" desc, "4" members.
 */
public class MucIQ_v2 extends IQ {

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
		buf.append("<query xmlns=\"muc#info_v2\">");
		// Skipping null leaves an empty query, not the text "null", so the element always stays
		// well-formed.
		if (data != null) {
			buf.append(StringUtils.escapeForXML(data));
		}
		buf.append("</query>");
		return buf.toString();
	}
}
