// Stand-in for a Smack extension that smackx 3.2.1 lacks: XEP-0184 Message Delivery Receipts.
package org.jivesoftware.smackx.receipts;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

/**
 * Delivery receipts of a connection: with auto receipts on, every incoming message that carries
 * a receipt request is answered by a message carrying &lt;received id='its id'/&gt;.
 */
public class DeliveryReceiptManager {

	private static Map<Connection, DeliveryReceiptManager> instances =
			Collections.synchronizedMap(new WeakHashMap<Connection, DeliveryReceiptManager>());

	private Connection connection;
	private volatile boolean autoReceiptsEnabled = false;

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null) {
			sdm.addFeature(DeliveryReceipt.NAMESPACE);
		}
		// Only receipt requests pass the filter, so receipts that arrive go nowhere; Smack's
		// manager also hands them to its ReceiptReceivedListeners.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (autoReceiptsEnabled && packet instanceof Message) {
					Message ack = new Message(packet.getFrom(), Message.Type.normal);
					ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
					DeliveryReceiptManager.this.connection.sendPacket(ack);
				}
			}
		}, new PacketExtensionFilter(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE));
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public void enableAutoReceipts() {
		autoReceiptsEnabled = true;
	}
}
