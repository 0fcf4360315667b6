// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0297 Stanza Forwarding.
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;forwarded xmlns='urn:xmpp:forward:0'&gt;, holding an optional delay and the forwarded
 * message.
 */
public class Forwarded implements PacketExtension {

	public static final String ELEMENT_NAME = "forwarded";
	public static final String NAMESPACE = "urn:xmpp:forward:0";

	private DelayInfo delay;
	private Packet forwardedPacket;

	public Forwarded(DelayInfo delay, Packet forwardedPacket) {
		this.delay = delay;
		this.forwardedPacket = forwardedPacket;
	}

	public DelayInfo getDelayInfo() {
		return delay;
	}

	public Packet getForwardedPacket() {
		return forwardedPacket;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (delay != null) {
			buf.append(delay.toXML());
		}
		buf.append(forwardedPacket.toXML());
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			DelayInfo delay = null;
			Packet packet = null;
			int depth = parser.getDepth();
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					// Child tags other than delay and message are passed over in this stub,
					// whereas Smack's own forwarded provider throws an exception naming the
					// unsupported forwarded packet type.
					if ("delay".equals(parser.getName())) {
						delay = (DelayInfo) new DelayInfoProvider().parseExtension(parser);
					} else if ("message".equals(parser.getName())) {
						packet = PacketParserUtils.parseMessage(parser);
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			if (packet == null) {
				throw new Exception("forwarded extension must contain a packet");
			}
			return new Forwarded(delay, packet);
		}
	}
}
