/*
 * Smack IQ that writes a muc#history query with the fixed action pullold. Fields can only be set,
 * never read back; only getChildElementXML uses them. Each of seq, size and id becomes an
 * attribute only when set, and msgs becomes an escaped msgs child only when set.
 */
package com.veldetor.yyl.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A muc#history reply to a pull of older messages; msgs is the text of its msgs element.
 */
public class MucGethistoryIQ extends IQ {

	private String seq;
	private String size;
	private String id;
	private String msgs;

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMsgs(String msgs) {
		this.msgs = msgs;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// The start tag is left open here so the optional attributes can be appended; the closing
		// > comes after them.
		buf.append("<query xmlns=\"muc#history\" action=\"pullold\"");
		if (seq != null) {
			// escapeForXML also escapes quote characters, so a value cannot end the attribute
			// early.
			buf.append(" seq=\"").append(StringUtils.escapeForXML(seq)).append("\"");
		}
		if (size != null) {
			buf.append(" size=\"").append(StringUtils.escapeForXML(size)).append("\"");
		}
		if (id != null) {
			buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
		}
		buf.append(">");
		// With msgs null the query has no children at all, not an empty msgs element.
		if (msgs != null) {
			buf.append("<msgs>").append(StringUtils.escapeForXML(msgs)).append("</msgs>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
