/*
 * Smack IQ for a muc#history query without any action attribute. seq, size and id become
 * attributes only when set. The msgs payload can be read back through getMsgData, so a parser can
 * fill it in and callers can take it from the IQ.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A muc#history reply. msgData is the text of its msgs element: a JSON array of message stanzas,
 * each as an XML string.
 */
public class MucHistoryIQ extends IQ {

	private String seq;
	private String size;
	private String id;
	/**
	 * Held as one JSON string; splitting it into individual stanzas is left to whoever reads
	 * getMsgData.
	 */
	private String msgData;

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgData() {
		return msgData;
	}

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// Unlike MucGethistoryIQ, no action attribute is written, so nothing in the element itself
		// asks for older messages.
		buf.append("<query xmlns=\"muc#history\"");
		if (seq != null) {
			buf.append(" seq=\"").append(StringUtils.escapeForXML(seq)).append("\"");
		}
		if (size != null) {
			buf.append(" size=\"").append(StringUtils.escapeForXML(size)).append("\"");
		}
		if (id != null) {
			buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
		}
		buf.append(">");
		if (msgData != null) {
			// The JSON, with the XML stanzas it contains, is escaped, so they travel as text in
			// msgs and are not parsed as child elements.
			buf.append("<msgs>").append(StringUtils.escapeForXML(msgData)).append("</msgs>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
