// Replacement for the app's own web service (stubs/): messages between users: my messages by
// type, send/answer, skip, unread count.
package replacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MessageEndpoints {
	private MessageEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/my_msgs", MessageEndpoints::myMsgs);
		ws.add("/ws/answer_msg", MessageEndpoints::send);
		ws.add("/ws/skip_msg", MessageEndpoints::skip);
		ws.add("/ws/my_new_msg_count", MessageEndpoints::newCount);
	}

	/**
	 * rl: the user's messages of message_type (one type or several joined by commas, all types when
	 * none), newest first; rc: their number.
	 */
	static Reply myMsgs(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		List<Msg> all = new ArrayList<Msg>();
		for (Msg m : r.store.msgs.values()) {
			if (m.toId == u.id && (!r.has("message_type") || Arrays.asList(r.get("message_type").trim().split(",")).contains("" + m.type))) {
				all.add(0, m);
			}
		}
		List<String> rl = new ArrayList<String>();
		for (Msg m : r.page(all)) {
			rl.add(Records.msg(r.store, m));
		}
		return Reply.ok().put("rc", all.size()).put("rl", Records.list(rl));
	}

	/** A new message from the user to to_id; msg_id, when sent, is the answered one (marked read) and is echoed. */
	static Reply send(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		User to = r.store.user(r.getLong("to_id", 0));
		if (to == null) {
			return Reply.fail("收件人不存在");
		}
		String text = r.get("detail").trim();
		if (text.length() == 0) {
			return Reply.fail("请填写内容");
		}
		Msg answered = null;
		if (r.getLong("msg_id", 0) > 0) {
			answered = r.store.msgs.get(r.getLong("msg_id", 0));
			if (answered == null || answered.toId != u.id) {
				return Reply.notFound("消息不存在");
			}
			answered.read = true;
		}
		Msg m = new Msg();
		m.id = r.store.nextId();
		m.fromId = u.id;
		m.toId = to.id;
		m.type = r.getInt("msg_type", 4);
		m.text = text;
		m.replyTo = answered == null ? 0 : answered.id;
		m.time = Store.now("yyyy-MM-dd HH:mm");
		r.store.msgs.put(m.id, m);
		return Reply.ok().put("msg_id", r.get("msg_id"));
	}

	/** Marks a message to the user as read without answering it; echoes msg_id. */
	static Reply skip(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Msg m = r.store.msgs.get(r.getLong("msg_id", 0));
		if (m == null || m.toId != u.id) {
			return Reply.notFound("消息不存在");
		}
		m.read = true;
		return Reply.ok().put("msg_id", r.get("msg_id"));
	}

	/** mc: unread messages to the user. */
	static Reply newCount(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		int n = 0;
		for (Msg m : r.store.msgs.values()) {
			n += m.toId == u.id && !m.read ? 1 : 0;
		}
		return Reply.ok().put("mc", n);
	}
}
