// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0199 XMPP Ping.
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses &lt;ping xmlns='urn:xmpp:ping'/&gt; into a Ping.
 */
public class PingProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		int eventType;
		do {
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
				&& eventType != XmlPullParser.END_DOCUMENT);
		return new Ping();
	}
}
