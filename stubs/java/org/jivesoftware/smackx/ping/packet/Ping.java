// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0199 XMPP Ping.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ &lt;ping xmlns='urn:xmpp:ping'/&gt;; the answer is an empty IQ result with the same id.
 */
public class Ping extends IQ {

	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
