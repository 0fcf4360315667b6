// Stands in for the app's XMPP server (XmppConstants.HOST_IP:5222, domain "mychat", fan-group rooms
// <id>@1007.mychat): STARTTLS, SASL PLAIN with the uid and login token, bind, private messages with
// the server's id stamping and ACKs, the alerts of mentions, replies and likes (sent for DataService),
// and the MUC service with the app's own IQs (XmppRooms). Users and rooms are Backend's. Started by Backend.start(); state in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server: accepts connections on 127.0.0.1:5222 (one XmppSession each) and handles their
 * stanzas one at a time under the XmppServer.class lock.
 */
public class XmppServer {

	static final String DOMAIN = "mychat";
	static final String MUC = "1007." + DOMAIN;
	static final int PORT = 5222;
	static final String RECEIPTS = "urn:xmpp:receipts";

	/** A stanza kept for a user until the user's app acknowledges its sysid. */
	static class Kept {
		String sysid, xml;
		/** Private messages only: the sender's uid, the message's own id, whether it asked for a receipt. */
		String from, msgId;
		boolean receipt;
		/** Sent to the current connection (sent again on the next one while unacknowledged). */
		boolean sent;
	}

	private static boolean started;
	private static SSLContext tls;
	private static long nextId = System.currentTimeMillis();
	/** Bound connections by uid (one per user: a new login ends the old one). */
	static final Map<String, XmppSession> sessions = new HashMap<String, XmppSession>();
	/** Kept stanzas by uid, then sysid. */
	static final Map<String, Map<String, Kept>> kept = new HashMap<String, Map<String, Kept>>();

	/** Listens on 127.0.0.1:5222 once; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			final ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
			Thread accept = new Thread("xmpp-accept") {
				@Override
				public void run() {
					while (true) {
						try {
							new XmppSession(server.accept()).start();
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
			started = true;
		} catch (IOException e) {
			throw new RuntimeException("xmpp: cannot start", e);
		}
	}

	static synchronized String nextId() {
		return String.valueOf(nextId++);
	}

	/**
	 * TLS with the test key stubs/xmpp-key.pem (read from the project root), from the default
	 * providers: under Robolectric that is Conscrypt, beside which the JDK's own TLS cannot start.
	 */
	static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			String pem = new String(java.nio.file.Files.readAllBytes(Paths.get("stubs/xmpp-key.pem")), StandardCharsets.UTF_8);
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(pem(pem, "PRIVATE KEY")));
			Certificate cert = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(pem(pem, "CERTIFICATE")));
			char[] password = "xmpp".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("xmpp", key, password, new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx;
		}
		return tls;
	}

	private static byte[] pem(String text, String label) {
		int from = text.indexOf("-----BEGIN " + label + "-----");
		int to = text.indexOf("-----END " + label + "-----");
		return Base64.getMimeDecoder().decode(text.substring(from + label.length() + 16, to));
	}

	// ---- stanzas (all under the XmppServer.class lock) ----

	static void stanza(XmppSession s, XmppElement e) {
		String name = e.local();
		if (name.equals("iq"))
			iq(s, e);
		else if (s.jid == null)
			return;
		else if (name.equals("message"))
			message(s, e);
		else if (name.equals("presence"))
			presence(s, e);
	}

	private static void iq(XmppSession s, XmppElement e) {
		String type = e.attr0("type"), to = e.attr("to");
		XmppElement q = e.first();
		String ns = q == null ? "" : q.ns();
		boolean ask = type.equals("get") || type.equals("set");
		if (s.jid == null) {
			if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind"))
				bind(s, e, q);
			else if (ask)
				s.send(error(e, s, null, 401, "auth", "not-authorized", null));
			return;
		}
		if (to != null && host(to).equals(MUC)) {
			XmppRooms.iq(s, e, q);
			return;
		}
		if (to != null && to.indexOf('@') > 0) {
			XmppSession t = sessions.get(node(to));
			if (t != null) {
				e.attrs.put("from", s.jid);
				t.send(e.toXML());
			} else if (ask) {
				s.send(error(e, s, null, 503, "cancel", "service-unavailable", null));
			}
			return;
		}
		if (!ask)
			return;
		if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:carbons:2") || ns.equals("urn:xmpp:ping"))
			s.send(result(e, s, null));
		else if (ns.equals("jabber:iq:roster"))
			s.send(result(e, s, type.equals("get") ? "<query xmlns=\"jabber:iq:roster\"/>" : null));
		else if (ns.equals("muc#notify"))
			XmppRooms.notify(s, e);
		else if (ns.equals("muc#history"))
			XmppRooms.history(s, e, q);
		else
			s.send(error(e, s, null, 501, "cancel", "feature-not-implemented", null));
	}

	/** Binds the resource the client asks for (the app's is JSON); an older login of the user is ended. */
	private static void bind(XmppSession s, XmppElement e, XmppElement q) {
		XmppElement r = q.child("resource");
		String resource = r == null || r.text().length() == 0 ? nextId() : r.text();
		XmppSession old = sessions.put(s.uid, s);
		if (old != null && old != s) {
			unsend(s.uid);
			old.conflict();
		}
		s.jid = s.uid + "@" + DOMAIN + "/" + resource;
		s.send(result(e, s, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(s.jid) + "</jid></bind>"));
	}

	private static void presence(XmppSession s, XmppElement e) {
		String to = e.attr("to"), type = e.attr0("type");
		if (to != null && host(to).equals(MUC)) {
			XmppRooms.presence(s, e);
			return;
		}
		if (to != null)
			return; // an empty roster: subscriptions and directed presence go nowhere
		if (type.equals("unavailable")) {
			s.available = false;
			Backend.setOnline(s.uid, false);
			XmppRooms.leaveAll(s);
		} else if (type.length() == 0 && !s.available) {
			s.available = true;
			Backend.setOnline(s.uid, true);
			Map<String, Kept> mine = kept.get(s.uid);
			if (mine != null)
				for (Kept k : mine.values())
					if (!k.sent) {
						s.send(k.xml);
						k.sent = true;
					}
		}
	}

	private static void message(XmppSession s, XmppElement e) {
		String to = e.attr("to"), type = e.attr("type") == null ? "normal" : e.attr("type");
		if (to == null)
			return;
		JsonObject id = type.equals("normal") ? json(e.attr("id")) : null;
		if (id != null && str(id, "mt").equals("ack")) {
			ack(s, e, id);
			return;
		}
		if (host(to).equals(MUC)) {
			XmppRooms.message(s, e);
			return;
		}
		String uid = node(to);
		if (Backend.user(uid) == null)
			return;
		if (type.equals("chat")) {
			chat(s, e, uid);
			return;
		}
		XmppSession t = sessions.get(uid);
		if (t != null) {
			e.attrs.put("from", s.jid);
			t.send(e.toXML());
		}
	}

	/** A private message: id becomes {"sysid","id"} and the message is kept until the receiver's ACK. */
	private static void chat(XmppSession s, XmppElement e, String uid) {
		Kept k = new Kept();
		k.sysid = nextId();
		k.from = s.uid;
		k.msgId = e.attr0("id");
		XmppElement request = e.child("request");
		k.receipt = request != null && request.ns().equals(RECEIPTS);
		JsonObject id = new JsonObject();
		id.addProperty("sysid", k.sysid);
		id.addProperty("id", k.msgId);
		e.attrs.put("id", id.toString());
		e.attrs.put("from", s.jid);
		e.attrs.put("to", uid + "@" + DOMAIN);
		k.xml = e.toXML();
		keep(uid, k);
	}

	/**
	 * The app's ACK (type normal, id {"mt":"ack",...,"chatInfo":{"id":sysid,"type":"chat"|"iq"}}):
	 * the kept stanza is done; a private message's ACK goes on to its sender, with the receipt the
	 * message asked for.
	 */
	private static void ack(XmppSession s, XmppElement e, JsonObject id) {
		JsonElement info = id.get("chatInfo");
		if (info == null || !info.isJsonObject())
			return;
		Map<String, Kept> mine = kept.get(s.uid);
		Kept k = mine == null ? null : mine.remove(str(info.getAsJsonObject(), "id"));
		if (k == null || k.from == null)
			return;
		XmppSession t = sessions.get(k.from);
		if (t == null)
			return;
		e.attrs.put("from", s.jid);
		e.attrs.put("to", t.jid);
		if (k.receipt) {
			XmppElement received = new XmppElement("received");
			received.attrs.put("xmlns", RECEIPTS);
			received.attrs.put("id", k.msgId);
			e.children.add(received);
		}
		t.send(e.toXML());
	}

	/** Keeps a stanza for uid and sends it now when uid is online. */
	static void keep(String uid, Kept k) {
		Map<String, Kept> mine = kept.get(uid);
		if (mine == null)
			kept.put(uid, mine = new LinkedHashMap<String, Kept>());
		mine.put(k.sysid, k);
		XmppSession t = sessions.get(uid);
		if (t != null && t.available) {
			t.send(k.xml);
			k.sent = true;
		}
	}

	/** Keeps an IQ for uid whose id is {"na":"1","sysid","id"}: the app answers it with an ACK. */
	static void push(String uid, String from, String type, String child) {
		Kept k = new Kept();
		k.sysid = nextId();
		JsonObject id = new JsonObject();
		id.addProperty("na", "1");
		id.addProperty("sysid", k.sysid);
		id.addProperty("id", k.sysid);
		k.xml = "<iq type=\"" + type + "\" id=\"" + esc(id.toString()) + "\" from=\"" + esc(from) + "\" to=\"" + uid + "@"
				+ DOMAIN + "\">" + child + "</iq>";
		keep(uid, k);
	}

	/**
	 * An alert of the app's (mt "@" a mention, "com" a reply, "prais" a like): a normal message from the
	 * domain whose id is {"mt","na":"1","sysid","id"}, kept until the app's ACK.
	 */
	static synchronized void alert(String uid, String mt) {
		Kept k = new Kept();
		k.sysid = nextId();
		JsonObject id = new JsonObject();
		id.addProperty("mt", mt);
		id.addProperty("na", "1");
		id.addProperty("sysid", k.sysid);
		id.addProperty("id", k.sysid);
		k.xml = "<message type=\"normal\" id=\"" + esc(id.toString()) + "\" from=\"" + DOMAIN + "\" to=\"" + uid + "@" + DOMAIN
				+ "\"/>";
		keep(uid, k);
	}

	private static void unsend(String uid) {
		Map<String, Kept> mine = kept.get(uid);
		if (mine != null)
			for (Kept k : mine.values())
				k.sent = false;
	}

	/** The connection ended. */
	static void closed(XmppSession s) {
		XmppRooms.leaveAll(s);
		if (s.uid != null && sessions.get(s.uid) == s) {
			sessions.remove(s.uid);
			Backend.setOnline(s.uid, false);
			unsend(s.uid);
		}
	}

	// ---- replies and helpers ----

	/** A result to req; child may be null. */
	static String result(XmppElement req, XmppSession s, String child) {
		return "<iq type=\"result\" id=\"" + esc(req.attr0("id")) + "\"" + fromTo(req, s)
				+ (child == null ? "/>" : ">" + child + "</iq>");
	}

	/** An error to req, with child (the query, may be null) and text (may be null). */
	static String error(XmppElement req, XmppSession s, String child, int code, String type, String condition, String text) {
		return "<iq type=\"error\" id=\"" + esc(req.attr0("id")) + "\"" + fromTo(req, s) + ">" + (child == null ? "" : child)
				+ errorElement(code, type, condition, text) + "</iq>";
	}

	static String errorElement(int code, String type, String condition, String text) {
		return "<error code=\"" + code + "\" type=\"" + type + "\"><" + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>"
				+ (text == null ? "" : "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">" + esc(text) + "</text>") + "</error>";
	}

	private static String fromTo(XmppElement req, XmppSession s) {
		String to = req.attr("to");
		return (to == null ? "" : " from=\"" + esc(to) + "\"") + (s.jid == null ? "" : " to=\"" + esc(s.jid) + "\"");
	}

	static String esc(String s) {
		return XmppElement.esc(s);
	}

	/** The part of a JID before '@' ("" when none). */
	static String node(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? "" : jid.substring(0, at);
	}

	/** The domain of a JID. */
	static String host(String jid) {
		int at = jid.indexOf('@'), slash = jid.indexOf('/', at + 1);
		return jid.substring(at + 1, slash < 0 ? jid.length() : slash);
	}

	/** The resource of a JID ("" when none). */
	static String resource(String jid) {
		int slash = jid.indexOf('/', jid.indexOf('@') + 1);
		return slash < 0 ? "" : jid.substring(slash + 1);
	}

	/** The JSON object in s, or null. */
	static JsonObject json(String s) {
		try {
			JsonElement e = JsonParser.parseString(s == null ? "" : s);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The member as a string, "" when absent or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
