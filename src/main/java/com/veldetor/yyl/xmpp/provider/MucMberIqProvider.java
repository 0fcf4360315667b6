/*
 * Builds a MucIQ from a member list reply. Each item element under the query becomes one MucMber,
 * with affiliation, userId and role copied from whichever attributes are present. Events are read
 * until the closing query tag, and the collected list is set on the IQ at the end.
 */
package com.veldetor.yyl.xmpp.provider;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.model.MucMber;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucMberIqProvider implements IQProvider {
   
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        
        MucIQ mucIQ = new MucIQ();
        
        // Filled during the loop and attached only once parsing finishes; a reply with no items
        // gives an empty list, not null.
        ArrayList<MucMber> items = new ArrayList<MucMber>();
        
        boolean done = false;
        MucMber mucMber;
        while (!done) {
            int eventType = parser.next();
           
            String nodeName  = parser.getName();
            
            switch(eventType){
            case XmlPullParser.START_TAG:
                
                   if("item".equals(nodeName))
                   {
                           // A new member is created for each item, so absent attributes stay at
                           // MucMber defaults instead of carrying over from the previous item.
                           mucMber= new MucMber();
                           if(parser.getAttributeValue("", "affiliation") != null){
                               mucMber.setAffiliation(parser.getAttributeValue("", "affiliation"));
                           }
                           if(parser.getAttributeValue("", "userId") != null){
                               mucMber.setUserId(parser.getAttributeValue("", "userId"));
                               LogUtils.e(parser.getAttributeValue("", "userId"));
                           }
                           if(parser.getAttributeValue("", "role") != null){
                               mucMber.setRole(parser.getAttributeValue("", "role"));
                           }
                          items.add(mucMber);
                          LogUtils.v(mucMber.getAffiliation()+"------------"+mucMber.getUserId()+"---------"+mucMber.getRole());
                   }
                   
                   break;
            // Falls through to continue after setting done, which ends the loop.
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("query")){
                    done = true;
                }
            default: continue;
            
            }
        }
        
        mucIQ.setItems(items);
        
        return mucIQ;
       
      
    }
}
