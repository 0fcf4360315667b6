/*
 * Reads the current element's text as one string, logs it and returns it unparsed in a new
 * MucIQ_v2, leaving the parser on the element's end tag.
 */
package com.veldetor.yyl.xmpp.provider;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucMberIqProvider_v2 implements IQProvider {
   
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        
        MucIQ_v2 mucIQ_v2 = new MucIQ_v2();
        
        
        String data=parser.nextText();
		LogUtils.v(data);
		mucIQ_v2.setData(data);
        
        return mucIQ_v2;
       
      
    }
}
