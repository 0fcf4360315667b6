// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0184 Message Delivery Receipts.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;request xmlns='urn:xmpp:receipts'/&gt;: the sender asks for a receipt.
 */
public class DeliveryReceiptRequest implements PacketExtension {

	public static final String ELEMENT = "request";

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + DeliveryReceipt.NAMESPACE + "\"/>";
	}

	/** Moves the parser from an element's start tag to its end tag. */
	static void skipElement(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		int eventType;
		do {
			eventType = parser.next();
		} while (!(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
				&& eventType != XmlPullParser.END_DOCUMENT);
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			skipElement(parser);
			return new DeliveryReceiptRequest();
		}
	}
}
