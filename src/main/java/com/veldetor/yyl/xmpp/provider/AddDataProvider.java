/*
 * Reads the text of the current element as one string, logs it and wraps it in a new AdApplyData,
 * leaving the parser on that element's end tag.
 */
package com.veldetor.yyl.xmpp.provider;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AddDataProvider implements IQProvider {
		/**
		 * Creates a new IQ provider.
		 */
		public AddDataProvider(){
		super();
		}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AdApplyData adApplyData=new AdApplyData();
		String data=parser.nextText();
		LogUtils.v(data);
		adApplyData.setData(data);		
		return adApplyData;
	}
}
