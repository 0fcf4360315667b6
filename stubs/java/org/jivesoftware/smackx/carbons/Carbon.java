// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0280 Message Carbons.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.forward.Forwarded;
import org.xmlpull.v1.XmlPullParser;

/**
 * A carbon copy: &lt;sent/&gt; or &lt;received xmlns='urn:xmpp:carbons:2'/&gt; wrapping the
 * forwarded message.
 */
public class Carbon implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:carbons:2";

	public enum Direction {
		received, sent
	}

	private Direction dir;
	private Forwarded fwd;

	public Carbon(Direction dir, Forwarded fwd) {
		this.dir = dir;
		this.fwd = fwd;
	}

	public Direction getDirection() {
		return dir;
	}

	public Forwarded getForwarded() {
		return fwd;
	}

	@Override
	public String getElementName() {
		return dir.name();
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + dir.name() + " xmlns=\"" + NAMESPACE + "\">" + fwd.toXML() + "</" + dir.name() + ">";
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			Direction dir = Direction.valueOf(parser.getName());
			Forwarded fwd = null;
			int depth = parser.getDepth();
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG && Forwarded.ELEMENT_NAME.equals(parser.getName())) {
					fwd = (Forwarded) new Forwarded.Provider().parseExtension(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			if (fwd == null) {
				throw new Exception("sent/received must contain exactly one <forwarded> tag");
			}
			return new Carbon(dir, fwd);
		}
	}
}
