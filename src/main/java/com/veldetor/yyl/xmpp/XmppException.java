/*
 * Checked exception for failed XMPP operations; it carries a message and, with the second
 * constructor, the exception that caused the failure.
 */
package com.veldetor.yyl.xmpp;

/**
 * XMPP 操作失败
 */
public class XmppException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmppException(String message) {
		super(message);
	}

	/**
	 * Passing the cause on keeps the lower-level exception and its stack trace reachable through
	 * getCause().
	 */
	public XmppException(String message, Throwable cause) {
		super(message, cause);
	}
}
