/*
 * Wraps one Smack XMPP connection for an Android service and mirrors what arrives on it into
 * content providers and into static UI handlers. login() attaches the roster listener before
 * connecting, adds a connection listener, then registers the message, sending and pong listeners
 * before authenticating, and finally sends its own presence. A single packet listener dispatches
 * every incoming stanza: custom IQ types by instanceof, MUC presences that change member
 * affiliations, then chat, groupchat and normal messages, replying with JSON acknowledgements
 * carried in packet ids. A repeating 15-minute alarm sends a ping, and a second alarm logs out
 * unless the pong arrives first. The remaining public methods build app-specific IQ stanzas for
 * rooms, members, invitations, applications, notices and history, and the replies come back
 * through the same listener.
 */
package com.veldetor.yyl.xmpp.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.db.ChatRecordProvider;
import com.veldetor.yyl.db.ChatRoomProvider;
import com.veldetor.yyl.db.GroupChatProvider;
import com.veldetor.yyl.db.GroupChatRecordProvider;
import com.veldetor.yyl.db.NotifyProvider;
import com.veldetor.yyl.db.RosterProvider;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.ChatAckModel;
import com.veldetor.yyl.model.ChatAckMsgInfo;
import com.veldetor.yyl.model.ChatMessageInfo;
import com.veldetor.yyl.model.GroupManagerACKmodel;
import com.veldetor.yyl.model.MucMber;
import com.veldetor.yyl.model.MutGroupReviceMsgModel;
import com.veldetor.yyl.model.UpdateMutHistoryModel;
import com.veldetor.yyl.ui.ChatActivity;
import com.veldetor.yyl.ui.FansTeamActivity;
import com.veldetor.yyl.ui.GroupDetailActivity;
import com.veldetor.yyl.ui.MucMemberActivity;
import com.veldetor.yyl.ui.MutilChatBottom;
import com.veldetor.yyl.ui.MutilchatActivity;
import com.veldetor.yyl.ui.NoticeActivity;
import com.veldetor.yyl.ui.NotifyReasonActivity;
import com.veldetor.yyl.util.FriendRooms;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.StatusMode;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.util.Xmlparser;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.XmppException;
import com.veldetor.yyl.xmpp.provider.AdApplyData;
import com.veldetor.yyl.xmpp.provider.AddDataProvider;
import com.veldetor.yyl.xmpp.provider.ChatRoomIQ;
import com.veldetor.yyl.xmpp.provider.ChatRoomInfoIQ;
import com.veldetor.yyl.xmpp.provider.ChatRoomInfoProvider;
import com.veldetor.yyl.xmpp.provider.ChatRoomInvititationIQ;
import com.veldetor.yyl.xmpp.provider.ChatRoomInvititationProvider;
import com.veldetor.yyl.xmpp.provider.ChatRoomNotice;
import com.veldetor.yyl.xmpp.provider.ChatRoomNoticeIQ;
import com.veldetor.yyl.xmpp.provider.ChatRoomNoticeProvider;
import com.veldetor.yyl.xmpp.provider.ChatRoomsProvider;
import com.veldetor.yyl.xmpp.provider.MucGethistoryIQ;
import com.veldetor.yyl.xmpp.provider.MucHistoryIQ;
import com.veldetor.yyl.xmpp.provider.MucHistoryIqProvider;
import com.veldetor.yyl.xmpp.provider.MucIQ;
import com.veldetor.yyl.xmpp.provider.MucIQ_v2;
import com.veldetor.yyl.xmpp.provider.MucMberIqProvider;
import com.veldetor.yyl.xmpp.provider.MucMberIqProvider_v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Smack interface for XmppClientService. The constructor only builds the connection
 * object. Network work starts in login(), and logout() detaches listeners, alarms and receivers
 * and drops the service reference.
 */
public class SmackImpl implements Smack {

	private ConnectionConfiguration mXMPPConfig;
	/**
	 * Static, so each new instance replaces the connection that every other reader of
	 * SmackImpl.mXMPPConnection sees. Listeners are attached to whichever connection was current
	 * when login() ran.
	 */
	public static XMPPConnection mXMPPConnection;
	/**
	 * Set by registerRosterListener and refreshed by each roster edit method. getNameForJID and
	 * the roster listener read it, so it holds a roster only after login or a roster edit has run.
	 */
	private Roster mRoster;

	private XmppClientService mService;
	private final ContentResolver mContentResolver;

	/**
	 * Kept so a repeated registerMessageListener removes the previous dispatcher first, and
	 * logout() can detach it.
	 */
	private PacketListener mPacketListener;

	/**
	 * Observes outgoing packets and is registered with addPacketSendingListener.
	 */
	private PacketListener mPacketMyListener;
	private PacketListener mPongListener;
	/**
	 * Packet id of the ping awaiting its pong. Null means no ping is outstanding. sendServerPing()
	 * sends only while this is null, and the pong listener resets it when the matching IQ arrives.
	 */
	private String mPingID;
	/**
	 * Time at which the current ping was sent, set together with mPingID.
	 */
	private long mPingTimestamp;
	private PendingIntent mPingAlarmPendIntent;
	private PendingIntent mPongTimeoutAlarmPendIntent;
	private RosterListener mRosterListener;
	private PacketListener mSendFailureListener;
	/**
	 * Milliseconds. It serves both as Smack's reply timeout and as the base of the pong deadline:
	 * a ping sent at time t raises the timeout alarm at t + 30000 + 3000, that is 33 seconds
	 * later.
	 */
	private static final int PACKET_TIMEOUT = 30000;

	private Intent mPingAlarmIntent = new Intent(PING_ALARM);// 定时发送ping包Alarm的intent
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);// ping包超时的alarmIntent

	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();

	/**
	 * Identity advertised through service discovery. registerSmackProviders applies it statically,
	 * before any ServiceDiscoveryManager exists.
	 */
	public static final String XMPP_IDENTITY_NAME = "xx";
	public static final String XMPP_IDENTITY_TYPE = "phone"; // for icon in
																// clients

	static final private String PING_ALARM = "com.way.xx.PING_ALARM";
	static final private String PONG_TIMEOUT_ALARM = "com.way.xx.PONG_TIMEOUT_ALARM";

	static {
		// Runs once when the class loads, so every provider is registered before any connection
		// parses a stanza.
		registerSmackProviders();
	}

	/**
	 * Maps element name and namespace pairs to parsers in the process-wide ProviderManager. A
	 * later registration for the same pair replaces the earlier one, so registering disco#info
	 * twice leaves one DiscoverInfoProvider in place.
	 */
	static void registerSmackProviders() {
		// Smack's startup classes first: touched first below, ServiceDiscoveryManager would register its
		// connection listener after XHTMLManager's, which then finds no manager for the connection.
		SmackConfiguration.getVersion();
		// ProviderManager is a singleton, so these registrations affect every XMPPConnection in
		// the process, not just the one this class creates.
		ProviderManager pm = ProviderManager.getInstance();
		// add IQ handling
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		// add delayed delivery notifications
		pm.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInfoProvider());
		// Both delay namespaces use the same parser, so the message listener can take a timestamp
		// from either the newer "delay" extension or the legacy "x" one.
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());
		// add carbons and forwarding
		pm.addExtensionProvider("forwarded", "urn:xmpp:forward:0",
				new Forwarded.Provider());
		// "received" is registered twice but under different namespaces, carbons here and receipts
		// below, so the two parsers do not collide.
		pm.addExtensionProvider("sent", "urn:xmpp:carbons:2",
				new Carbon.Provider());
		pm.addExtensionProvider("received", "urn:xmpp:carbons:2",
				new Carbon.Provider());
		// add delivery receipts
		pm.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());
		// The receipt request parser pairs with the DeliveryReceiptRequest extension that
		// sendMessage attaches to outgoing chats.
		pm.addExtensionProvider("request", "urn:xmpp:receipts",
				new DeliveryReceiptRequest.Provider());

		// add xmppping
		pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
		
		//add 聊天室成员
		pm.addIQProvider("query", "muc#member", new MucMberIqProvider());
		
		//add 群成员New
		pm.addIQProvider("query", "muc#info_v2", new MucMberIqProvider_v2());
		
		//add 申请加入房间
		pm.addIQProvider("query", "muc:role:apply_v2", new AddDataProvider());
		// Custom query namespaces. An IQ whose query uses one of them is parsed into the app's own
		// IQ class, and the message listener recognises it with instanceof. An IQ in a namespace
		// absent here matches none of those custom branches.
		pm.addIQProvider("query", "muc#history", new MucHistoryIqProvider());
	
		//获取新消息
		pm.addIQProvider("query", "muc#notify", new ChatRoomsProvider());
		//获取聊天室简要信息
		pm.addIQProvider("query", "muc#info", new ChatRoomInfoProvider());
		//获取推荐房间
		pm.addIQProvider("query", "muc#notice", new ChatRoomNoticeProvider());
		//申请加入房间消息
		pm.addIQProvider("query", "muc#invite", new ChatRoomInvititationProvider());
		
		// Needed for the Presence branch of the message listener, which casts the muc#user
		// extension to MUCUser and reads its item affiliation, role and jid.
		pm.addExtensionProvider("x","http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addIQProvider("query","http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query","http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addIQProvider("query","http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query","http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		// Parses the data forms that createRoom reads through getConfigurationForm.
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

		// set the identity name and type
		ServiceDiscoveryManager.setIdentityName(XMPP_IDENTITY_NAME);
		// Set statically because ServiceDiscoveryManager reads the identity when it is created for
		// a connection.
		ServiceDiscoveryManager.setIdentityType(XMPP_IDENTITY_TYPE);
	}

	/**
	 * Builds the configuration from XmppConstants and a new connection, but does no network I/O.
	 * The connection becomes live only in login().
	 */
	public SmackImpl(XmppClientService service) {
		mXMPPConfig = new ConnectionConfiguration(XmppConstants.HOST_IP,
				XmppConstants.Host_port, XmppConstants.HOST_NAME);
		// With automatic presence off, authenticating does not announce availability.
		// setStatusFromConfig sends the app's own available presence after login.
		mXMPPConfig.setSendPresence(false);// 自己的构造包
		mXMPPConfig.setDebuggerEnabled(false);
		// With SecurityMode.required, connect fails when the server does not offer TLS.
		mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		mXMPPConnection = new XMPPConnection(mXMPPConfig);
		mService = service;
		mContentResolver = service.getContentResolver();
	}

	@Override
	public boolean login(String account, String password) throws XmppException {
		LogUtils.e(account);
		try {
			// An already connected session is torn down first, so connect() starts a fresh stream.
			// Errors from that teardown are ignored because only the new connection matters.
			if (mXMPPConnection.isConnected()) {
				try {
					mXMPPConnection.disconnect();
				} catch (Exception e) {
					// ignore it!
				}
			}
			// 默认包回复时间和心跳包发送间隔 单位毫秒
			SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
			// -1 turns off Smack's own whitespace keep-alive. Liveness is checked instead by the
			// alarm-driven ping set up in registerPongListener.
			SmackConfiguration.setKeepAliveInterval(-1);
			// Smack 3.2.1 has no setDefaultPingInterval; its PingManager stand-in sends no pings of its own.
			
			registerRosterListener();
			// registerRosterListener ran just before this, so the roster listener is already
			// attached when the server pushes the roster after authentication.
			mXMPPConnection.connect();
			if (!mXMPPConnection.isConnected()) {
				// Covers a connect() that returns without throwing yet leaves the stream closed,
				// so callers still see a failure.
				throw new XmppException("SMACK connect failed without exception!");
			}
			mXMPPConnection.addPacketListener(new PacketListener() {
				
				@Override
				public void processPacket(Packet arg0) {
				}
			},null);
			// 连接监听
			mXMPPConnection.addConnectionListener(new ConnectionListener() {

				// Reconnection callbacks only log. Only the two close callbacks below report to
				// the service through postConnectionFailed.
				public void reconnectingIn(int seconds) {
					LogUtils.e("reconnectingIn");
				}

				public void reconnectionFailed(Exception e) {
					LogUtils.e("reconnectionFailed");
				}

				public void reconnectionSuccessful() {
					LogUtils.e("reconnectionSuccessful");
				}

				// Forwards the exception message, which may be null, as the failure reason.
				public void connectionClosedOnError(Exception e) {
					LogUtils.e("connectionClosedOnError"+e.toString());
					mService.postConnectionFailed(e.getMessage());
				}

				// 网络断开
				public void connectionClosed() {
					LogUtils.e("connectionClosed");
					mService.postConnectionFailed("connectionClosed");
				}
			});

			// Listeners are registered before login, so stanzas the server pushes right after
			// authentication, such as queued messages or IQ pushes, already reach the dispatcher.
			if (!mXMPPConnection.isAuthenticated()) {
				// 注册监听（ping、消息）
				registerAllListener();
				
				// The JSON text {"r":"android","v":"0"} is passed as the resource argument of
				// login, so the session's full JID ends in this JSON.
				JSONObject object = new JSONObject();
				object.put("r", "android");
				object.put("v", "0");
				mXMPPConnection.login(account, password,object.toString());
			}
			// 更新在线状态
			setStatusFromConfig();
		} catch (XMPPException e) {
			// XMPPException carries its cause as a wrapped throwable, so it is unwrapped
			// separately from the generic case below, which also covers the JSONException that can
			// come from building the resource.
			throw new XmppException(e.getLocalizedMessage(), e.getWrappedThrowable());
		} catch (Exception e) {
			throw new XmppException(e.getLocalizedMessage(), e.getCause());
		}
		// After the disconnect and reconnect above, this is true only if the login call succeeded.
		return mXMPPConnection.isAuthenticated();
	}

	/**
	 * Called once per login, before authentication. After logout() has cleared mService, calling
	 * it again disconnects instead of notifying the service.
	 */
	private void registerAllListener() {
			// 注册监听
			registerMessageListener();
			registerMyMessageListener();
			registerPongListener();
			sendOfflineMessages();
			if(mService==null){
				mXMPPConnection.disconnect();
			}else{
				mService.rosterChanged();
			}
	}

	/**
	 * Any previous sending listener is removed before the new one is created.
	 */
	private void registerMyMessageListener() {
		// do not register multiple packet listeners
		if (mPacketMyListener != null)
			mXMPPConnection.removePacketListener(mPacketMyListener);
		mPacketMyListener = new PacketListener() {

			// Logs every outgoing IQ and Message. Exceptions are printed, so a failure here does
			// not propagate into the send path.
			public void processPacket(Packet packet) {
				try {
					if(packet instanceof IQ) {
						LogUtils.v("~~~~~~自己发的消息~~~~~~   iq== "+packet.toXML());
					}
					if (packet instanceof Message) {
						Message msg = (Message) packet;
						LogUtils.v("   发出的消息=="+msg.toXML());
						
						String chatMessage = msg.getBody();
						String from = getJabberID(msg.getTo());
						
						String myJID = XmppConstants.user_name + "@" + XmppConstants.HOST_NAME;
						msg.getTo().split("@");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// A null filter means every outgoing packet reaches this listener.
		mXMPPConnection.addPacketSendingListener(mPacketMyListener,null);
	}

	// 注册监听器
	private void registerMessageListener() {
		// do not register multiple packet listeners
		if (mPacketListener != null)
			mXMPPConnection.removePacketListener(mPacketListener);
		// Single dispatcher for all incoming packets. The IQ branches run first, then the Presence
		// branch, then non-Message packets return. One outer catch ends handling of a packet on
		// any exception, such as malformed JSON or a missing key, while leaving the listener
		// registered for later packets.
		mPacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				LogUtils.v("新消息来了"+packet.toXML());
				try {
					// A new Gson per packet, used to read the JSON models that the server puts in
					// packet ids and to write acknowledgements.
					Gson gson = new Gson();

					if (packet instanceof IQ) {
						IQ iq = (IQ) packet;
						LogUtils.v("IQ消息-------"+iq.getPacketID()+"             "+iq.toXML());
						// The text of an error IQ is expected to be JSON with a "code" key. Code
						// "110" sends what=99 with the message under "data" to
						// NotifyReasonActivity. Non-JSON text throws and ends handling of this
						// packet.
						if(iq.getType() == IQ.Type.ERROR) {
							LogUtils.v("errorMessage-------"+iq.getError().getMessage());
						    if(!StringUtils.isEmpty(iq.getError().getMessage())){
						    	JSONObject object = new JSONObject(iq.getError().getMessage());
						    	String errorcode =object.getString("code");
						    	// 申请已经被其他管理员处理
						    	if(errorcode.equals("110")){
						    		LogUtils.e("~~~~~申请已经被其他管理员处理~~");
						    		if(NotifyReasonActivity.notifyReasonActivity!=null){
										android.os.Message message = new android.os.Message();
										message.what = 99;
										Bundle bundle = new Bundle();
										bundle.putString("data", "申请已经被其他管理员处理");
										message.setData(bundle);
										NotifyReasonActivity.notifyReasonActivity.handler.sendMessage(message);
									}
						    	}
						    }
						}
						
						// A ping from the server is answered by sendServerPing(to), which sends an
						// empty result IQ back to the sender.
						if (packet instanceof Ping) {
							LogUtils.v("ping消息回复-------"+iq.getPacketID()+"             "+iq.toXML());
							sendServerPing(iq.getFrom());
						}
						// History sync reply. getMsgData is a JSON array of strings, and each is
						// parsed by Xmlparser.PullParser, skipping nulls. come becomes 1 when
						// user_name ends with the sender id. The username is the text after the
						// first "/" of from: "room@host/alice" gives "alice".
						// addGroupChatMessageToDB drops messages already stored by room and seq.
						if(packet instanceof MucHistoryIQ) {
							LogUtils.v("聊天室历史同步消息-------"+iq.getPacketID()+"  "+iq.toXML());
							MucHistoryIQ mucHistoryIQ = (MucHistoryIQ)iq;
							JSONArray jsonArray = new JSONArray(mucHistoryIQ.getMsgData());
							for(int i = 0;i<jsonArray.length();i++){
								String data = jsonArray.getString(i);
								ChatMessageInfo messageInfo = Xmlparser.PullParser(data);
								if (messageInfo == null)
									continue;
								String messagebody = messageInfo.getBody();

								String from_id = messageInfo.getId().getSid();
								int come = 0;

								if(XmppConstants.user_name.endsWith(from_id))
									come = 1;
								// from_id goes through Integer.parseInt. A non-numeric id throws,
								// and the outer catch then skips the remaining entries of the
								// array.
								addGroupChatMessageToDB(Integer.parseInt(from_id),mService.getRoomIdFromJid(messageInfo.getTo()),come,messageInfo.getTo(),messagebody,
										messageInfo.getFrom().substring(messageInfo.getFrom().indexOf("/")+1,messageInfo.getFrom().length()),0,
										Long.parseLong(messageInfo.getId().getTs()), messageInfo.getId().getId(),""+messageInfo.getId().getSeq(), ""+messageInfo.getId().getSrole());
							}
						}
						// The notice list in XmppConstants.chatRoomNotices is rebuilt only when
						// the payload is non-empty: it is cleared and then refilled. Each entry
						// must have mt, pic, id, title, intro and senderIcon. A missing key stops
						// the loop and leaves a partial list, and NoticeActivity gets what=99 only
						// after a full pass.
						if(packet instanceof ChatRoomNoticeIQ){
							ChatRoomNoticeIQ chatRoomNoticeIQ = (ChatRoomNoticeIQ )packet;
							String ss=chatRoomNoticeIQ.getChatRoomNotices();
							LogUtils.v("聊天室公告消息-------"+ss);
                            if(!StringUtils.isEmpty(ss)){
							JSONArray jsonArray = new JSONArray(ss);
							XmppConstants.chatRoomNotices.clear();
							for(int i = 0;i<jsonArray.length();i++){
								ChatRoomNotice chatRoomNotice =new ChatRoomNotice();
							 chatRoomNotice.setMt(jsonArray.getJSONObject(i).getString("mt"));
							 chatRoomNotice.setPic(jsonArray.getJSONObject(i).getString("pic"));
							 chatRoomNotice.setId(jsonArray.getJSONObject(i).getString("id"));
							 chatRoomNotice.setTitle(jsonArray.getJSONObject(i).getString("title"));
							 chatRoomNotice.setIntro(jsonArray.getJSONObject(i).getString("intro"));
							 chatRoomNotice.setSenderIcon(jsonArray.getJSONObject(i).getString("senderIcon"));
							 XmppConstants.chatRoomNotices.add(chatRoomNotice);
							}
							if(NoticeActivity.noticeActivity!=null){
								android.os.Message message = new android.os.Message();
								message.what = 99;
								NoticeActivity.noticeActivity.handler.sendMessage(message);
							}
							}
						}
						if(packet instanceof MucGethistoryIQ) {
							LogUtils.v("聊天室历史拉取消息-------"+iq.getPacketID()+"             "+iq.toXML());
						}
						// An error reply returns from processPacket at once, with a 501 only
						// logged. On success, a room jid not yet in ChatRoomProvider is inserted
						// with blank details, and getRoomInfo requests muc#info, whose reply fills
						// icon, title and description.
						if (packet instanceof ChatRoomIQ) {
							 if(iq.getType() == IQ.Type.ERROR){
								 if(iq.getError().getCode() == 501){
									 LogUtils.e("~~~~~有未读消息的聊天室501错误~~");
				                   }
								 return;
							}else{
							ChatRoomIQ chatRoomIQ = (ChatRoomIQ) packet;
							LogUtils.v(chatRoomIQ.getChatRoom().getSeq());
							LogUtils.v(chatRoomIQ.getFrom());
							LogUtils.v(chatRoomIQ.getChatRoom().getSize());
							LogUtils.e("~~~~~有未读消息的聊天室成功~~");
							if(!isSaved(chatRoomIQ.getFrom())){
								addChatRoomToDB(chatRoomIQ.getFrom(), chatRoomIQ.getChatRoom().getSeq(), chatRoomIQ.getChatRoom().getSize());
								// 获取简要信息
								getRoomInfo(chatRoomIQ.getFrom());
								}
							}
						}
						// Writes the room's icon, title and description into the ChatRoomProvider
						// row whose jid equals the sender, then asks FansTeamActivity to refresh
						// with what=99.
						if(packet instanceof ChatRoomInfoIQ) {
								ChatRoomInfoIQ chatRoomInfoIQ = (ChatRoomInfoIQ)iq;
								LogUtils.e("~~~~~获取聊天室简要信息成功~~");
								LogUtils.v(chatRoomInfoIQ.getFrom());
								LogUtils.v(""+chatRoomInfoIQ.getChatRoom().getIcon());
								LogUtils.v(""+chatRoomInfoIQ.getChatRoom().getTitle());
								LogUtils.v(""+chatRoomInfoIQ.getChatRoom().getDes());
								updateChatRoomDB(chatRoomInfoIQ.getFrom(), chatRoomInfoIQ.getChatRoom().getIcon(), chatRoomInfoIQ.getChatRoom().getTitle(), chatRoomInfoIQ.getChatRoom().getDes());
								if(FansTeamActivity.fansTeamActivity!=null){
									android.os.Message message = new android.os.Message();
									message.what = 99;
									FansTeamActivity.fansTeamActivity.handler.sendMessage(message);
								}
							}
						//群聊成员列表
						if(packet instanceof MucIQ) {
							// Member list from the muc#member query. The user ids are gathered
							// into a JSON array and sent over HTTP to getMemberListByUids to fetch
							// profile details.
							MucIQ mucIQ =(MucIQ) iq;
							LogUtils.e("~~~~~获取聊天室成员OpenFire服务器信息成功~~");
							JSONArray jsonArray = new JSONArray();
							
							for(int i = 0;i<mucIQ.items.size();i++) {
								jsonArray.put(mucIQ.items.get(i).getUserId());
							}
							LogUtils.v(jsonArray.toString());
						// The uid array goes out as the "uids" parameter, and the response is read
						// with getSource right after connectPost, inside this listener call.
						MyReceiver r = new MyReceiver("http://live.example/myclientapi/dataService");
						r.setPublicParameter(mService);
						r.setPostMethod("getMemberListByUids");
						r.addPostParams("uids", jsonArray.toString());
						r.setPostParams();
						r.connectPost();
						JSONArray res = r.getSource();
						
						MucMber mucMber = null;
						List<MucMber> mutMbers = new ArrayList<MucMber>(); 
						for(int i = 0;i<mucIQ.items.size();i++) {
							// The response is expected as res[0].memberList keyed by uid. Members
							// absent from it are dropped. Each kept MucMber is the object from the
							// IQ, given six profile strings, and a missing field throws and aborts
							// the whole refresh.
							if(res.getJSONObject(0).getJSONObject("memberList").has(mucIQ.items.get(i).getUserId())) {
								mucMber = new MucMber();
								mucMber = mucIQ.items.get(i);
								mucMber.setUsername(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("username"));
								mucMber.setAvatar(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("avatar"));
								mucMber.setLevel(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("level"));
								mucMber.setLastTopicText(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("lastTopicText"));
								mucMber.setLevelPic(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("levelPic"));
								mucMber.setFollowed(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("followed"));
								mutMbers.add(mucMber);
								LogUtils.e("mucMber.getAvatar()="+mucMber.getAvatar());
							}
						}
						// Replaces the shared member list that the Presence branch below reads to
						// detect affiliation changes.
						XmppConstants.items.clear();
						XmppConstants.items.addAll(mutMbers);
						LogUtils.v("~~~~~群成员Live+服务器详细信息获取成功~~");
						if(MucMemberActivity.mucMemberActivity!=null){
							android.os.Message message = new android.os.Message();
							message.what = 99;
							MucMemberActivity.mucMemberActivity.handler.sendMessage(message);
                            
						}
						// MutilchatActivity is told to refresh only when at least one member
						// survived the lookup.
						if(MutilchatActivity.mutilchatActivity!=null && XmppConstants.items!=null && XmppConstants.items.size()>0){
							android.os.Message message = new android.os.Message();
							message.what = 99;
							MutilchatActivity.mutilchatActivity.handler.sendMessage(message);
						}
						}
						// Newer member and info reply. getData is JSON keyed by "1" to "5": "1" to
						// "3" carry icon, title and description, "4" the member list, and "5" a
						// join status. Members are enriched over HTTP like the MucIQ branch, and
						// GroupDetailActivity additionally gets what=100.
						if(packet instanceof MucIQ_v2) {
							MucIQ_v2 mucIQ =(MucIQ_v2)iq ;
							String room_id =  mucIQ.getFrom().split("@")[0];
							
							JSONObject object = new JSONObject(mucIQ.getData());
							if(object.has("4")){
								LogUtils.e("~~~~~新版获取聊天室成员OpenFire服务器信息成功~~");
								ArrayList<MucMber> items = new ArrayList<MucMber>();
								JSONArray jsonArray = object.getJSONArray("4");
								for(int i = 0;i<jsonArray.length();i++) {
									MucMber itemTemp = new MucMber();
									itemTemp.setUserId(jsonArray.getJSONObject(i).getString("uid"));
									String role=jsonArray.getJSONObject(i).getString("r");
									String a= jsonArray.getJSONObject(i).getString("a");
									// Affiliation codes: 10 owner, 20 admin, 30 member, 40
									// outcast, 50 none. For example a:"20" with r:"1" yields admin
									// and "paticipant". Any other code leaves the field unset.
									if(a.equals("10")){
										itemTemp.setAffiliation("owner");
									}
									else if(a.equals("20")){
										itemTemp.setAffiliation("admin");
									}
									else if(a.equals("30")){
										itemTemp.setAffiliation("member");
									}
									else if(a.equals("40")){
										itemTemp.setAffiliation("outcast");

									}else if(a.equals("50")){
										itemTemp.setAffiliation("none");

									}
									// Role codes: 0 moderator, 1 "paticipant", 2 visitor, 3 none,
									// with the strings stored exactly as written here.
									if(role.equals("0")){
										itemTemp.setRole("moderator");
									}
									else if(role.equals("1")){
										itemTemp.setRole("paticipant");
									}
									else if(role.equals("2")){
										itemTemp.setRole("visitor");
									}else if(role.equals("3")){
										itemTemp.setRole("none");
									}
									items.add(itemTemp);
								}
							JSONArray array = new JSONArray();
							for(int i = 0;i<items.size();i++) {
								array.put(items.get(i).getUserId());
							}
							LogUtils.v(array.toString());
							MyReceiver r = new MyReceiver("http://live.example/myclientapi/dataService");
							r.setPublicParameter(mService);
							r.setPostMethod("getMemberListByUids");
							r.addPostParams("uids", array.toString());
							r.setPostParams();
							r.connectPost();
							JSONArray res = r.getSource();
							
							MucMber mucMber = null;
							List<MucMber> mutMbers = new ArrayList<MucMber>(); 
							for(int i = 0;i<items.size();i++) {
								if(res.getJSONObject(0).getJSONObject("memberList").has(items.get(i).getUserId())) {
									mucMber = new MucMber();
									mucMber = items.get(i);
									mucMber.setUsername(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("username"));
									mucMber.setAvatar(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("avatar"));
									mucMber.setLevel(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("level"));
									mucMber.setLastTopicText(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("lastTopicText"));
									mucMber.setLevelPic(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("levelPic"));
									mucMber.setFollowed(res.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("followed"));
									mutMbers.add(mucMber);
									LogUtils.e("mucMber.getAvatar()="+mucMber.getAvatar());
								}
							}
							XmppConstants.items.clear();
							XmppConstants.items.addAll(mutMbers);
							LogUtils.v("~~~~~新版群成员Live+服务器详细信息获取成功~~");
							if(MucMemberActivity.mucMemberActivity!=null){
								android.os.Message message = new android.os.Message();
								message.what = 99;
								MucMemberActivity.mucMemberActivity.handler.sendMessage(message);
							}
							
							if(MutilchatActivity.mutilchatActivity!=null && XmppConstants.items!=null && XmppConstants.items.size()>0){
					
								MutilchatActivity.mutilchatActivity.handler.sendEmptyMessage(99);
							}
							if(GroupDetailActivity.groupDetailActivity!=null){
								android.os.Message message = new android.os.Message();
								message.what = 100;
								GroupDetailActivity.groupDetailActivity.handler.sendMessage(message);
							}
							}
						
						String roomIcon;
						String roomTitle;
						String roomDesc;
							
							// All three keys must be present. They update the
							// GroupChatRecordProvider row whose jid equals the room's local part,
							// which is the row addGroupChatRecordToDB creates before requesting
							// exactly {"t":["1","2","3"]}.
							if(object.has("1")&&object.has("2")&&object.has("3")){
								 roomIcon = object.getString("1");
								 roomTitle = object.getString("2");
						         roomDesc = object.getString("3");
							
						      ContentValues values = new ContentValues();
							values.put("head_url", roomIcon);
							values.put("name", roomTitle);
							values.put("desc", roomDesc);
							mContentResolver.update(GroupChatRecordProvider.CONTENT_URI, values, "jid =?",
										new String[] { room_id });
							}
							// The join status under "5" and the reason under "3" are read and
							// logged here.
							if(object.has("5")){
								LogUtils.e("获取推荐房间加入状态");
								String isJoin =object.getString("5");
								String reason = object.getString("3");
								LogUtils.e(reason);
							}
						}

						// Invitation traffic. The packet id is JSON read as GroupManagerACKmodel.
						// "invite" is stored as an incoming unread notification. "reply" is stored
						// as from_me 1 and read, with the pid fixed to "id". When na is "1",
						// applyGropACK acknowledges the packet to its sender.
						if(packet instanceof ChatRoomInvititationIQ) {
							String packtID = getJabberID(iq.getPacketID());
							String sendJID = getJabberID(iq.getTo());
							String fromJID = getJabberID(iq.getFrom());
							ChatRoomInvititationIQ chatRoomInvititationIQ = (ChatRoomInvititationIQ) packet;
							LogUtils.v("~~~~~群聊邀请消息~~"+chatRoomInvititationIQ.getData());
						
							JSONObject object = new JSONObject(chatRoomInvititationIQ.getData());
							String type = object.getString("type");
							
							if(type.equals("invite")){
							JSONObject jsonObject = object.getJSONObject("info");
							String inviter_name = jsonObject.getString("inviter_name");
							String rname = jsonObject.getString("rname");
							String id = jsonObject.getString("id");
							String ts = jsonObject.getString("ts");
							// Invite details come from info: inviter_name, rname, id and ts, where
							// ts must be numeric milliseconds. The role is always recorded as
							// "member".
							addNotifyMessageToDB(0, sendJID, fromJID, type, inviter_name, 0, Long.parseLong(ts), id,rname,"member");
							}
							else if (type.equals("reply")) {
								JSONObject jsonObject = object.getJSONObject("info");
								String inviter_name = jsonObject.getString("invitee_name");
								String rname = jsonObject.getString("rname");
								String ts = jsonObject.getString("ts");
								String id="id";
								String agree = jsonObject.getString("agree");
								// Only "0" counts as a refusal. Any other value of agree is stored
								// with the accepted wording.
								if(agree.equals("0")){
									agree="已拒绝";
								}
								else{
									agree="已同意";
								}
								addNotifyMessageToDB(1, sendJID, fromJID, agree, inviter_name, 1, Long.parseLong(ts), id,rname,"member");
							}
							
							// The packet id, lowercased by getJabberID, is parsed into the ack
							// model. na equal to "1" is the server's request for an
							// acknowledgement.
							GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
							gmACK = gson.fromJson(packtID.toString(), GroupManagerACKmodel.class);
							if(gmACK.getNa().equals("1")) {
								applyGropACK(gmACK, fromJID);
							}
					}
						// Join applications. Error 409 or 400 is logged and processing stops. A
						// SET is an application delivered to this user as a manager, and a RESULT
						// reports the outcome of an application. The payload must hold uid, name,
						// rname, reasons, role and applyId, and agree is optional.
						if (packet instanceof AdApplyData) {
							LogUtils.v("~~~~~申请房间成员消息~~");
							boolean isGroupManager = false;
							boolean isAgree = false;
							boolean isResult = false;
							
							String sendJID = getJabberID(iq.getTo());
							String fromJID  = getJabberID(iq.getFrom());
							String packtID = getJabberID(iq.getPacketID());
							// Notifications from this branch are dated with the local receive
							// time, not a server timestamp.
							long ts = System.currentTimeMillis();
							
							if(iq.getType() == IQ.Type.ERROR) {
								if(iq.getError().getCode() == 409){
									LogUtils.e("        ~~~~~409已经是房间成员~~");
								}
								else if(iq.getError().getCode() == 400) {
									LogUtils.e("        ~~~~~400申请请求错误~~");
								}
								return;
							}
							if(iq.getType() == IQ.Type.SET ){
								isGroupManager = true;
							}else if(iq.getType() == IQ.Type.RESULT) {
								isResult = true;
							}
							AdApplyData adApplyData = (AdApplyData) packet;
							 // 申请人信息
							JSONObject object = new JSONObject(adApplyData.getData());
							String applyJID = object.getString("uid");
							String applyJName = object.getString("name");
							String roomname = object.getString("rname");
							String reason = object.getString("reasons");
							String applyRole=object.getString("role");
							String Id=object.getString("applyId");
							// The else binds to the inner if, so a missing agree key leaves
							// isAgree false. When the key is present, only the exact string "true"
							// sets it.
							if (object.has("agree"))
								if (object.getString("agree").equals("true"))
									isAgree = true;
								else
									isAgree = false;
							
							LogUtils.v("isGroupManager ="+isGroupManager +"     isResult="+isResult);
							
							//管理员回复
							if(isResult) {
								GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
								gmACK = gson.fromJson(packtID.toString(), GroupManagerACKmodel.class);
								if(gmACK.getNa().equals("1")) {
									applyGropACK(gmACK, fromJID);
								}
								// When the applicant name in the payload equals this user's name,
								// the other-manager wording is chosen. Otherwise the plain manager
								// wording is used, in both the agree and the refuse cases.
								boolean isManagerNotice = false;
								if (XmppConstants.user_name.equals(applyJName))
									isManagerNotice = true;
								String  isJoin = "";
								if (isAgree)
								{
									if (isManagerNotice){
									// 同意
										isJoin = "其他管理员已同意"; 
									}
									else {
									// 同意
										isJoin = "管理员已同意";
									}
								}
								else {
									if (isManagerNotice)
									{
										// 拒绝
										isJoin = "其他管理员已拒绝";
									}
									else
									{
										// 拒绝
										isJoin = "管理员已拒绝";
									}
								}
								// Outcome notifications are stored as from_me 1 and already read,
								// and keyed by sender and room through addNotifyMessageToDB's
								// upsert.
								addNotifyMessageToDB(1, sendJID, fromJID, isJoin, applyJName, 1, ts, Id,roomname,applyRole);
							}
							//申请人申请
							if(isGroupManager) {
								GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
								gmACK = gson.fromJson(packtID.toString(), GroupManagerACKmodel.class);
								if(gmACK.getNa().equals("1")) {
									applyGropACK(gmACK, fromJID);
								}
								// For a new application, the room's local part becomes jid and the
								// applicant uid becomes send_jid, stored as incoming and unread.
								String str [] = getJabberID(iq.getFrom()).split("@");
								addNotifyMessageToDB(0, applyJID, str[0], reason, applyJName, 0, ts, Id,roomname,applyRole);
							}
						}
					}

					// Presences carrying a muc#user item are matched against XmppConstants.items
					// by the local part of the item jid. Exceptions here are printed, and
					// execution continues to the Message check.
					if (packet instanceof Presence) {
						Presence Presence1 = (Presence) packet;
						try {	
						LogUtils.v("登录类消息    packet value ===   "+packet.toXML());
						LogUtils.v("登录类消息    packet value ===   "+Presence1.getType());
						LogUtils.v("登录类消息    packet value ===   "+Presence1.getTo());
						LogUtils.v("登录类消息    packet value ===   "+Presence1.getFrom());
						LogUtils.v("登录类消息    packet value ===   "+Presence1.getExtension("x", "http://jabber.org/protocol/muc#user"));
					    MUCUser mucUser = (MUCUser) Presence1.getExtension("x", "http://jabber.org/protocol/muc#user");
					    if(mucUser!=null){
					    	LogUtils.v("登录类消息    packet value ===   "+mucUser.getItem().getAffiliation());
						LogUtils.v("登录类消息    packet value ===   "+mucUser.getItem().getRole());
						LogUtils.v("登录类消息    packet value ===   "+mucUser.getItem().getJid());
						
						String affilication_old = "";
					    String role_old = "";
						String to = Presence1.getTo();
					    // The presence is addressed to this account, so the local part of to is
					    // this user's own uid.
					    String myuid = to.split("@")[0];
						String userJID = mucUser.getItem().getJid();  //被操作人的jid
						String uid = userJID.split("@")[0];
						String affilication = mucUser.getItem().getAffiliation(); // 修改后关系
						String role = mucUser.getItem().getRole();
						String name="";
						int position=-1; 
						// The loop does not break, so with duplicate ids the last matching member
						// supplies the old affiliation, role, name and position.
						for(int i=0;i<XmppConstants.items.size();i++){
                            if(uid.equals(XmppConstants.items.get(i).getUserId())){
                            	affilication_old=XmppConstants.items.get(i).getAffiliation();
                            	role_old=XmppConstants.items.get(i).getRole();
                            	name=XmppConstants.items.get(i).getUsername();
                            	position=i;
                            }
						}
						// A user missing from the list leaves both old values empty and position
						// at -1. The guard skips every items.get(position) call below in that
						// case.
						if(!StringUtils.isEmpty(affilication_old)&&!StringUtils.isEmpty(role_old)){
						String tip = "";
						
						// When this user is the one removed, what=4 carries the tip and the list
						// is untouched. When someone else is removed, they are taken out of the
						// list only while MutilchatActivity is open, followed by what=1 with the
						// tip and what=99.
						if(affilication.equals("outcast")) {
							tip = name + "被踢出该群";
							if (myuid.equals(uid)) //被踢人是本人
							{
								if(MutilchatActivity.mutilchatActivity != null) {
									android.os.Message message = new android.os.Message();
									message.what = 4;
									Bundle bundle = new Bundle();
									bundle.putString("tip", tip);
									message.setData(bundle);
									MutilchatActivity.mutilchatActivity.handler.sendMessage(message);
								}
							} else {
								if(MutilchatActivity.mutilchatActivity != null) {
									XmppConstants.items.remove(position);
									android.os.Message message = new android.os.Message();
	                                message.what = 1;
	                                Bundle bundle = new Bundle();
	                                bundle.putString("tip", tip);
	                                message.setData(bundle);
	                                MutilchatActivity.mutilchatActivity.handler.sendMessage(message);
	                                MutilchatActivity.mutilchatActivity.handler.sendEmptyMessage(99);
								}
							}
						}
						// Only the admin-to-member and member-to-admin transitions update the
						// cached entry and post a tip. An outcast change matches neither check.
						if(affilication_old.equals("admin")) {
							if(affilication.equals("member")) {
								tip = name + "被降级为普通成员";
								
								XmppConstants.items.get(position).setAffiliation("member");
								XmppConstants.items.get(position).setRole(role);
								if (!StringUtils.isEmpty(tip) && MutilchatActivity.mutilchatActivity != null) {
								android.os.Message message = new android.os.Message();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("tip", tip);
								message.setData(bundle);
								MutilchatActivity.mutilchatActivity.handler.sendMessage(message);
								}
							}
						}else if (affilication_old.equals("member")) {
							if(affilication.equals("admin")) {
								tip = name + "被设为主持人";
								
								XmppConstants.items.get(position).setAffiliation("admin");
								XmppConstants.items.get(position).setRole(role);
								if (!StringUtils.isEmpty(tip) && MutilchatActivity.mutilchatActivity != null) {
								android.os.Message message = new android.os.Message();
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("tip", tip);
								message.setData(bundle);
								MutilchatActivity.mutilchatActivity.handler.sendMessage(message);
								}
							}
						}
					}else{
						LogUtils.e("群中无此人");
					}
					    }
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// IQ and Presence packets end here. Only Message stanzas go on to the chat
					// handling below.
					if (packet instanceof Message == false) {
						return;
					}

					Message msg = (Message) packet;
					LogUtils.e("    收到新Message=="+msg.toXML());
					LogUtils.e("    收到新Message=="+msg.getType().toString());
					String chatMessage = "";
					if (msg.getType() == Message.Type.error)
						chatMessage = "<Error> " + chatMessage;

					// carbons and delay delivery have a timestamp, determine it
					// for later use
					long ts;
					// The delay extension is looked up in both namespaces. Without either, the
					// receive time is used. ts is applied only to one-to-one chat rows, while
					// group rows use the current time.
					DelayInfo timestamp = (DelayInfo) msg.getExtension(
							"delay", "urn:xmpp:delay");
					if (timestamp == null) {
						timestamp = (DelayInfo) msg.getExtension("x",
								"jabber:x:delay");
					}
					if (timestamp != null)
						ts = timestamp.getStamp().getTime();
					else
						ts = System.currentTimeMillis();
					
					// Bare sender JID in lower case, for example "Bob@host/phone" gives
					// "bob@host".
					String fromJID = getJabberID(msg.getFrom());
					if(msg.getType().toString().equals("chat")) {
						LogUtils.v("私聊消息-----"+msg.getBody().toString());
						// The chat body is JSON that must contain senderName, content, mt and
						// senderIcon. contentType is optional, and voiceLength is read only for
						// voice.
						JSONObject object = new JSONObject(msg.getBody().toString());
						String senderName = object.getString("senderName");
						String content = object.getString("content");
						String mt = object.getString("mt");
						String contentType = "";
						if(object.has("contentType"))
							contentType = object.getString("contentType");
						String senderIcon = object.getString("senderIcon");
						String voice_length = "";
						if(contentType.equals("voice"))
							 voice_length = object.getString("voiceLength");
						
						// Stored as incoming (direction 0) with read "0" and the packet id as pid.
						addChatMessageToDB(0, fromJID, mt, contentType, content, senderIcon, voice_length,
								senderName, ts, "0", msg.getPacketID());
						String messageType = "";
						// List label: mt "nor" maps text, pic and voice to themselves, mt "sp"
						// gives "sp", and anything else stays empty. For example "nor" with "pic"
						// gives "pic".
						if(mt.equals("nor")) {
							if(contentType.equals("text"))
								messageType = "text";
							else if(contentType.equals("pic"))
								messageType = "pic";
							else if(contentType.equals("voice"))
								messageType = "voice";
						}else if(mt.equals("sp")) {
							messageType = "sp";
						}
						
						// 增加到ChatRecord
						addChatRecordToDB(System.currentTimeMillis(), fromJID, senderIcon, senderName,
								"0", content, messageType);
						// 回复ACK包 JID为发送着
						
						ChatAckModel chatackModel = new ChatAckModel();
						// The acknowledgement echoes the "sysid" from the incoming packet id,
						// which must be JSON with that key, wrapped as {mt:"ack", type:"receive",
						// id:"id", chatInfo:{id, type:"chat"}}.
						ChatAckMsgInfo ackMsgInfo = new ChatAckMsgInfo();
						ackMsgInfo.setId(new JSONObject(msg.getPacketID()).getString("sysid"));
						ackMsgInfo.setType("chat");
						
						chatackModel.setMt("ack");
						chatackModel.setType("receive");
						chatackModel.setId("id");
						chatackModel.setChatInfo(ackMsgInfo);
						// Every double quote becomes &quot; because the JSON is used as a packet
						// id and ends up inside the stanza's id attribute.
						String id = gson.toJson(chatackModel).replaceAll("\"","&quot;");
						sendAck(id, msg.getFrom());
						mService.newMessage(fromJID, senderName,senderIcon);
						// When the chat screen is not open with this sender, a "mark_notice"
						// broadcast with isMark true lets other screens show an unread marker.
						if (ChatActivity.mWithJabberID == null
								|| !ChatActivity.mWithJabberID.equals(fromJID)) {
							LogUtils.e("没有在跟该消息发送者聊天-----发送广播");
							Intent mIntent = new Intent("mark_notice");
							mIntent.putExtra("isMark", true);
							mService.sendBroadcast(mIntent);
						}
						
					}
					else if(msg.getType().toString().equals("groupchat")) {
						// 消息来自群聊
						LogUtils.v("群聊消息-----");
						// res[0] is the recipient's local part, this user's numeric uid. roomJid
						// splits "room@service/nick" into the bare room and the nickname, and the
						// nickname is lowercased when stored.
						String[] res = msg.getTo().split("@");
						String[] roomJid = msg.getFrom().split("/");

						// The packet id is JSON read as MutGroupReviceMsgModel. A sid equal to
						// this user's name marks the server's echo of a message this user sent,
						// stored as come 1 and read 1 and announced to MutilchatActivity (2) and
						// MutilChatBottom (3).
						MutGroupReviceMsgModel  mReviceMsgModel =gson.fromJson(msg.getPacketID().toString(), MutGroupReviceMsgModel.class);
						if (mReviceMsgModel.getSid().equals(XmppConstants.user_name)){
							LogUtils.v("群聊消息-----自己发送出去的群消息");
							addGroupChatMessageToDB(Integer.parseInt(res[0]),msg.getFrom().split("@")[0], 1, roomJid[0],
									msg.getBody(), roomJid[1].toLowerCase(), 1, System.currentTimeMillis(),
									mReviceMsgModel.getId(),mReviceMsgModel.getSeq(),mReviceMsgModel.getSrole());
							
							addGroupChatRecordToDB(System.currentTimeMillis(), msg.getFrom().split("@")[0], 
									"", "", "0", msg.getBody(), "sp", 1);
							if(MutilchatActivity.mutilchatActivity!=null) {
								MutilchatActivity.mutilchatActivity.handler.sendEmptyMessage(2);
							}
							if(MutilChatBottom.mutilChatBottom!=null) {
								MutilChatBottom.mutilChatBottom.handler.sendEmptyMessage(3);
							}
						}
						else {
							LogUtils.v("群聊消息-----别人发的群消息");
							// Messages from others keep the sender id from the packet id and are
							// stored unread. Both cases refresh the room's list row, with
							// messageType "sp" and empty head and name.
							addGroupChatMessageToDB(Integer.parseInt(mReviceMsgModel.getSid()),msg.getFrom().split("@")[0], 0, 
									fromJID, msg.getBody(), 
									roomJid[1].toLowerCase(), 0, System.currentTimeMillis(),mReviceMsgModel.getId(),
									mReviceMsgModel.getSeq(),mReviceMsgModel.getSrole());
							addGroupChatRecordToDB(System.currentTimeMillis(), msg.getFrom().split("@")[0], 
									"", "", "0", msg.getBody(), "sp", 0);
						}
					}
					else if(msg.getType().toString().equals("normal")) {
						// @ & 评论
						JSONObject object = new JSONObject(msg.getPacketID());
						if(object.getString("mt").equals("@")) {
							LogUtils.e("----收到@消息-----暂不处理");
							SharedPreferencesUtil.setMark_aboutme(mService, true);
							
							if(object.getString("na").equals("1")) {
								//需要回复ACK包
								GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
								gmACK = gson.fromJson(getJabberID(msg.getPacketID()).toString(), GroupManagerACKmodel.class);
								if(gmACK.getNa().equals("1")) {
									applyGropACK(gmACK, fromJID);
								}
							}
						} else if (object.getString("mt").equals("com")) {
							LogUtils.e("----收到评论消息-----暂不处理");
							SharedPreferencesUtil.setMark_comment(mService, true);
							if(object.getString("na").equals("1")) {
								//需要回复ACK包
								GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
								gmACK = gson.fromJson(getJabberID(msg.getPacketID()).toString(), GroupManagerACKmodel.class);
								if(gmACK.getNa().equals("1")) {
									applyGropACK(gmACK, fromJID);
								}
							}
						} else if (object.getString("mt").equals("prais")) {
							LogUtils.e("----收到点赞消息-----");
							//点赞
							SharedPreferencesUtil.setMark_praise(mService, true);
							if(object.getString("na").equals("1")) {
								//需要回复ACK包
								GroupManagerACKmodel gmACK = new GroupManagerACKmodel();
								gmACK = gson.fromJson(getJabberID(msg.getPacketID()).toString(), GroupManagerACKmodel.class);
								if(gmACK.getNa().equals("1")) {
									applyGropACK(gmACK, fromJID);
									 }
							}
						}
					}
				} catch (Exception e) {
					LogUtils.e("         新消息异常   ~~~~~~~~~~~~~~~~~~");
					e.printStackTrace();
				}
			}
		};
		// A null filter delivers every incoming packet to the dispatcher.
		mXMPPConnection.addPacketListener(mPacketListener, null); // 新消息
	}
	
	//给服务器回复ACK包
	private void sendAck(String id,String Jid) {
		Message message = new Message();
		message.setType(Message.Type.normal);
		message.setPacketID(id);
		message.setTo(Jid);
		mXMPPConnection.sendPacket(message);
	}
	
	//添加chatRoom到数据库
	private void addChatRoomToDB(String jid, String seq, String size) {
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("seq", seq);
		values.put("size", size);
		values.put("icon", "");
		values.put("title", "");
		values.put("desc", "");
		values.put("level", "0");

		mContentResolver.insert(ChatRoomProvider.CONTENT_URI, values);
	}
	
	//更新chatRoom表
	private void updateChatRoomDB(String jid,String icon,String title, String desc) {
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		values.put("title", title);
		values.put("desc", desc);
		LogUtils.e(desc);
		mContentResolver.update(ChatRoomProvider.CONTENT_URI, values, "jid =?", new String[]{jid});
	}
	
	// 我的聊天室里是否有该消息
	public boolean isSaved(String jid) {
		Cursor ChatRoomInfoCursor = mContentResolver.query(ChatRoomProvider.CONTENT_URI, null, null, null, null);
		ChatRoomInfoCursor.moveToFirst();
		while (!ChatRoomInfoCursor.isAfterLast()) {
			String rowJid = ChatRoomInfoCursor.getString(ChatRoomInfoCursor
					.getColumnIndex("jid"));

			if (jid.equals(rowJid)) {
				LogUtils.v("已保存有消息的聊天室");
				ChatRoomInfoCursor.close();
				return true;
			} else
				ChatRoomInfoCursor.moveToNext();
		}
		ChatRoomInfoCursor.close();
		return false;
	}

		/**
		 * One row per one-to-one message. from_me is 0 for received and 1 for sent, read is stored
		 * as the string "0" or "1", and pid keeps the packet id that changeMessageDeliveryStatus
		 * looks up.
		 */
		private void addChatMessageToDB(int direction, String JID,String MT, String contenttype, String content,String sender_icon, String voice_length, String sender_name,long ts,
										String read, String packetID) {
			ContentValues values = new ContentValues();
			values.put("from_me", direction);
			values.put("jid", JID);
			values.put("mt", MT);
			values.put("contentType", contenttype);
			values.put("content", content);
			values.put("senderIcon",sender_icon);
			values.put("voiceLength", voice_length);
			values.put("senderName", sender_name);
			values.put("date", ts);
			values.put("read" ,read);
			values.put("pid", packetID);

			mContentResolver.insert(ChatProvider.CONTENT_URI, values);
		}
	
		/**
		 * Keeps one conversation-list row per jid. A new jid is inserted with the given level. An
		 * existing row is updated with date, avatar, name and last message, and its level is left
		 * unchanged.
		 */
		private void addChatRecordToDB(long date, String jid, String head_url,String name, String level, 
				String message, String messageType) {
			ContentValues values = new ContentValues();
			values.put("date", date); // system
												// database
												// time
			values.put("jid", jid);
			values.put("head_url", head_url);
			values.put("name", name);
			values.put("message", message);
			values.put("messagetype", messageType);
			
			// isSavedChatRecord scans the whole table, so each call costs a full read of
			// ChatRecordProvider.
			if (!isSavedChatRecord(jid)) {
				// level,only update
				values.put("level", level);
				mContentResolver.insert(ChatRecordProvider.CONTENT_URI, values);
			}else {
				mContentResolver.update(ChatRecordProvider.CONTENT_URI, values, "jid=?",
								new String[] { jid });
			}
		}
	
		// 我的消息里是否有该消息
		public boolean isSavedChatRecord(String jid) {
			Cursor chatRecordCursor = mContentResolver.query(ChatRecordProvider.CONTENT_URI, null, null, null,
					null);
			chatRecordCursor.moveToFirst();
			while (!chatRecordCursor.isAfterLast()) {
				String rowJid = chatRecordCursor.getString(chatRecordCursor
						.getColumnIndex("jid"));
				
				if (jid.equals(rowJid)) {
					LogUtils.v("已保存有单聊记录");
					chatRecordCursor.close();
					return true;
				} else
					chatRecordCursor.moveToNext();
			}
			chatRecordCursor.close();
			return false;
		}
		
		// 我的群聊消息里是否有该消息
		public boolean isSavedGroupChatRecord(String jid) {
			Cursor chatRecordCursor = mContentResolver.query(GroupChatRecordProvider.CONTENT_URI, null, null, null,
					null);
			chatRecordCursor.moveToFirst();
			while (!chatRecordCursor.isAfterLast()) {
				String rowJid = chatRecordCursor.getString(chatRecordCursor
						.getColumnIndex("jid"));
				
				if (jid.equals(rowJid)) {
					LogUtils.v("已保存有群聊记录");
					chatRecordCursor.close();
					return true;
				} else
					chatRecordCursor.moveToNext();
			}
			chatRecordCursor.close();
			return false;
		}

		// 群聊最后一条消息
		private void addGroupChatRecordToDB(long date, String jid,String head_url,String name , String level,String message, String messageType, int read) {
			ContentValues values = new ContentValues();
			values.put("date", date); // system time
			values.put("jid", jid);
			values.put("message", message);
			values.put("messagetype", messageType);
			values.put("read" ,read);
			if (!isSavedGroupChatRecord(jid)) 
			{
				values.put("head_url", head_url);
				values.put("name", name);
				values.put("desc", "");
				values.put("level", level);
				mContentResolver.insert(GroupChatRecordProvider.CONTENT_URI, values);
				JSONObject object;
				try {
					object = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					jsonArray.put("1");
					jsonArray.put("2");
					jsonArray.put("3");
					object.put("t", jsonArray);
					LogUtils.e(object.toString());
					// jid here is the room's local part. getMucMeber_new appends "@1007." and the
					// service name to address the room.
					getMucMeber_new(jid, object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else
			{
				mContentResolver.update(GroupChatRecordProvider.CONTENT_URI, values, "jid=?",
								new String[] { jid });
			}
				
		}
	
	// 发送ACK给管理员
	private void applyGropACK(GroupManagerACKmodel gmACK,String sendJID) {
		Gson gson = new Gson();
		ChatAckModel chatackModel = new ChatAckModel();
		ChatAckMsgInfo ackMsgInfo = new ChatAckMsgInfo();
		ackMsgInfo.setType("iq");
		ackMsgInfo.setId(gmACK.getSysid());
		
		chatackModel.setMt("ack");
		chatackModel.setType("receive");
		chatackModel.setId(gmACK.getId());
		chatackModel.setChatInfo(ackMsgInfo);
		
		String id = gson.toJson(chatackModel).replaceAll("\"","&quot;");
		LogUtils.e("  ~~~~~~~~~~~~~~  id="+id);
		sendAck(id, sendJID);
	}
	
	/**
	 * Stores a group message unless one with the same room_jid and seq exists. message must be
	 * JSON with "mt", and mt "@" also needs "atid". at is 1 only when atid equals this user's
	 * name. JSON errors propagate to the listener's catch.
	 */
	private void addGroupChatMessageToDB(int from_id,String room_id, int come, String room_jid, String message, String username,
			int read,long ts, String packetID,String serviceSEQ,String srole) throws JSONException {
		
			if(isSavedMutilChatMessage(room_jid,serviceSEQ)) {
				LogUtils.e("已经保存了群聊消息"+serviceSEQ+"-----------"+room_jid);
			}
			else {
				JSONObject object = new JSONObject(message);
				
				ContentValues values = new ContentValues();
				values.put("come", come);
				values.put("from_id", from_id);
				values.put("room_jid", room_jid);
				values.put("room_id", room_id);
				values.put("username", username);
				values.put("message", message);
				if(object.getString("mt").equals("@")){
					if(object.getString("atid").equals(XmppConstants.user_name)){
						values.put("at", 1);
					}else{
						values.put("at", 0);
					}
				}else{
					values.put("at", 0);
				}
				values.put("read", read);
				values.put("date", ts);
				values.put("pid", packetID);
				values.put("seq", serviceSEQ);
				values.put("srole", srole);

				mContentResolver.insert(GroupChatProvider.CONTENT_URI, values);
			}
		}
		
		// 看群聊中是否接受到这条消息
		public boolean isSavedMutilChatMessage(String jid, String seq) {
			String selection = "room_jid=? and seq=?";
			String[] selectionArgs = new String[] { jid, seq };
			Cursor notifyCursor = mContentResolver.query(GroupChatProvider.CONTENT_URI, null, selection,
					selectionArgs, null);
			int count = notifyCursor.getCount();
			notifyCursor.close();
			if(count > 0) {
				return true;
			}
			else
				return false;
		}
	
	// 邀请通知信息
	private void addNotifyMessageToDB(int direction, String sendJID,String JID,
									  String message, String name, int read, long ts, String packetID,String roomname,String applyRole) {
		if(sendJID.contains("@"))
		sendJID = sendJID.split("@")[0];
		if(JID.contains("@"))
		JID = JID.split("@")[0];
		ContentValues values = new ContentValues();
		values.put("from_me", direction);
		values.put("send_jid", sendJID);
		values.put("jid", JID);
		values.put("name", name);
		values.put("message", message);
		values.put("read" ,read);
		values.put("date", ts);
		values.put("pid", packetID);
		values.put("role", applyRole);
		values.put("roomname" ,roomname);
		String selection = "send_jid=? and jid=?";
		String[] selectionArgs = new String[] { sendJID, JID };

		Cursor notifyCursor = mService.getContentResolver().query(NotifyProvider.CONTENT_URI, null, selection, selectionArgs, null);
		if (notifyCursor.getCount() > 0) {
			mContentResolver.update(NotifyProvider.CONTENT_URI , values, selection, selectionArgs);
		}
		else {
			mContentResolver.insert(NotifyProvider.CONTENT_URI , values);
		}
		notifyCursor.close();
	}

	/**
	 * Changes read only on rows this user sent (from_me = 1) whose pid matches, which is the
	 * packet id stored by sendMessage.
	 */
	public void changeMessageDeliveryStatus(String packetID, int new_status) {
		ContentValues cv = new ContentValues();
		cv.put("read", new_status);
		Uri rowuri = Uri.parse("content://com.veldetor.yyl.db.belvebex.provider.Chats/chats");
		mContentResolver.update(rowuri, cv,
				"pid = ? AND from_me = 1", new String[] { packetID });
	}

	/**
	 * Resets any outstanding ping, replaces the previous pong listener, creates both alarm
	 * PendingIntents, registers the two receivers and starts the repeating ping alarm. It runs on
	 * each login, and logout() undoes it.
	 */
	private void registerPongListener() {
		// reset ping expectation on new connection
		mPingID = null;

		if (mPongListener != null)
			mXMPPConnection.removePacketListener(mPongListener);

		mPongListener = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet == null)
					return;

				// Any IQ whose id equals the outstanding ping id counts as the pong. Clearing
				// mPingID lets the next alarm send a new ping, and cancelling the timeout alarm
				// prevents the forced logout.
				if (packet.getPacketID().equals(mPingID)) {
					mPingID = null;
					((AlarmManager) mService
							.getSystemService(Context.ALARM_SERVICE))
							.cancel(mPongTimeoutAlarmPendIntent);
				}
			}
		};

		// register the listener for all incoming packets
		mXMPPConnection.addPacketListener(mPongListener, new PacketTypeFilter(
				IQ.class));

		// Both PendingIntents use request code 0 but different actions, so Android treats them as
		// separate. FLAG_UPDATE_CURRENT reuses an existing one across logins.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(mService
				.getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent
				.getBroadcast(mService.getApplicationContext(), 0,
						mPongTimeoutAlarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		// register for pong timeout and ping (every 15 min.) events
		mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(
				PING_ALARM));
		// Registered on each call, so each login must be paired with a logout(), which unregisters
		// both receivers.
		mService.registerReceiver(mPongTimeoutAlarmReceiver,
				new IntentFilter(PONG_TIMEOUT_ALARM));

		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
				.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis()
						+AlarmManager.INTERVAL_FIFTEEN_MINUTES,
						AlarmManager.INTERVAL_FIFTEEN_MINUTES,
						mPingAlarmPendIntent);
	}

	public void sendOfflineMessages() {
	}

	public static void sendOfflineMessage(ContentResolver cr, String toJID, String message) {

	}

	/**
	 * Mirrors the roster into RosterProvider. Presence and update events upsert rows, deletions
	 * remove them, and additions are bulk-inserted. Each callback except entriesAdded notifies the
	 * service through rosterChanged, and entriesAdded does so only while its flag is set.
	 */
	private void registerRosterListener() {
		// flush roster on connecting.
		mRoster = mXMPPConnection.getRoster();

		mRosterListener = new RosterListener() {
			private boolean isFristRoter;
			public void presenceChanged(Presence presence) {
				 
				// The roster is keyed by bare JID, so the resource is stripped before the lookup.
				String jabberID = getJabberID(presence.getFrom());
				RosterEntry rosterEntry = mRoster.getEntry(jabberID);
				updateRosterEntryInDB(rosterEntry);
				mService.rosterChanged();
			}

			public void entriesUpdated(Collection<String> entries) {
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
					updateRosterEntryInDB(rosterEntry);
				}
				mService.rosterChanged();
			}

			public void entriesDeleted(Collection<String> entries) {
				for (String entry : entries) {
					deleteRosterEntryFromDB(entry);
				}
				mService.rosterChanged();
			}

			public void entriesAdded(Collection<String> entries) {
				ContentValues[] cvs = new ContentValues[entries.size()];
				int i = 0;
				for (String entry : entries) {
					RosterEntry rosterEntry = mRoster.getEntry(entry);
					cvs[i++] = getContentValuesForRosterEntry(rosterEntry);
				}
				mContentResolver.bulkInsert(RosterProvider.CONTENT_URI, cvs);
				if(isFristRoter){
					isFristRoter=false;
					mService.rosterChanged();
				}
			}
		};
		mRoster.addRosterListener(mRosterListener);
	}

	/**
	 * Returns the text before the first "/" in lower case, for example "Alice@Host/phone" gives
	 * "alice@host". A string without "/" is lowercased whole.
	 */
	private String getJabberID(String from) {
		String[] res = from.split("/");
		return res[0].toLowerCase();
	}

	/**
	 * Upsert: update by jid, and insert only when no row matched.
	 */
	private void updateRosterEntryInDB(final RosterEntry entry) {
		ContentValues values = getContentValuesForRosterEntry(entry);

		final int updated = mContentResolver.update(RosterProvider.CONTENT_URI, values,
				"jid = ?", new String[] { entry.getUser() });
		if (updated == 0){
			addRosterEntryToDB(entry);
		}
	}

	private void addRosterEntryToDB(final RosterEntry entry) {
		ContentValues values = getContentValuesForRosterEntry(entry);
		mContentResolver.insert(RosterProvider.CONTENT_URI, values);
	}

	private void deleteRosterEntryFromDB(final String jabberID) {
		mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?",
				new String[] { jabberID });
	}

	/**
	 * Builds a roster row: jid, display alias, status as the ordinal of StatusMode, status text,
	 * and the entry's first group.
	 */
	private ContentValues getContentValuesForRosterEntry(final RosterEntry entry) {
		ContentValues values = new ContentValues();

		values.put("jid", entry.getUser());
		values.put("alias", getName(entry));

		Presence presence = mRoster.getPresence(entry.getUser());

		values.put("status_mode", getStatusInt(presence));
		values.put("status_message", presence.getStatus());

		values.put("roster_group", getGroup(entry.getGroups()));

		return values;
	}

	/**
	 * Returns the name of the first group, or the empty string when the entry has none.
	 */
	private String getGroup(Collection<RosterGroup> groups) {
		String group = "";
		for (RosterGroup rosterGroup : groups) {
			group = rosterGroup.getName();
			break;
		}
		return group;
	}

	/**
	 * Fallback chain: the roster nickname, then the JID's local part, then the full JID. For
	 * example "bob@host" without a nickname gives "bob".
	 */
	private String getName(RosterEntry rosterEntry) {
		String name = rosterEntry.getName();

		if (name != null && name.length() > 0) {
			return name;
		}

		name = org.jivesoftware.smack.util.StringUtils.parseName(rosterEntry.getUser());

		if (name.length() > 0) {
			return name;
		}
		return rosterEntry.getUser();
	}

	/**
	 * An available presence with a mode maps by name onto StatusMode, so the enum needs constants
	 * named like Presence.Mode. An unavailable presence or a missing mode gives offline.
	 */
	private StatusMode getStatus(Presence presence) {
		if (presence.getType() == Presence.Type.available) {
			if (presence.getMode() != null) {
				return StatusMode.valueOf(presence.getMode().name());
			}
		}
		return StatusMode.offline;
	}

	private int getStatusInt(final Presence presence) {
		return getStatus(presence).ordinal();
	}

	/**
	 * Turns on message carbons, then sends the available presence with priority 1. Login sends no
	 * automatic presence, so this is what makes the account appear online.
	 */
	public void setStatusFromConfig() {
		boolean messageCarbons = true;

		if (messageCarbons == true)
			CarbonManager.getInstanceFor(mXMPPConnection).sendCarbonsEnabled(true);

		Presence presence = new Presence(Presence.Type.available);
		presence.setMode(Presence.Mode.available);
		presence.setStatus("ssss");
		presence.setPriority(1);
		mXMPPConnection.sendPacket(presence);

	}

	/**
	 * Makes sure a discovery manager exists for the connection, advertises disco#info, sets the
	 * minimum interval between answered pings to 10 seconds and enables automatic delivery
	 * receipts.
	 */
	private void initServiceDiscovery() {
		// register connection features
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
		if (sdm == null)
			sdm = new ServiceDiscoveryManager(mXMPPConnection);
		
		sdm.addFeature("http://jabber.org/protocol/disco#info");
		
		// reference PingManager, set ping flood protection to 10s
		PingManager.getInstanceFor(mXMPPConnection).setPingMinimumInterval(10 * 1000);
		// initialize receipts/acks handling
		DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
		dm.enableAutoReceipts();
	}

	/**
	 * True only when the connection object exists and is both connected and authenticated.
	 */
	@Override
	public boolean isAuthenticated() {
		if (mXMPPConnection != null) {
			LogUtils.d("mXMPPConnection.isConnected()=" + mXMPPConnection.isConnected());
			LogUtils.d("mXMPPConnection.isAuthenticated()=" + mXMPPConnection.isAuthenticated());
			if (mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated()) {
				return true;
			}
		}
		return false;
	}

	public void addRosterItem(String user, String alias, String group) throws XmppException {
		addRosterEntry(user, alias, group);
	}

	// 添加好友
	private void addRosterEntry(String user, String alias, String group) throws XmppException {
		mRoster = mXMPPConnection.getRoster();

		try {
			mRoster.createEntry(user, alias, new String[] { group });
		} catch (XMPPException e) {
			throw new XmppException(e.getLocalizedMessage());
		}
	}

	public void removeRosterItem(String user) throws XmppException {
		removeRosterEntry(user);
		mService.rosterChanged();
	}

	private void removeRosterEntry(String user) throws XmppException {
		mRoster = mXMPPConnection.getRoster();

		try {
			RosterEntry rosterEntry = mRoster.getEntry(user);

			if (rosterEntry != null) {
				mRoster.removeEntry(rosterEntry);
			}
		} catch (XMPPException e) {
			throw new XmppException(e.getLocalizedMessage());
		}
	}

	public void renameRosterItem(String user, String newName) throws XmppException {
		mRoster = mXMPPConnection.getRoster();

		RosterEntry rosterEntry = mRoster.getEntry(user);
		// Rejects an empty new name or a user missing from the roster before renaming.
		if (!(newName.length() > 0) || rosterEntry == null) {
			throw new XmppException("JabberID to rename is invalid!");
		}
		rosterEntry.setName(newName);
	}

	public void moveRosterItemToGroup(String user, String group) throws XmppException {
		tryToMoveRosterEntryToGroup(user, group);
	}

	/**
	 * The entry is removed from all its groups, then added to the target group unless groupName is
	 * empty, which leaves it ungrouped. getRosterGroup creates the target group when it is
	 * missing.
	 */
	private void tryToMoveRosterEntryToGroup(String userName, String groupName)
			throws XmppException {
		mRoster = mXMPPConnection.getRoster();

		RosterGroup rosterGroup = getRosterGroup(groupName);

		RosterEntry rosterEntry = mRoster.getEntry(userName);

		removeRosterEntryFromGroups(rosterEntry);

		if (groupName.length() != 0) {
			try {
				rosterGroup.addEntry(rosterEntry);
			} catch (XMPPException e) {
				throw new XmppException(e.getLocalizedMessage());
			}
		}
	}

	private void removeRosterEntryFromGroups(final RosterEntry rosterEntry) throws XmppException {
		Collection<RosterGroup> oldGroups = rosterEntry.getGroups();

		for (RosterGroup group : oldGroups) {
			tryToRemoveUserFromGroup(group, rosterEntry);
		}
	}

	private void tryToRemoveUserFromGroup(final RosterGroup group,
			final RosterEntry rosterEntry) throws XmppException {
		try {
			group.removeEntry(rosterEntry);
		} catch (XMPPException e) {
			throw new XmppException(e.getLocalizedMessage());
		}
	}

	/**
	 * A missing group is created only for a non-empty name. With an empty name, the lookup result
	 * is returned unchanged and the caller skips adding.
	 */
	private RosterGroup getRosterGroup(final String groupName) {
		RosterGroup rosterGroup = mRoster.getGroup(groupName);
		if (groupName.length() > 0 && rosterGroup == null) {
			rosterGroup = mRoster.createGroup(groupName);
		}
		return rosterGroup;
	}

	public void renameRosterGroup(String group, String newGroup) {
		mRoster = mXMPPConnection.getRoster();
		RosterGroup groupToRename = mRoster.getGroup(group);

		if (groupToRename != null) {
			groupToRename.setName(newGroup);
		}
	}

	/**
	 * Sends a subscribe presence asking the contact to share presence with this account.
	 */
	public void requestAuthorizationForRosterItem(String user) {
		Presence response = new Presence(Presence.Type.subscribe);
		response.setTo(user);
		mXMPPConnection.sendPacket(response);
	}

	public void addRosterGroup(String group) {
		mRoster = mXMPPConnection.getRoster();
		mRoster.createGroup(group);
	}

	/** Send an IM message */
	public void sendMessage(String toJID, String message) {
		Message newMessage = new Message();
		newMessage.setTo(toJID);
		newMessage.setPacketID(Packet.nextID());
		newMessage.setType(Message.Type.chat);
		newMessage.setBody(message);
		
		try {
			JSONObject object = new JSONObject(message);
			String voiceLength ="";
			if(object.getString("contentType").equals("voice"))
				voiceLength = object.getString("voiceLength");
		
			
			// Asks the recipient for a delivery receipt, parsed on return by the receipts
			// providers registered above.
			newMessage.addExtension(new DeliveryReceiptRequest());
			if (isAuthenticated()) {
			    int direction = 1;
			    addChatMessageToDB(direction, toJID, object.getString("mt"),object.getString("contentType"),
			    			object.getString("content"), object.getString("senderIcon"), voiceLength, 
			    			object.getString("senderName"), System.currentTimeMillis(), "1", newMessage.getPacketID());
			    mXMPPConnection.sendPacket(newMessage);
			    
			    //增加到ChatRecord
			  addChatRecordToDB(System.currentTimeMillis(), toJID, object.getString("head"),
								object.getString("name"), "0", 
								object.getString("content"), object.getString("messageType"));
				LogUtils.e("发送在线消息");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** Send an Group Message */
	public boolean sendGroupMessage(String roomJID, String myJID, String atJID, String content, boolean isAt) {
		
		Message message = new Message();
		message.setType(Message.Type.groupchat);
		message.setBody(content);
		message.setFrom(myJID);
		message.setTo(roomJID); // 房间JID
		
			try {
				if (isAuthenticated()) {
					// Sent through the MultiUserChat held in XmppConstants. Returns true only when
					// authenticated and no exception was thrown.
					XmppConstants.multiUserChat.sendMessage(message);
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** 
	 *  推送
	 **/
	public   boolean sendNoticeMessage(final String roomjid,final String data) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				// data is inserted unescaped inside <msgs>, so callers must pass XML-safe text.
				// The method returns false only when sendPacket throws.
				return "<query  xmlns=\"muc#notice\">"+"<msgs>"+data+"</msgs>"+"</query>";
			}
			
		};
		iq.setTo(roomjid);
		iq.setType(IQ.Type.SET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	/** 
	 *  获取推送
	 **/
	public   boolean getNoticeMessage(final String jabberid) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				// Requests the notice list. The muc#notice reply is parsed by
				// ChatRoomNoticeProvider and handled by the notice branch of the dispatcher.
				StringBuilder buf = new StringBuilder();
				buf.append("<query  xmlns=\"muc#notice\">");
				buf.append("</query>");
				return buf.toString();
			}
			
		};
		iq.setTo(jabberid);
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	public void sendServerPing(final String to) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				// An empty child element makes this a bare result IQ, which is the reply to a
				// server ping.
				StringBuilder buf = new StringBuilder();
				return buf.toString();
			}
			
		};
		iq.setTo(to);
		iq.setType(IQ.Type.RESULT);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// ping check if we got a pong.

	public void sendServerPing() {
		// Only one ping is in flight at a time, so calls made while one is outstanding do nothing.
		// The timeout alarm fires 33 seconds after sending unless the pong listener cancels it
		// first.
		if (mPingID == null) {
			Ping ping = new Ping();
			ping.setType(IQ.Type.GET);
			ping.setTo(XmppConstants.HOST_IP);
			mPingID = ping.getPacketID();
			mPingTimestamp = System.currentTimeMillis();

			mXMPPConnection.sendPacket(ping);

			// set timeout alarm
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
					.set(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + PACKET_TIMEOUT + 3000,
							mPongTimeoutAlarmPendIntent);
		}
	}

	/**
	 * Returns the roster nickname, or the JID itself when there is no entry or its name is empty.
	 */
	public String getNameForJID(String jid) {
		if (mRoster.getEntry(jid)==null){
			return jid;
		}else if(mRoster.getEntry(jid).getName() == null || mRoster.getEntry(jid).getName().length() <= 0) {
			return jid;
		}
		else {
			return mRoster.getEntry(jid).getName();
		}
	}

	private class PingAlarmReceiver extends BroadcastReceiver {
		/**
		 * Pings only on an authenticated connection, so repeating alarms on a dropped session only
		 * log.
		 */
		public void onReceive(Context ctx, Intent i) {
			if (mXMPPConnection.isAuthenticated()) {
				LogUtils.e("Ping: alarm received,-----------"+" sendServerPing");
				sendServerPing();
			} else {
				LogUtils.e("Ping: alarm received,------------- but not connected to server.");
			}
		}
	}

	/***
	 * Called by the the alarm-timeout when the ping timed out
	 */
	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		/**
		 * The pong deadline passed: the service is told why, then logout() tears the session down.
		 */
		public void onReceive(Context ctx, Intent i) {
			mService.postConnectionFailed("pong timeout");
			logout();
		}
	}

	/**
	 * Detaches the listeners, cancels both alarms and unregisters both receivers. If any step
	 * throws, it returns false and skips the disconnect and cleanup. The disconnect runs on a new
	 * thread so the caller, possibly a broadcast receiver, does not wait on the network.
	 */
	public boolean logout() {
		try {
			mXMPPConnection.getRoster().removeRosterListener(mRosterListener);
			mXMPPConnection.removePacketListener(mPacketListener);
			mXMPPConnection.removePacketListener(mPongListener);
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
					.cancel(mPingAlarmPendIntent);
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
					.cancel(mPongTimeoutAlarmPendIntent);
			mService.unregisterReceiver(mPingAlarmReceiver);
			mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
		} catch (Exception e) {
			return false;
		}
		if(mXMPPConnection.isConnected()) {
			new Thread() {
				@Override
				public void run() {
					mXMPPConnection.disconnect();
				}
			}.start();
		}
		// Marks every roster row offline, then drops the service reference. After that,
		// registerAllListener on this instance disconnects instead of notifying.
		setStatusOffline();
		mService = null;
		return true;
	}

	/**
	 * A null selection updates every row of RosterProvider.
	 */
	private void setStatusOffline() {
		ContentValues values = new ContentValues();
		values.put("status_mode", StatusMode.offline.ordinal());
		mContentResolver.update(RosterProvider.CONTENT_URI, values, null, null);

	}

	/**
	 * Creates roomName@conference.<service> with roomName as nickname, answers each non-hidden
	 * form field with its default, then overrides owner, persistence, openness, invites, logging
	 * and nickname options. Returns null on XMPPException.
	 */
	public MultiUserChat createRoom(String roomName, String roomId, String roomInfo) {
		MultiUserChat muc = null;

		try {
			muc = new MultiUserChat(mXMPPConnection, roomName + "@conference."
					+ mXMPPConnection.getServiceName());

			// Create the room
			muc.create(roomName);

			// Get the the room's configuration form
			Form form = muc.getConfigurationForm();
			// Create a new form to submit based on the original form
			Form submitForm = form.createAnswerForm();
			// Add default answers to the form to submit
			for (Iterator fields = form.getFields(); fields.hasNext();) {
				FormField field = (FormField) fields.next();
				if (!"hidden".equals(field.getType())
						&& field.getVariable() != null) {
					// Sets the default value as the answer
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}
			// Sets the new owner of the room
			List owners = new ArrayList();
			owners.add(mXMPPConnection.getUser());
			// Each variable set here must exist in the server's form, because Form.setAnswer
			// throws IllegalArgumentException for an unknown field.
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			// Set rooms as Persistent
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			// Make room public
			submitForm.setAnswer("muc#roomconfig_membersonly", false);
			// Allow occupants to invite others
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);
			// Turn on logging
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);
			// Reserve nickname
			submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
			// Change nickname
			submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
			// Register user for rooms
			submitForm.setAnswer("x-muc#roomconfig_registration", false);

			// Send the completed form (with default values) to the server to
			// configure the room
			muc.sendConfigurationForm(submitForm);

		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		return muc;
	}

	/**
	 * Sends the muc#joined request and returns a new empty list at once. Any rooms arrive later
	 * through the packet listener.
	 */
	public List<FriendRooms> getConferenceRoom() throws XMPPException {
		List<FriendRooms> serviceRooms = new ArrayList<FriendRooms>();
		getConferenceRoom_new();
		return serviceRooms;
	}
	
	/**
	 * 主动查看有未读消息的聊天室
	 * */
	public boolean getUnreadMessages() {
		 LogUtils.v("触发服务器推送未读消息通知;");
		 IQ iq = new IQ() {
				
				@Override
				public String getChildElementXML() {
					StringBuilder buf = new StringBuilder();
					buf.append("<query  xmlns=\"muc#notify\">");
					buf.append("</query>");
					return buf.toString();
				}
				
			};
		iq.setTo(XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	/**
	 * Requests a room's summary in the muc#info namespace, registered with ChatRoomInfoProvider,
	 * and the ChatRoomInfoIQ branch stores the result.
	 */
	public void getRoomInfo(String to) {
		    LogUtils.v("获取聊天室简要信息");
		   IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					StringBuilder buf = new StringBuilder();
					buf.append("<query  xmlns=\"muc#info\">");
					buf.append("</query>");
					return buf.toString();
				}
			};
			iq.setTo(to);
			iq.setType(IQ.Type.GET);
			if (mXMPPConnection != null) {
				try {
					mXMPPConnection.sendPacket(iq);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 获取加入聊天室
	 * */ 
	public boolean getConferenceRoom_new() {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query  xmlns=\"muc#joined\">");
				buf.append("</query>");
				return buf.toString();
			}
		};
		iq.setTo(XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	
	}
	
	/**
	 * Joins roomsName@1007.<service> with user as nickname and returns null when the join throws
	 * XMPPException.
	 */
	public MultiUserChat joinMultiUserChat(String user, String password,String roomsName) {
		MultiUserChat chat = null;
		try {
			chat = new MultiUserChat(mXMPPConnection, roomsName
					+ "@1007."
					+ mXMPPConnection.getServiceName());
			LogUtils.e(" muc="+chat);
			LogUtils.e(" muc="+chat.isJoined());
			chat.join(user);
		} catch (XMPPException e) {
			e.printStackTrace();
			LogUtils.e(" joinMultiUserChat   异常    "+e);
			return null;
		}
		return chat;
	}
	/**
	 * Clears the shared member map, then asks the room in XmppConstants.roomJID for its members
	 * with affiliation "member". The muc#member reply reaches the MucIQ branch.
	 */
	public void getMucMeber() {
		XmppConstants.allMemberHashMap.clear();
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns=\"muc#member\">");
				buf.append("<item affiliation=");
				buf.append("\"member\"");
				buf.append("/>");
				buf.append("</query>");
				return buf.toString();
			}
			
		};
		iq.setTo(XmppConstants.roomJID+"@1007."+mXMPPConnection.getServiceName());
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				LogUtils.e("获取聊天室成员");
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * json is inserted unescaped as the query text. Callers in this class pass a key list such as
	 * {"t":["1","2","3"]}, and the reply reaches the MucIQ_v2 branch.
	 */
	public void getMucMeber_new(final String roomjid,final String json) {
		
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"muc#info_v2\">"+json+"</query>";
			}
			
		};
		iq.setTo(roomjid+"@1007."+mXMPPConnection.getServiceName());
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				LogUtils.e("获取聊天室成员");
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Leaves the room in XmppConstants.roomJID with a muc#quit SET. Returns false only if sending
	 * throws.
	 */
	public boolean getOutChatRoom() {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				
				buf.append("<query xmlns=\"muc#quit\">");
				buf.append("</query>");
				return buf.toString();
			}
			
		};
		iq.setTo(XmppConstants.roomJID+"@1007."+mXMPPConnection.getServiceName());
		iq.setType(IQ.Type.SET);
		if (mXMPPConnection != null) {
			try {
				LogUtils.e("退出群");
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	/**
	 * Sends an application to join a room. The JSON is XML-escaped, the IQ gets its packet id from
	 * Utils.getUnid, and managers receive it as the AdApplyData SET handled by the dispatcher.
	 */
	public void applyJoinSubmitForm(String roomJID,String sendJID, String applyReason
			, String userName, String role){
		JSONObject object = new JSONObject();
		try {
			object.put("name", userName);
			object.put("uid", sendJID);
			object.put("reasons", applyReason);
			object.put("role", role);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.e("            申请加入房间  "+object.toString());
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				return "<query  xmlns=\"muc:role:apply_v2\">"+org.jivesoftware.smack.util.StringUtils.escapeForXML(object.toString())+"</query>";
			}
			
		};
		iq.setTo(roomJID+"@1007."+mXMPPConnection.getServiceName());
		iq.setType(IQ.Type.SET);
		iq.setPacketID(Utils.getUnid());
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A manager's decision on an application. The JSON is inserted unescaped, and the room is
	 * addressed under HOST_NAME rather than the connection's service name.
	 */
	public  boolean managerSubmitForm(String roomID,final String uid,String isAgree,String applyId ){
		JSONObject object = new JSONObject();
		try {
			object.put("applyId", applyId);
			object.put("uid", uid);
			object.put("agree", isAgree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				return "<query  xmlns=\"muc:role:apply_v2\">"+object.toString()+"</query>";
			}
			
		};
		iq.setTo(roomID+"@1007."+XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.SET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	/**
	 * Answers an invitation with a RESULT IQ carrying the XML-escaped id, agree and invitee_name.
	 */
	public  boolean managerInvitationSubmitForm(String roomID,final String uid,String isAgree,String applyId,String name){
		JSONObject object = new JSONObject();
		try {
			object.put("id", applyId);
			object.put("agree", isAgree);
			object.put("invitee_name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query  xmlns=\"muc#invite\">"+org.jivesoftware.smack.util.StringUtils.escapeForXML(object.toString())+"</query>";
			}
			
		};
		iq.setTo(roomID+"@1007."+XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.RESULT);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	/**
	 * Sends the known room positions as Gson JSON with quotes replaced by &quot;, with action
	 * "sync". Replies in muc#history are stored by the MucHistoryIQ branch.
	 */
	public  boolean updateMutHistory(final ArrayList<UpdateMutHistoryModel > uModelList){
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				Gson gson = new Gson();
				String data = gson.toJson(uModelList).replaceAll("\"","&quot;");
				
				return "<query  xmlns=\"muc#history\"  action=\"sync\">"+"<groups>"+data+"</groups>"+"</query>";
			}
			
		};
		iq.setTo(XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	
	}
	/**
	 * 设置某人为其他角色
	 * */ 
	public  boolean setGroupRole(String userJID,String roomJID, String managerJID) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				return null;
			}
			
		};
		return true;
	}
	// 拉取历史数据
	public boolean getMucHistory(final String roomId, final String seq, final String size) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				String s = "<query  xmlns=\"muc#history\"  action=\"pullold\" seq=\""+seq+"\" size=\""+size+"\" id=\""+roomId+"\">";
				
				
				return s+"</query>";
			}
			
		};
		iq.setTo(XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.GET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 设置某人为其他角色
	 * */ 
	public  boolean changeUserToManager(String roomJID,final String userJID,final String role) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				String s = "<item userId=\""+userJID+"\""+" affiliation=\""+role+"\""+"/>";
				return "<query  xmlns=\"muc#admin\">"+s+"</query>";
			}
			
		};
	
		iq.setTo(roomJID+"@1007."+XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.SET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
				
			}
		}
		return true;
	}
	// 通过id邀请好友
	public  boolean invitation(String roomJID,String inviter_name,String invitee_id) {
		JSONObject object = new JSONObject();
		try {
			object.put("inviter_name", inviter_name);
			object.put("invitee_id", invitee_id);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				return "<query  xmlns=\"muc#invite\">"+org.jivesoftware.smack.util.StringUtils.escapeForXML(object.toString())+"</query>";
			}
			
		};
	
		iq.setTo(roomJID+"@1007."+XmppConstants.HOST_NAME);
		iq.setType(IQ.Type.SET);
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	/**
	 * Sends a bare muc:role:apply GET, with from set explicitly to count@HOST_NAME/android.
	 */
	public void applyJoinGroup(String roomJID,String count) {
		IQ iq = new IQ() {
			
			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query  xmlns=\"muc:role:apply\"/>");
				return buf.toString();
			}
			
		};
		iq.setTo(roomJID+"@1007."+XmppConstants.HOST_NAME);
		
		iq.setType(IQ.Type.GET);
		iq.setFrom(count+"@"+XmppConstants.HOST_NAME+"/android");
		if (mXMPPConnection != null) {
			try {
				mXMPPConnection.sendPacket(iq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
