/*
 * Parses a history sync reply into a new MucHistoryIQ. Seq, size and id come from the attributes
 * of the query element the parser starts on, and the text of msgs becomes the message data. Events
 * are read until the closing query tag.
 */
package com.veldetor.yyl.xmpp.provider;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucHistoryIqProvider implements IQProvider {

  
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        
        MucHistoryIQ mIq = new MucHistoryIQ();
        
        boolean done = false;
        // Attributes are read here, before next moves the parser off the starting element; if that
        // element is not query, they stay unset.
        String nodeName = parser.getName();
            
        // attributes of the query element
        if("query".equals(nodeName))
        {

            Log.e("同步消息","parser.getAttributeValue seq="+ parser.getAttributeValue("", "seq"));
            if(parser.getAttributeValue("", "seq")!=null){
                mIq.setSeq(parser.getAttributeValue("", "seq"));
            }
            if(parser.getAttributeValue("", "size")!=null){
                mIq.setSize(parser.getAttributeValue("", "size"));
            }
            if(parser.getAttributeValue("", "id")!=null){
                mIq.setId(parser.getAttributeValue("", "id"));
            }
           
        }

        while (!done) {
            int eventType = parser.next();
           
            nodeName = parser.getName();
           
            switch(eventType){
            case XmlPullParser.START_TAG:
                
                   if("msgs".equals(nodeName))
                   {
                	   // nextText moves to the msgs end tag, so the following continue resumes
                	   // after it; a later msgs overwrites earlier data.
                	   String data=parser.nextText();
                       LogUtils.e("同步消息----msg data-------------------------------"+data);
                       if(data != null){
                    	   mIq.setMsgData(data);
                       }
                   }
                   continue;
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("query")){
                    done = true;
                }
            default: continue;
            
            }
        }
        
        return mIq;
       
      
    }
}
