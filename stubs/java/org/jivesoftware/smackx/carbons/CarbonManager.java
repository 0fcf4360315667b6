// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0280 Message Carbons.
package org.jivesoftware.smackx.carbons;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

/**
 * Switches carbon copies on or off for a connection.
 */
public class CarbonManager {

	private static Map<Connection, CarbonManager> instances =
			Collections.synchronizedMap(new WeakHashMap<Connection, CarbonManager>());

	private Connection connection;

	private CarbonManager(Connection connection) {
		this.connection = connection;
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null) {
			sdm.addFeature(Carbon.NAMESPACE);
		}
	}

	public static synchronized CarbonManager getInstanceFor(Connection connection) {
		CarbonManager manager = instances.get(connection);
		if (manager == null) {
			manager = new CarbonManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** Sends IQ set &lt;enable/&gt; (or &lt;disable/&gt;) xmlns='urn:xmpp:carbons:2'. */
	public void sendCarbonsEnabled(final boolean newState) {
		IQ setIQ = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + (newState ? "enable" : "disable") + " xmlns='" + Carbon.NAMESPACE + "'/>";
			}
		};
		setIQ.setType(IQ.Type.SET);
		// Unlike Smack's CarbonManager, no listener waits for the server's answer here, so nothing
		// records whether carbons ended up on.
		connection.sendPacket(setIQ);
	}
}
