package com.veldetor.yyl.xmpp.smack;

import com.veldetor.yyl.util.FriendRooms;
import com.veldetor.yyl.xmpp.XmppException;

import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Contract for the XMPP session. Most failing calls declare the app's XmppException, but
 * getConferenceRoom declares the library's XMPPException, so callers may need to handle both.
 */
public interface Smack {

	/**
	 * Indicate whether or not the user is authenticated with the server.
	 * 
	 * @return boolean with the authentication status.
	 */
	public boolean isAuthenticated();

	/**
	 * Logins to the server.
	 * 
	 * @param presenceMode
	 *            the presence mode
	 * @param loginName
	 *            the login name
	 * @return boolean indicating whenever the server was successfully connected
	 *         to.
	 */
	public boolean login(String presenceMode, String loginName)
			throws XmppException;

	/**
	 * Logout from the server.
	 */
	public boolean logout();

	/**
	 * Send a message
	 * 
	 * @param to
	 *            JID message is sent to
	 * @param text
	 *            the message to send
	 */
	public void sendMessage(String to, String text);

	/**
	 * Declares no checked exception, so callers learn the outcome only from the returned boolean
	 * and must check it.
	 */
	public boolean sendGroupMessage(String room, String nickName, String text,
			String toJid, boolean isgroup);

	/**
	 * Sends a ping to the server.
	 */
	public void sendServerPing();

	/**
	 * Creates a new group chat
	 * 
	 * @param roomname
	 *            the conversation name
	 * @param course
	 * @param roomjida
	 * @return the created group chat
	 */
	public MultiUserChat createRoom(String roomname, String course,
			String roomjida);

	/**
	 * Joins an existing chat group.
	 * 
	 * @param userjid
	 * @param room
	 *            JID to join
	 * @param course
	 */
	public MultiUserChat joinMultiUserChat(String userjid, String room,
			String course);

	/**
	 * Unlike joinMultiUserChat, this returns nothing and declares no checked exception, so the
	 * caller gets no room object and no failure signal back.
	 */
	public void applyJoinGroup(String room, String courseName);

	/**
	 * Adds a new contact to the list of available chat contacts.
	 * 
	 * @param user
	 *            JID to add
	 * @param alias
	 * @param group
	 */
	public void addRosterItem(String user, String alias, String group)
			throws XmppException;

	/**
	 * Adds a new group to the list of available chat groups.
	 * 
	 * @param group
	 */
	public void addRosterGroup(String group);

	/**
	 * Moves a contact to a new group in the list of available chat groups.
	 * 
	 * @param user
	 * @param group
	 */
	public void moveRosterItemToGroup(String user, String group)
			throws XmppException;

	/**
	 * Rename a contact in the list of available chat contacts.
	 * 
	 * @param user
	 * @param name
	 */
	public void renameRosterItem(String user, String name) throws XmppException;

	/**
	 * Rename a group in the list of available chat groups.
	 * 
	 * @param group
	 * @param name
	 */
	public void renameRosterGroup(String group, String name);

	/**
	 * Remove contact from the list of available contacts.
	 * 
	 * @param user
	 */
	public void removeRosterItem(String user) throws XmppException;

	/**
	 * Resend a presence Authorization request to a contact.
	 * 
	 * @param user
	 */
	public void requestAuthorizationForRosterItem(String user);

	/**
	 * get name for jid
	 * 
	 * @param jid
	 */
	public String getNameForJID(String jid);

	/**
	 * Sets the status.
	 */
	public void setStatusFromConfig();

	/**
	 * 获取所有的群
	 */
	public void getMucMeber();

	/**
	 * Throws the library's XMPPException directly, not the XmppException wrapper used by the other
	 * methods here.
	 */
	public List<FriendRooms> getConferenceRoom() throws XMPPException; 
}
