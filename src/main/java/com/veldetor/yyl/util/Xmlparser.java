/*
 * Turns an XMPP message stanza, given as an XML string, into a ChatMessageInfo. PullParser steps
 * through pull-parser events until it meets a "message" start tag. It hands the parser to Smack's
 * PacketParserUtils to build a Message, then reads the packet ID and the body as JSON. Results are
 * written into a static field that is replaced at the start of each call, and any exception makes
 * the method return null.
 */
package com.veldetor.yyl.util;

import android.util.Xml;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.model.ChatMessageInfo;
import com.veldetor.yyl.model.ChatMessageInfoId;

import java.io.IOException;
import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Xmlparser {

    /**
     * Holds the most recent result; PullParser replaces it with a fresh object before filling it
     * in.
     */
    static ChatMessageInfo chatMessageInfo = new ChatMessageInfo();

    /** 解析 xml 中的消息；不能完整解析时返回 null */
    public static ChatMessageInfo PullParser(String xml) {
        chatMessageInfo = new ChatMessageInfo();
        try {
            boolean done = false;
            //使用Pull解析器
            XmlPullParser parser = Xml.newPullParser();
            //设置xml解析器的资源(可以从url或输入流等中获取)
            parser.setInput(new StringReader(xml));
            parser.getName();

            while (!done) {
                int eventType = parser.next();
                String nodeName = parser.getName();
                LogUtils.e("eventType="+eventType);
                LogUtils.e("nodeName="+nodeName);
                switch (eventType) {
                    //由于xml文档不是真正的对象基本不会使用到start_document
                    //解析到文档开始
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    //解析到文档结束
                    case XmlPullParser.END_DOCUMENT:
                        // If the document ends without a message element, the loop stops here and
                        // the empty ChatMessageInfo is returned rather than null.
                        done = true;
                        break;
                    //解析到元素开始
                    case XmlPullParser.START_TAG:
                        //判断开始的元素是否是目标元素
                        if ("message".equals(nodeName)) {

                            // parseMessage reads the whole message element from the current parser
                            // position.
                            Message message = (Message) PacketParserUtils.parseMessage(parser);

                            //开始解析到元素
                            chatMessageInfo.setTo(message.getTo());
                            chatMessageInfo.setFrom(message.getFrom());

                            // The packet ID must be JSON text with the keys sid, ts, id, seq and
                            // srole, where seq and srole are ints. A missing key or non-JSON text
                            // throws JSONException, so the method returns null even though to and
                            // from were already set.
                            JSONObject oneself = new JSONObject(message.getPacketID());
                            ChatMessageInfoId chatMessageInfoId = new ChatMessageInfoId();

                            chatMessageInfoId.setSid(oneself.getString("sid"));
                            chatMessageInfoId.setTs(oneself.getString("ts"));
                            chatMessageInfoId.setId(oneself.getString("id"));
                            chatMessageInfoId.setSeq(oneself.getInt("seq"));
                            chatMessageInfoId.setSrole(oneself.getInt("srole"));

                            chatMessageInfo.setId(chatMessageInfoId);
                            // The body must parse as a JSON object and is stored as re-serialized
                            // text, not as the original string.
                            JSONObject message1 = new JSONObject(message.getBody());

                            chatMessageInfo.setBody(message1.toString());

                            //跳出循环
                            done = true;
                        }
                        break;
                    //解析到元素结束
                    case XmlPullParser.END_TAG:
                        //判断解析的结束元素是否是目标元素，如果是则解析结束
                        if (parser.getName().equals("message")) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return chatMessageInfo;
    }
}
