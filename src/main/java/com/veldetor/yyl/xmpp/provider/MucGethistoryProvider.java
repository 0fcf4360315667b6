package com.veldetor.yyl.xmpp.provider;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucGethistoryProvider implements IQProvider {
    /**
     * The IQ is a field, replaced by a new object at the start of every call, so omitted seq,
     * size, id and msgs stay unset.
     */
    MucGethistoryIQ mGethistoryIQ = new MucGethistoryIQ();

    boolean done = false;
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // the provider instance is reused, so every parse starts over
        done = false;
        mGethistoryIQ = new MucGethistoryIQ();

        // attributes of the query element
        String nodeName = parser.getName();
        // Read before the loop, so the caller must hand over the parser positioned on the query
        // start tag.
        if ("query".equals(nodeName)) {

            Log.e("历史消息","parser.getAttributeValue seq"+ parser.getAttributeValue("", "seq"));
            if (parser.getAttributeValue("", "seq") != null) {
                mGethistoryIQ.setSeq(parser.getAttributeValue("", "seq"));
            }
            if (parser.getAttributeValue("", "size") != null) {
                mGethistoryIQ.setSize(parser.getAttributeValue("", "size"));
            }
            if (parser.getAttributeValue("", "id") != null) {
                mGethistoryIQ.setId(parser.getAttributeValue("", "id"));
            }

        }

        while (!done) {
            int eventType = parser.next();

            nodeName = parser.getName();

            switch (eventType) {
            case XmlPullParser.START_TAG:
                if ("msgs".equals(nodeName))
                {
                    // nextText moves to the msgs end tag; a later msgs element replaces an earlier
                    // one.
                    String data = parser.nextText();
                    if (data != null) {
                        mGethistoryIQ.setMsgs(data);
                    }
                }
                continue;
            // Falls through to default; continue re-checks done, which ends the loop after the
            // query end tag.
            case XmlPullParser.END_TAG:
                if (parser.getName().equals("query")) {
                    done = true;
                }
            default:
                continue;

            }
        }
        return mGethistoryIQ;
    }
}
