/*
 * Checks that two IQ providers turn group-chat replies into objects. Each test builds a reply
 * string, and atQuery leaves a pull parser on its outer query tag, which is where the provider
 * starts parsing. The muc#notify reply is read for the nested query's seq and size. In the
 * muc#history test a whole message stanza is stored as a JSON array entry in the msgs text.
 * Xmlparser.PullParser then turns the first entry back into a ChatMessageInfo.
 */
package com.veldetor.yyl.xmpp.provider;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.veldetor.yyl.model.ChatMessageInfo;
import com.veldetor.yyl.util.Xmlparser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** The muc#notify and muc#history replies that the group-chat sync rests on. */
@RunWith(RobolectricTestRunner.class)
public class RoomRepliesParsingTest {

	/** A parser on the query start tag, where Smack hands an IQ's child element to its provider. */
	private XmlPullParser atQuery(String iq) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(iq));
		// The loop stops at the first start tag named query, which is the outer one. Because
		// namespace processing is on, getName gives the local name without a prefix.
		while (parser.next() != XmlPullParser.START_TAG || !"query".equals(parser.getName())) {
		}
		return parser;
	}

	@Test
	public void aNotifyReplyCarriesTheRoomsSeqAndSize() throws Exception {
		ChatRoomIQ iq = (ChatRoomIQ) new ChatRoomsProvider().parseIQ(atQuery(
				"<iq type='result' from='15@1007.mychat'><query xmlns='muc#notify'>"
						+ "<query seq='42' size='7'/></query></iq>"));

		assertEquals("42", iq.getChatRoom().getSeq());
		assertEquals("7", iq.getChatRoom().getSize());
	}

	@Test
	public void aHistoryReplyGivesEachMessageWithSenderRoomAndSeq() throws Exception {
		JSONObject id = new JSONObject().put("sid", "1002").put("ts", "1700000000000")
				.put("id", "m1").put("seq", 9).put("srole", 1);
		// The JSON id sits in a single-quoted attribute, so its double quotes must become &quot;
		// for the stanza to stay well-formed XML.
		String message = "<message type='groupchat' from='15@1007.mychat/fan' to='15@1007.mychat' id='"
				+ id.toString().replace("\"", "&quot;") + "'><body>{\"mt\":\"nor\",\"content\":\"hi\"}</body></message>";
		// Ampersands are escaped before angle brackets. This turns &quot; into &amp;quot;, so the
		// msgs text decodes back to the exact stanza. Escaping in the other order would
		// double-escape the new &lt; entities.
		String msgs = new JSONArray().put(message).toString().replace("&", "&amp;").replace("<", "&lt;");

		MucHistoryIQ iq = (MucHistoryIQ) new MucHistoryIqProvider().parseIQ(atQuery(
				"<iq type='result'><query xmlns='muc#history' seq='9'><msgs>" + msgs + "</msgs></query></iq>"));
		ChatMessageInfo info = Xmlparser.PullParser(new JSONArray(iq.getMsgData()).getString(0));

		assertEquals("15@1007.mychat/fan", info.getFrom());
		assertEquals("15@1007.mychat", info.getTo());
		assertEquals("1002", info.getId().getSid());
		// The seq was put into the JSON as the number 9, so it is compared as an int and not as a
		// string.
		assertEquals(9, info.getId().getSeq());
		assertEquals("hi", new JSONObject(info.getBody()).getString("content"));
	}
}
