/*
 * Takes the text of the current element as one string, logs it and returns it in a new
 * ChatRoomInvititationIQ.
 */
package com.veldetor.yyl.xmpp.provider;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatRoomInvititationProvider implements IQProvider {

	/**
	 * Replaced on every parse, so each call returns its own object.
	 */
	ChatRoomInvititationIQ chatRoomInvititationIQ;
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		String data=parser.nextText();
		LogUtils.v(data);
		chatRoomInvititationIQ = new ChatRoomInvititationIQ();
		chatRoomInvititationIQ.setData(data);
		return chatRoomInvititationIQ;
	}

}
