/*
 * Smack IQ whose child element is a muc:role:apply_v2 query, with the data text, XML-escaped, as
 * the query's whole body.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A muc:role:apply_v2 IQ (an application to join a fan group, or its decision); data is the JSON
 * text of its query element.
 */
public class AdApplyData extends IQ {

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
		buf.append("<query xmlns=\"muc:role:apply_v2\">");
		// If data is null, the query is sent empty rather than containing the text "null".
		if (data != null) {
			// Escaping makes JSON characters such as < or & plain text, so they cannot open markup
			// inside the stanza.
			buf.append(StringUtils.escapeForXML(data));
		}
		buf.append("</query>");
		return buf.toString();
	}
}
