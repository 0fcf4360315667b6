// Part of the stand-in for the app's XMPP server (see XmppServer): an XML element of a stanza and
// the minimal reader of an XMPP stream.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element as read from the stream: its name as written (with any prefix), its attributes, and
 * its children (XmppElement or String text, unescaped).
 */
class XmppElement {

	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Object> children = new ArrayList<Object>();
	XmppElement parent;

	XmppElement(String name) {
		this.name = name;
	}

	/** The name without its prefix. */
	String local() {
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(i + 1);
	}

	/** The namespace: its own xmlns, else its parent's. */
	String ns() {
		for (XmppElement e = this; e != null; e = e.parent) {
			String ns = e.attrs.get("xmlns");
			if (ns != null)
				return ns;
		}
		return "jabber:client";
	}

	String attr(String n) {
		return attrs.get(n);
	}

	/** The attribute, or "" when absent. */
	String attr0(String n) {
		String v = attrs.get(n);
		return v == null ? "" : v;
	}

	/** The first child element with this local name, or null. */
	XmppElement child(String local) {
		for (Object o : children)
			if (o instanceof XmppElement && ((XmppElement) o).local().equals(local))
				return (XmppElement) o;
		return null;
	}

	/** The first child element, or null. */
	XmppElement first() {
		for (Object o : children)
			if (o instanceof XmppElement)
				return (XmppElement) o;
		return null;
	}

	/** The text directly inside, joined. */
	String text() {
		StringBuilder b = new StringBuilder();
		for (Object o : children)
			if (o instanceof String)
				b.append((String) o);
		return b.toString();
	}

	String toXML() {
		StringBuilder b = new StringBuilder();
		write(b);
		return b.toString();
	}

	private void write(StringBuilder b) {
		b.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet())
			b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
		if (children.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Object o : children) {
			if (o instanceof XmppElement)
				((XmppElement) o).write(b);
			else
				b.append(esc((String) o));
		}
		b.append("</").append(name).append('>');
	}

	/** Escapes text for an attribute value or element content. */
	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Reads an XMPP stream: the stream's start tag is returned alone (as soon as it is read), then
	 * each top-level element whole; null at the stream's end tag or the end of input. Knows start and
	 * end tags, attributes, text with the five entities and character references, and skips the XML
	 * declaration and comments: what a client sends.
	 */
	static class StreamReader {

		private final Reader in;
		private final char[] buf = new char[8192];
		private int pos, len;
		private int peeked = -2;

		StreamReader(Reader in) {
			this.in = in;
		}

		XmppElement next() throws IOException {
			XmppElement cur = null;
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c < 0)
					throw new IOException("end of stream");
				if (c != '<') {
					if (cur != null)
						text.append((char) c);
					continue;
				}
				if (cur != null && text.length() > 0) {
					cur.children.add(decode(text.toString()));
					text.setLength(0);
				}
				c = read();
				if (c == '?') {
					skipUntil("?>");
					continue;
				}
				if (c == '!') {
					skipUntil("-->");
					continue;
				}
				if (c == '/') {
					String n = readName(read());
					skipSpace();
					expect('>');
					if (cur == null)
						return null; // </stream:stream>
					if (!n.equals(cur.name))
						throw new IOException("mismatched end tag " + n);
					if (cur.parent == null)
						return cur;
					cur = cur.parent;
					continue;
				}
				XmppElement e = new XmppElement(readName(c));
				boolean empty = readAttrs(e);
				if (cur == null && e.local().equals("stream"))
					return e;
				if (cur != null) {
					e.parent = cur;
					cur.children.add(e);
				}
				if (!empty)
					cur = e;
				else if (cur == null)
					return e;
			}
		}

		/** Reads attributes up to '>' or '/>'; true for an empty element. */
		private boolean readAttrs(XmppElement e) throws IOException {
			while (true) {
				skipSpace();
				int c = read();
				if (c == '>')
					return false;
				if (c == '/') {
					expect('>');
					return true;
				}
				String n = readName(c);
				skipSpace();
				expect('=');
				skipSpace();
				int q = read();
				if (q != '"' && q != '\'')
					throw new IOException("bad attribute " + n);
				StringBuilder v = new StringBuilder();
				for (c = read(); c != q; c = read()) {
					if (c < 0)
						throw new IOException("end of stream");
					v.append((char) c);
				}
				e.attrs.put(n, decode(v.toString()));
			}
		}

		private String readName(int c) throws IOException {
			StringBuilder b = new StringBuilder();
			while (c >= 0 && !Character.isWhitespace(c) && c != '>' && c != '/' && c != '=') {
				b.append((char) c);
				c = read();
			}
			if (c < 0)
				throw new IOException("end of stream");
			peeked = c;
			if (b.length() == 0)
				throw new IOException("bad name");
			return b.toString();
		}

		private void skipSpace() throws IOException {
			int c;
			do {
				c = read();
			} while (c >= 0 && Character.isWhitespace(c));
			peeked = c;
		}

		private void expect(char want) throws IOException {
			int c = read();
			if (c != want)
				throw new IOException("expected " + want + ", got " + (c < 0 ? "end" : "" + (char) c));
		}

		private void skipUntil(String end) throws IOException {
			int m = 0;
			while (m < end.length()) {
				int c = read();
				if (c < 0)
					throw new IOException("end of stream");
				m = c == end.charAt(m) ? m + 1 : (c == end.charAt(0) ? 1 : 0);
			}
		}

		private int read() throws IOException {
			if (peeked != -2) {
				int c = peeked;
				peeked = -2;
				return c;
			}
			if (pos == len) {
				len = in.read(buf, 0, buf.length);
				pos = 0;
				if (len <= 0) {
					len = 0;
					return -1;
				}
			}
			return buf[pos++];
		}

		private static String decode(String s) throws IOException {
			if (s.indexOf('&') < 0)
				return s;
			StringBuilder b = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c != '&') {
					b.append(c);
					continue;
				}
				int semi = s.indexOf(';', i);
				if (semi < 0)
					throw new IOException("bad entity");
				String ent = s.substring(i + 1, semi);
				if (ent.equals("amp"))
					b.append('&');
				else if (ent.equals("lt"))
					b.append('<');
				else if (ent.equals("gt"))
					b.append('>');
				else if (ent.equals("quot"))
					b.append('"');
				else if (ent.equals("apos"))
					b.append('\'');
				else if (ent.startsWith("#x"))
					b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
				else if (ent.startsWith("#"))
					b.appendCodePoint(Integer.parseInt(ent.substring(1)));
				else
					throw new IOException("unknown entity &" + ent + ";");
				i = semi;
			}
			return b.toString();
		}
	}
}
