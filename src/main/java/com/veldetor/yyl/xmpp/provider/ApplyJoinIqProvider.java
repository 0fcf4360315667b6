/*
 * Reads the field elements of an incoming query into a new ApplyIQ, one ApplyModel for each field
 * that carries a type attribute, with its type, var and value taken from attributes. Parsing pulls
 * events until the closing query tag and leaves the parser on it.
 */
package com.veldetor.yyl.xmpp.provider;

import android.util.Log;

import com.veldetor.yyl.model.ApplyModel;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ApplyJoinIqProvider implements IQProvider {
   
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        
        ApplyIQ aIq = new ApplyIQ();
        
        boolean done = false;
        ApplyModel aModel;
        // Each pass advances one event; only field start tags and the query end tag matter, and
        // other events just loop on.
        while (!done) {
            int eventType = parser.next();
           
            String nodeName  = parser.getName();
            
            switch(eventType){
            case XmlPullParser.START_TAG:
                
                  // field 
                   if("field".equals(nodeName))
                   {
                       // A field without a type attribute is skipped entirely, even if it has a
                       // var or value; the var and value stored on the model may be null.
                       if(parser.getAttributeValue("", "type")!=null){
                           aModel= new ApplyModel();
                           
                           Log.e("sssss", "                               ===="+parser.getAttributeValue("", "type"));
                           aModel.setFtype(parser.getAttributeValue("", "type"));
                           
                           aModel.setVar(parser.getAttributeValue("", "var"));
                           
                           aModel.setValue(parser.getAttributeValue("", "value"));
                         
                           aIq.getItems().add(aModel);
                       }
                       if(parser.getAttributeValue("", "var")!=null){
                       }
                       if(parser.getAttributeValue("", "value")!=null){
                           
                          Log.e("sssss", "                   value            ===="+parser.getAttributeValue("", "value"));
                       }
                   }
                   
                   break;
            // After done is set, control falls through to continue, and the loop then exits.
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("query")){
                    done = true;
                }
            default: continue;
            
            }
        }
        
        return aIq;
       
      
    }
}
