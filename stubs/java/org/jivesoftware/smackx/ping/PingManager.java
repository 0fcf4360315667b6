// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0199 XMPP Ping.
package org.jivesoftware.smackx.ping;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * Answers the pings a connection receives with an empty result of the same id. A ping that
 * comes sooner than the minimum interval after the one before is a flood and goes unanswered.
 * It sends no pings of its own.
 */
public class PingManager {

	private static Map<Connection, PingManager> instances =
			Collections.synchronizedMap(new WeakHashMap<Connection, PingManager>());

	private Connection connection;
	private volatile long pingMinDelta = 100;
	private long lastPingStamp = 0;

	private PingManager(Connection connection) {
		this.connection = connection;
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null) {
			sdm.addFeature(Ping.NAMESPACE);
		}
		// Smack's PingManager also pings the server on a timer and offers ping calls of its own;
		// this one only answers.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				long now = System.currentTimeMillis();
				long delta = now - lastPingStamp;
				lastPingStamp = now;
				if (delta < pingMinDelta) {
					return;
				}
				PingManager.this.connection.sendPacket(IQ.createResultIQ((IQ) packet));
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Ping && ((Ping) packet).getType() == IQ.Type.GET;
			}
		});
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = instances.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** Pings closer together than this many milliseconds are not answered. */
	public void setPingMinimumInterval(long ms) {
		pingMinDelta = ms;
	}
}
