// Part of the stand-in for the app's XMPP server (see XmppServer): the MUC service 1007.mychat for
// Backend's fan groups, and the app's own IQs (muc#notify, muc#history, muc#info, muc#info_v2,
// muc#member, muc#notice, muc:role:apply_v2, muc#invite, muc#admin, muc#quit).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rooms are Backend's chat rooms (members, creator = owner, name, logo, description); this keeps
 * what only XMPP knows: occupants, messages, admins, muted users, notices, applications and
 * invitations. Every method runs under the XmppServer.class lock.
 */
class XmppRooms {

	static class Occupant {
		XmppSession s;
		String nick;
	}

	static class Room {
		final List<Occupant> occupants = new ArrayList<Occupant>();
		/** The messages as stanzas addressed to the room; seq n is messages.get(n - 1). */
		final List<String> messages = new ArrayList<String>();
		final Set<String> admins = new HashSet<String>();
		/** Muted users (role visitor). */
		final Set<String> visitors = new HashSet<String>();
		/** Newest first: [{"mt","pic","id","title","intro","senderIcon"}]. */
		JsonArray notices = new JsonArray();
		/** Waiting applications by applyId: {"uid","name","rname","reasons","role","applyId"}. */
		final Map<String, JsonObject> applications = new HashMap<String, JsonObject>();
		/** Waiting invitations by id: {inviter uid, invitee uid}. */
		final Map<String, String[]> invites = new HashMap<String, String[]>();
	}

	private static final Map<String, Room> rooms = new HashMap<String, Room>();

	/** The state of Backend room id (made on first use). */
	private static Room room(String id) {
		Room r = rooms.get(id);
		if (r == null)
			rooms.put(id, r = new Room());
		return r;
	}

	static String jid(String roomId) {
		return roomId + "@" + XmppServer.MUC;
	}

	// ---- affiliations and roles ----

	/** owner (the creator), admin, member or none. */
	private static String affiliation(Backend.Room br, Room r, String uid) {
		synchronized (Backend.class) {
			if (String.valueOf(br.createrUid).equals(uid))
				return "owner";
			if (Backend.user(uid) == null || !br.members.contains(Integer.valueOf(uid)))
				return "none";
		}
		return r.admins.contains(uid) ? "admin" : "member";
	}

	private static String role(String affiliation, Room r, String uid) {
		if (affiliation.equals("none"))
			return "none";
		if (r.visitors.contains(uid))
			return "visitor";
		return affiliation.equals("member") ? "participant" : "moderator";
	}

	private static boolean manager(String affiliation) {
		return affiliation.equals("owner") || affiliation.equals("admin");
	}

	private static List<String> members(Backend.Room br) {
		List<String> l = new ArrayList<String>();
		synchronized (Backend.class) {
			for (Integer m : br.members)
				l.add(String.valueOf(m));
		}
		return l;
	}

	/** The owner and the admins. */
	private static List<String> managers(Backend.Room br, Room r) {
		List<String> l = new ArrayList<String>();
		l.add(String.valueOf(br.createrUid));
		for (String m : members(br))
			if (r.admins.contains(m) && !l.contains(m))
				l.add(m);
		return l;
	}

	// ---- presence: join and leave ----

	private static Occupant occupant(Room r, XmppSession s) {
		for (Occupant o : r.occupants)
			if (o.s == s)
				return o;
		return null;
	}

	/** Joins Backend's members (any nick, shared nicks allowed) and leaves. */
	static void presence(XmppSession s, XmppElement e) {
		String to = e.attr0("to"), id = XmppServer.node(to), nick = XmppServer.resource(to);
		Backend.Room br = Backend.room(id);
		Room r = br == null ? null : room(id);
		if ("unavailable".equals(e.attr("type"))) {
			if (r != null)
				leave(id, r, s);
			return;
		}
		if (e.attr("type") != null)
			return;
		String error = null;
		if (r == null)
			error = XmppServer.errorElement(404, "cancel", "item-not-found", null);
		else if (nick.length() == 0)
			error = XmppServer.errorElement(400, "modify", "jid-malformed", null);
		else if (affiliation(br, r, s.uid).equals("none"))
			error = XmppServer.errorElement(407, "auth", "registration-required", null);
		if (error != null) {
			s.send("<presence type=\"error\" from=\"" + XmppServer.esc(to) + "\" to=\"" + XmppServer.esc(s.jid)
					+ "\"><x xmlns=\"http://jabber.org/protocol/muc\"/>" + error + "</presence>");
			return;
		}
		Occupant me = occupant(r, s);
		if (me == null) {
			me = new Occupant();
			me.s = s;
			me.nick = nick;
			for (Occupant o : r.occupants) {
				s.send(presence(br, r, o, s.jid, null, ""));
				o.s.send(presence(br, r, me, o.s.jid, null, ""));
			}
			r.occupants.add(me);
		}
		me.nick = nick;
		s.send(presence(br, r, me, s.jid, null, "<status code=\"110\"/>"));
	}

	/** Occupant o's presence as sent to jid: from room/nick, with the muc#user item (jid, affiliation, role). */
	private static String presence(Backend.Room br, Room r, Occupant o, String to, String type, String status) {
		String a = affiliation(br, r, o.s.uid);
		return presence(br.id, o.nick, to, type, o.s.jid, a, role(a, r, o.s.uid), status);
	}

	private static String presence(String roomId, String nick, String to, String type, String jid, String affiliation,
			String role, String status) {
		return "<presence from=\"" + XmppServer.esc(jid(roomId) + "/" + nick) + "\" to=\"" + XmppServer.esc(to) + "\""
				+ (type == null ? "" : " type=\"" + type + "\"") + "><x xmlns=\"http://jabber.org/protocol/muc#user\"><item jid=\""
				+ XmppServer.esc(jid) + "\" affiliation=\"" + affiliation + "\" role=\"" + role + "\"/>" + status + "</x></presence>";
	}

	private static void leave(String roomId, Room r, XmppSession s) {
		Occupant me = occupant(r, s);
		if (me == null)
			return;
		for (Occupant o : r.occupants)
			o.s.send(presence(roomId, me.nick, o.s.jid, "unavailable", s.jid, "none", "none",
					o == me ? "<status code=\"110\"/>" : ""));
		r.occupants.remove(me);
	}

	/** s leaves every room (unavailable presence or the end of its connection). */
	static void leaveAll(XmppSession s) {
		for (Map.Entry<String, Room> e : rooms.entrySet())
			leave(e.getKey(), e.getValue(), s);
	}

	/**
	 * Tells the occupants uid's new affiliation and role; out: uid was thrown out or quit (unavailable,
	 * and uid leaves the occupants).
	 */
	private static void announce(Backend.Room br, Room r, String uid, String affiliation, String role, boolean out, String status) {
		Occupant t = null;
		for (Occupant o : r.occupants)
			if (uid.equals(o.s.uid))
				t = o;
		String nick = t == null ? uid : t.nick, jid = t == null ? uid + "@" + XmppServer.DOMAIN : t.s.jid;
		for (Occupant o : r.occupants)
			o.s.send(presence(br.id, nick, o.s.jid, out ? "unavailable" : null, jid, affiliation, role, status));
		if (out && t != null)
			r.occupants.remove(t);
	}

	// ---- groupchat ----

	/**
	 * A groupchat message from an occupant goes to every occupant, the sender too, from room/nick
	 * with id {"sid","ts","id","seq","srole"} (srole "0" from the owner or an admin, else "1"); it is
	 * kept for muc#history.
	 */
	static void message(XmppSession s, XmppElement e) {
		if (!"groupchat".equals(e.attr("type")))
			return;
		String id = XmppServer.node(e.attr0("to"));
		Backend.Room br = Backend.room(id);
		Room r = br == null ? null : room(id);
		Occupant me = r == null ? null : occupant(r, s);
		String a = me == null ? "none" : affiliation(br, r, s.uid);
		String error = null;
		if (a.equals("none"))
			error = XmppServer.errorElement(406, "modify", "not-acceptable", null);
		else if (r.visitors.contains(s.uid))
			error = XmppServer.errorElement(403, "auth", "forbidden", null);
		if (error != null) {
			s.send("<message type=\"error\" id=\"" + XmppServer.esc(e.attr0("id")) + "\" from=\"" + XmppServer.esc(jid(id))
					+ "\" to=\"" + XmppServer.esc(s.jid) + "\">" + error + "</message>");
			return;
		}
		XmppElement body = e.child("body");
		JsonObject stamp = new JsonObject();
		stamp.addProperty("sid", s.uid);
		stamp.addProperty("ts", String.valueOf(System.currentTimeMillis()));
		stamp.addProperty("id", e.attr0("id"));
		stamp.addProperty("seq", String.valueOf(r.messages.size() + 1));
		stamp.addProperty("srole", manager(a) ? "0" : "1");
		String head = "<message type=\"groupchat\" from=\"" + XmppServer.esc(jid(id) + "/" + me.nick) + "\" id=\""
				+ XmppServer.esc(stamp.toString()) + "\" to=\"";
		String tail = "\"><body>" + XmppServer.esc(body == null ? "" : body.text()) + "</body></message>";
		r.messages.add(head + XmppServer.esc(jid(id)) + tail);
		synchronized (Backend.class) {
			br.msgNum++;
		}
		for (Occupant o : r.occupants)
			o.s.send(head + XmppServer.esc(o.s.jid) + tail);
	}

	// ---- IQs to the domain ----

	/** muc#notify: one reply per room of the user, from the room: <query seq="last seq" size="messages kept"/>. */
	static void notify(XmppSession s, XmppElement e) {
		List<Backend.Room> mine = Backend.roomsOf(s.uid);
		if (mine.isEmpty()) {
			s.send(XmppServer.error(e, s, "<query xmlns=\"muc#notify\"/>", 501, "cancel", "feature-not-implemented", null));
			return;
		}
		for (Backend.Room br : mine) {
			int n = room(br.id).messages.size();
			s.send("<iq type=\"result\" id=\"" + XmppServer.esc(e.attr0("id")) + "\" from=\"" + jid(br.id) + "\" to=\""
					+ XmppServer.esc(s.jid) + "\"><query xmlns=\"muc#notify\"><query seq=\"" + n + "\" size=\"" + n
					+ "\"/></query></iq>");
		}
	}

	/**
	 * muc#history: action "sync" with <groups>[{"id","seq","size"}]</groups> gives each room's
	 * messages after seq (the last size of them); "pullold" with attributes seq, size, id gives those
	 * before seq. The reply's <msgs> is a JSON array of message stanzas addressed to the room.
	 */
	static void history(XmppSession s, XmppElement e, XmppElement q) {
		String action = q.attr0("action");
		JsonArray msgs = new JsonArray();
		if (action.equals("sync")) {
			XmppElement groups = q.child("groups");
			JsonElement l = null;
			try {
				l = JsonParser.parseString(groups == null ? "" : groups.text());
			} catch (RuntimeException bad) {
				// no groups
			}
			if (l != null && l.isJsonArray())
				for (JsonElement g : l.getAsJsonArray())
					if (g.isJsonObject()) {
						JsonObject o = g.getAsJsonObject();
						history(s, XmppServer.str(o, "id"), num(XmppServer.str(o, "seq"), 0), num(XmppServer.str(o, "size"), 50), true, msgs);
					}
			s.send(XmppServer.result(e, s, "<query xmlns=\"muc#history\" action=\"sync\"><msgs>"
					+ XmppServer.esc(msgs.toString()) + "</msgs></query>"));
		} else if (action.equals("pullold")) {
			history(s, q.attr0("id"), num(q.attr("seq"), 0), num(q.attr("size"), 50), false, msgs);
			s.send(XmppServer.result(e, s, "<query xmlns=\"muc#history\" action=\"pullold\" seq=\"" + XmppServer.esc(q.attr0("seq"))
					+ "\" size=\"" + XmppServer.esc(q.attr0("size")) + "\" id=\"" + XmppServer.esc(q.attr0("id")) + "\"><msgs>"
					+ XmppServer.esc(msgs.toString()) + "</msgs></query>"));
		} else {
			s.send(XmppServer.error(e, s, null, 400, "modify", "bad-request", null));
		}
	}

	/** Adds to out the last size messages of a room s belongs to, after seq (newer) or before it. */
	private static void history(XmppSession s, String roomId, int seq, int size, boolean newer, JsonArray out) {
		Backend.Room br = Backend.room(roomId);
		if (br == null)
			return;
		Room r = room(roomId);
		if (affiliation(br, r, s.uid).equals("none"))
			return;
		int n = r.messages.size();
		int from = newer ? Math.max(seq, 0) : 0;
		int to = newer || seq <= 0 ? n : Math.min(seq - 1, n);
		for (int i = Math.max(from, to - size); i < to; i++)
			out.add(r.messages.get(i));
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	// ---- IQs to a room ----

	static void iq(XmppSession s, XmppElement e, XmppElement q) {
		String type = e.attr0("type"), ns = q == null ? "" : q.ns(), id = XmppServer.node(e.attr0("to"));
		boolean ask = type.equals("get") || type.equals("set");
		Backend.Room br = id.length() == 0 ? null : Backend.room(id);
		if (br == null) {
			if (ask)
				s.send(XmppServer.error(e, s, null, 404, "cancel", "item-not-found", null));
			return;
		}
		Room r = room(id);
		JsonObject data = XmppServer.json(q == null ? "" : q.text());
		if (type.equals("result") && ns.equals("muc#invite") && data != null)
			inviteReply(s, br, r, data);
		if (!ask)
			return;
		if (ns.equals("muc#info") && type.equals("get")) {
			JsonObject o = new JsonObject();
			o.addProperty("icon", nz(br.logPic));
			o.addProperty("title", nz(br.name));
			o.addProperty("desc", nz(br.description));
			s.send(XmppServer.result(e, s, "<query xmlns=\"muc#info\">" + XmppServer.esc(o.toString()) + "</query>"));
		} else if (ns.equals("muc#info_v2") && type.equals("get")) {
			s.send(XmppServer.result(e, s, "<query xmlns=\"muc#info_v2\">" + XmppServer.esc(info(br, r, data).toString()) + "</query>"));
		} else if (ns.equals("muc#member") && type.equals("get")) {
			StringBuilder b = new StringBuilder("<query xmlns=\"muc#member\">");
			for (String m : members(br)) {
				String a = affiliation(br, r, m);
				b.append("<item affiliation=\"").append(a).append("\" userId=\"").append(m).append("\" role=\"")
						.append(role(a, r, m)).append("\"/>");
			}
			s.send(XmppServer.result(e, s, b.append("</query>").toString()));
		} else if (ns.equals("muc#notice")) {
			notice(s, e, q, br, r, type);
		} else if (ns.equals("muc:role:apply_v2") && type.equals("set")) {
			if (data != null && data.has("applyId"))
				decide(s, e, br, r, data);
			else
				apply(s, e, br, r, data);
		} else if (ns.equals("muc#invite") && type.equals("set")) {
			invite(s, e, br, r, data);
		} else if (ns.equals("muc#admin") && type.equals("set")) {
			admin(s, e, q, br, r);
		} else if (ns.equals("muc#quit") && type.equals("set")) {
			quit(s, e, br, r);
		} else {
			s.send(XmppServer.error(e, s, null, 501, "cancel", "feature-not-implemented", null));
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** muc#info_v2 for {"t":[...]}: "1" icon, "2" title, "3" desc, "4" [{"uid","r","a"}] of the members. */
	private static JsonObject info(Backend.Room br, Room r, JsonObject data) {
		JsonObject o = new JsonObject();
		JsonElement t = data == null ? null : data.get("t");
		if (t == null || !t.isJsonArray())
			return o;
		for (JsonElement k : t.getAsJsonArray()) {
			String key = k.getAsString();
			if (key.equals("1"))
				o.addProperty("1", nz(br.logPic));
			else if (key.equals("2"))
				o.addProperty("2", nz(br.name));
			else if (key.equals("3"))
				o.addProperty("3", nz(br.description));
			else if (key.equals("4")) {
				JsonArray l = new JsonArray();
				for (String m : members(br)) {
					String a = affiliation(br, r, m), role = role(a, r, m);
					JsonObject x = new JsonObject();
					x.addProperty("uid", m);
					x.addProperty("r", role.equals("moderator") ? "0" : role.equals("participant") ? "1" : role.equals("visitor") ? "2" : "3");
					x.addProperty("a", a.equals("owner") ? "10" : a.equals("admin") ? "20" : a.equals("member") ? "30" : "50");
					l.add(x);
				}
				o.add("4", l);
			}
		}
		return o;
	}

	/** muc#notice: get gives <msgs>[notices]</msgs>; a manager's set adds the <msgs> array in front. */
	private static void notice(XmppSession s, XmppElement e, XmppElement q, Backend.Room br, Room r, String type) {
		if (type.equals("get")) {
			s.send(XmppServer.result(e, s, "<query xmlns=\"muc#notice\"><msgs>" + XmppServer.esc(r.notices.toString()) + "</msgs></query>"));
			return;
		}
		if (!manager(affiliation(br, r, s.uid))) {
			s.send(XmppServer.error(e, s, null, 403, "auth", "forbidden", null));
			return;
		}
		XmppElement msgs = q.child("msgs");
		JsonElement l = null;
		try {
			l = JsonParser.parseString(msgs == null ? "" : msgs.text());
		} catch (RuntimeException bad) {
			// refused below
		}
		if (l == null || !l.isJsonArray()) {
			s.send(XmppServer.error(e, s, null, 400, "modify", "bad-request", null));
			return;
		}
		JsonArray all = l.getAsJsonArray();
		all.addAll(r.notices);
		r.notices = all;
		s.send(XmppServer.result(e, s, null));
	}

	/**
	 * An application {"name","uid","reasons","role":"member"|"admin"} goes to the owner and admins as
	 * an IQ set {"uid","name","rname","reasons","role","applyId"}; 409 when already that, 400 for admin
	 * from a non-member.
	 */
	private static void apply(XmppSession s, XmppElement e, Backend.Room br, Room r, JsonObject d) {
		String echo = "<query xmlns=\"muc:role:apply_v2\"/>";
		String role = d == null ? "" : XmppServer.str(d, "role"), a = affiliation(br, r, s.uid);
		if (role.equals("member") && !a.equals("none") || role.equals("admin") && manager(a)) {
			s.send(XmppServer.error(e, s, echo, 409, "cancel", "conflict", null));
			return;
		}
		if (!role.equals("member") && !(role.equals("admin") && a.equals("member"))) {
			s.send(XmppServer.error(e, s, echo, 400, "modify", "bad-request", null));
			return;
		}
		JsonObject app = new JsonObject();
		app.addProperty("uid", s.uid);
		app.addProperty("name", XmppServer.str(d, "name"));
		app.addProperty("rname", nz(br.name));
		app.addProperty("reasons", XmppServer.str(d, "reasons"));
		app.addProperty("role", role);
		app.addProperty("applyId", XmppServer.nextId());
		r.applications.put(XmppServer.str(app, "applyId"), app);
		if (role.equals("member"))
			synchronized (Backend.class) {
				br.applicants.add(Integer.valueOf(s.uid));
			}
		for (String m : managers(br, r))
			XmppServer.push(m, jid(br.id), "set", "<query xmlns=\"muc:role:apply_v2\">" + XmppServer.esc(app.toString()) + "</query>");
		s.send(XmppServer.result(e, s, null));
	}

	/**
	 * A manager's decision {"applyId","uid","agree":"true"|"false"}: the application plus
	 * "agree" goes as an IQ result to the applicant and the other managers. An application already
	 * decided gives an error with text {"code":"110"}.
	 */
	private static void decide(XmppSession s, XmppElement e, Backend.Room br, Room r, JsonObject d) {
		if (!manager(affiliation(br, r, s.uid))) {
			s.send(XmppServer.error(e, s, null, 403, "auth", "forbidden", null));
			return;
		}
		JsonObject app = r.applications.remove(XmppServer.str(d, "applyId"));
		if (app == null) {
			s.send(XmppServer.error(e, s, "<query xmlns=\"muc:role:apply_v2\"/>", 404, "cancel", "item-not-found", "{\"code\":\"110\"}"));
			return;
		}
		boolean agree = "true".equals(XmppServer.str(d, "agree"));
		String uid = XmppServer.str(app, "uid");
		boolean admin = XmppServer.str(app, "role").equals("admin");
		if (agree) {
			Backend.addMember(br.id, uid);
			if (admin) {
				r.admins.add(uid);
				announce(br, r, uid, "admin", role("admin", r, uid), false, "");
			}
		} else if (!admin) {
			synchronized (Backend.class) {
				br.applicants.remove(Integer.valueOf(uid));
			}
		}
		app.addProperty("agree", agree ? "true" : "false");
		String child = "<query xmlns=\"muc:role:apply_v2\">" + XmppServer.esc(app.toString()) + "</query>";
		XmppServer.push(uid, jid(br.id), "result", child);
		for (String m : managers(br, r))
			if (!m.equals(s.uid) && !m.equals(uid))
				XmppServer.push(m, jid(br.id), "result", child);
		s.send(XmppServer.result(e, s, null));
	}

	/** {"inviter_name","invitee_id"} from a member: the invitee gets {"type":"invite","info":{inviter_name, rname, id, ts}}. */
	private static void invite(XmppSession s, XmppElement e, Backend.Room br, Room r, JsonObject d) {
		String invitee = d == null ? "" : XmppServer.str(d, "invitee_id");
		if (affiliation(br, r, s.uid).equals("none")) {
			s.send(XmppServer.error(e, s, null, 403, "auth", "forbidden", null));
			return;
		}
		if (Backend.user(invitee) == null) {
			s.send(XmppServer.error(e, s, null, 404, "cancel", "item-not-found", null));
			return;
		}
		if (!affiliation(br, r, invitee).equals("none")) {
			s.send(XmppServer.error(e, s, null, 409, "cancel", "conflict", null));
			return;
		}
		String id = XmppServer.nextId();
		r.invites.put(id, new String[] { s.uid, invitee });
		JsonObject info = new JsonObject();
		info.addProperty("inviter_name", XmppServer.str(d, "inviter_name"));
		info.addProperty("rname", nz(br.name));
		info.addProperty("id", id);
		info.addProperty("ts", String.valueOf(System.currentTimeMillis()));
		JsonObject o = new JsonObject();
		o.addProperty("type", "invite");
		o.add("info", info);
		XmppServer.push(invitee, jid(br.id), "set", "<query xmlns=\"muc#invite\">" + XmppServer.esc(o.toString()) + "</query>");
		s.send(XmppServer.result(e, s, null));
	}

	/**
	 * The invitee's answer (IQ result {"id","agree":"1"|"0","invitee_name"}): agreed makes a member;
	 * the inviter gets {"type":"reply","info":{invitee_name, rname, ts, agree}}.
	 */
	private static void inviteReply(XmppSession s, Backend.Room br, Room r, JsonObject d) {
		String id = XmppServer.str(d, "id");
		String[] inv = r.invites.get(id);
		if (inv == null || !inv[1].equals(s.uid))
			return;
		r.invites.remove(id);
		boolean agree = XmppServer.str(d, "agree").equals("1");
		if (agree)
			Backend.addMember(br.id, s.uid);
		JsonObject info = new JsonObject();
		info.addProperty("invitee_name", XmppServer.str(d, "invitee_name"));
		info.addProperty("rname", nz(br.name));
		info.addProperty("ts", String.valueOf(System.currentTimeMillis()));
		info.addProperty("agree", agree ? "1" : "0");
		JsonObject o = new JsonObject();
		o.addProperty("type", "reply");
		o.add("info", info);
		XmppServer.push(inv[0], jid(br.id), "set", "<query xmlns=\"muc#invite\">" + XmppServer.esc(o.toString()) + "</query>");
	}

	/**
	 * A manager's <item userId affiliation/>: admin, member, outcast (thrown out of Backend's room) or
	 * a role: visitor (muted), moderator / participant / paticipant (unmuted). The occupants then get
	 * the user's muc#user presence.
	 */
	private static void admin(XmppSession s, XmppElement e, XmppElement q, Backend.Room br, Room r) {
		XmppElement item = q.child("item");
		String uid = item == null ? "" : item.attr0("userId"), change = item == null ? "" : item.attr0("affiliation");
		String target = affiliation(br, r, uid);
		if (!manager(affiliation(br, r, s.uid)) || target.equals("owner")) {
			s.send(XmppServer.error(e, s, null, 403, "auth", "forbidden", null));
			return;
		}
		if (target.equals("none")) {
			s.send(XmppServer.error(e, s, null, 404, "cancel", "item-not-found", null));
			return;
		}
		if (change.equals("admin")) {
			r.admins.add(uid);
		} else if (change.equals("member")) {
			r.admins.remove(uid);
		} else if (change.equals("visitor")) {
			r.visitors.add(uid);
		} else if (change.equals("moderator") || change.equals("participant") || change.equals("paticipant")) {
			r.visitors.remove(uid);
		} else if (change.equals("outcast")) {
			r.admins.remove(uid);
			r.visitors.remove(uid);
			Backend.removeMember(br.id, uid);
		} else {
			s.send(XmppServer.error(e, s, null, 400, "modify", "bad-request", null));
			return;
		}
		s.send(XmppServer.result(e, s, null));
		if (change.equals("outcast")) {
			announce(br, r, uid, "outcast", "none", true, "<status code=\"301\"/>");
		} else {
			String a = affiliation(br, r, uid);
			announce(br, r, uid, a, role(a, r, uid), false, "");
		}
	}

	/** The sender leaves the group (not its owner). */
	private static void quit(XmppSession s, XmppElement e, Backend.Room br, Room r) {
		String a = affiliation(br, r, s.uid);
		if (a.equals("owner")) {
			s.send(XmppServer.error(e, s, null, 405, "cancel", "not-allowed", null));
			return;
		}
		r.admins.remove(s.uid);
		r.visitors.remove(s.uid);
		Backend.removeMember(br.id, s.uid);
		s.send(XmppServer.result(e, s, null));
		announce(br, r, s.uid, "none", "none", true, "");
	}
}
