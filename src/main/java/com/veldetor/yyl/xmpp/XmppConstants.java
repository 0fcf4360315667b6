/*
 * Global mutable state shared across the app: server settings, the credentials that Login and
 * reconnects read, the current room with its members grouped by role, the notice list, and the
 * state of the latest @-mention. Every field is a plain static that callers read and write
 * directly, so readers see whatever was last stored.
 */
package com.veldetor.yyl.xmpp;

import com.veldetor.yyl.model.MucMber;
import com.veldetor.yyl.xmpp.provider.ChatRoomNotice;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class XmppConstants {
	/**
	 * Message type codes for an ordinary member message and for a message that mentions the
	 * current user.
	 */
	public static final int MUC_GUEST_MSG= 1;// 成员消息
    public static final int MUC_AT_MSG= 2;// At自己消息
	public static String HOST_IP = "xmpp.example";
	public static String HOST_NAME = "mychat";
	public static String FILE_SERVER_UPLOAD = "http://upload.example/FileUploadService/upload";
	public static String FILE_SERVER_DOWN = "http://download.example";
	public static int Host_port = 5222;

	/**
	 * Empty until set; XmppClientService skips logins and reconnects while either value is empty.
	 */
	public static String user_name = "";
	public static String user_password = "";

	public static boolean isAutoReconnect = true;

	public static final String GROUP_CHAT_MESSAGE = "com.moyunapp.main.message.recevier";
	public static final String LOGIN_XMPP = "com.moyunapp.main.login.xmpp.recevier";
    //  群聊中所有成员
	public static MultiUserChat multiUserChat;
	// 房间JID
    public static String roomJID = "";
    // 成员
	public static ArrayList<MucMber> items = new ArrayList<MucMber>();
	// 保存mucmber的入会时间
	public static HashMap<String,MucMber> allMemberHashMap = new HashMap<String, MucMber>();
    // 游客
	public static ArrayList<MucMber> guestItems = new ArrayList<MucMber>();
	// 管理员
	public static ArrayList<MucMber> managerItems = new ArrayList<MucMber>();
	//公告列表
	public static ArrayList<ChatRoomNotice> chatRoomNotices = new ArrayList<ChatRoomNotice>();
	/** 群角色 */
	public static String groupHost = "moderator";
	public static String mainGroup = "owner";
	public static String admin = "admin";
	public static String member = "member";
	public static String visitor = "visitor";
	public static String participant = "participant";
	/** AtMeJID */
	public static boolean isAt;
	/**
	 * Jid and display name of the user to mention in the next group message; isAt marks whether a
	 * mention is pending.
	 */
	public static String AtJID = "";
	public static String AtName ="";
	public static final String VOIC = "voice";
	public static final String TEXT = "text";
	public static final String PIC = "pic";

}
