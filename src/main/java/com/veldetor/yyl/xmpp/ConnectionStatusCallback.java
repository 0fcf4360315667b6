/*
 * Receives CONNECTED, CONNECTING or DISCONNECTED together with a failure reason.
 */
package com.veldetor.yyl.xmpp;

public interface ConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}
