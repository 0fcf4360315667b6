// Part of the stand-in for the app's XMPP server (see XmppServer): one client connection.
package backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLSocket;

/**
 * Reads one client's stream on its own thread: STARTTLS, SASL PLAIN (uid + login token checked
 * against Backend), then every stanza goes to XmppServer under its lock.
 */
class XmppSession extends Thread {

	private Socket socket;
	private XmppElement.StreamReader in;
	private Writer out;
	private boolean tls, authed;
	/** The user (numeric uid) after SASL, and the full JID after bind. */
	String uid, jid;
	/** True after the initial presence, until unavailable or the end of the connection. */
	boolean available;

	XmppSession(Socket socket) {
		super("xmpp-session");
		setDaemon(true);
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			open();
			while (true) {
				XmppElement e = in.next();
				if (e == null) {
					send("</stream:stream>");
					break;
				}
				if (e.local().equals("stream")) {
					send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
							+ " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + XmppServer.DOMAIN
							+ "\" id=\"" + XmppServer.nextId() + "\" version=\"1.0\">" + features());
				} else if (!tls) {
					if (!e.local().equals("starttls"))
						break;
					send("<proceed xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
					startTls();
				} else if (!authed) {
					if (!e.local().equals("auth"))
						break;
					auth(e);
				} else {
					synchronized (XmppServer.class) {
						XmppServer.stanza(this, e);
					}
				}
			}
		} catch (Exception e) {
			// the connection ends
		} finally {
			close();
			synchronized (XmppServer.class) {
				XmppServer.closed(this);
			}
		}
	}

	private String features() {
		if (!tls)
			return "<stream:features><starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"><required/></starttls></stream:features>";
		if (!authed)
			return "<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms></stream:features>";
		return "<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>"
				+ "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></stream:features>";
	}

	private void open() throws IOException {
		in = new XmppElement.StreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	private void startTls() throws Exception {
		SSLSocket ssl = (SSLSocket) XmppServer.tls().getSocketFactory().createSocket(socket,
				socket.getInetAddress().getHostAddress(), socket.getPort(), true);
		ssl.setUseClientMode(false);
		ssl.startHandshake();
		synchronized (this) {
			socket = ssl;
			open();
		}
		tls = true;
	}

	/** PLAIN: [authzid] NUL authcid NUL password; authcid is the uid, the password its login token. */
	private void auth(XmppElement e) {
		String[] parts = new String[0];
		if ("PLAIN".equals(e.attr("mechanism"))) {
			try {
				parts = new String(Base64.getMimeDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException bad) {
				// not base64: fails below
			}
		}
		if (parts.length == 3) {
			String user = parts[1];
			if (user.endsWith("@" + XmppServer.DOMAIN))
				user = user.substring(0, user.indexOf('@'));
			if (Backend.checkLogin(user, parts[2])) {
				uid = user;
				authed = true;
				send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
				return;
			}
		}
		send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
	}

	/** Writes to the client; a failed write closes the connection. */
	synchronized void send(String xml) {
		try {
			out.write(xml);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	/** Another login of the same user took over: stream error conflict, then close. */
	void conflict() {
		send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
		close();
	}

	synchronized void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
