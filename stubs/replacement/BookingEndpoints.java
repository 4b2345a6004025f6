// Replacement for the app's own web service (stubs/): the cart of a session, booking a listing
// (checkout of a paid booking), and the bookings of a traveller or host: list, show, cancel and
// change status.
package replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class BookingEndpoints {
	static final String[] STATUS_TEXT = { "待确认", "已确认", "准备中", "进行中", "已完成", "已取消" };
	static final String NO_BOOKING = "预订不存在";

	private BookingEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/add_tourism_to_cart", BookingEndpoints::addToCart);
		ws.add("/ws/remove_order_item", BookingEndpoints::removeFromCart);
		ws.add("/ws/clear_booking_cart", r -> {
			r.store.carts.remove(r.get("session_id"));
			return Reply.ok();
		});
		ws.add("/ws/tourism/t_chk", BookingEndpoints::checkout);
		ws.add("/ws/my_bookings", BookingEndpoints::myBookings);
		ws.add("/ws/booking_item", BookingEndpoints::myBooking);
		ws.add("/ws/cancel_booking", BookingEndpoints::cancel);
		ws.add("/ws/udp_booking", BookingEndpoints::update);
	}

	/**
	 * session_id, item_id, p (price), qu ("<typeId>-<unit name>"), q (quantity; 0 drops the line):
	 * adds, changes or drops the cart line of that listing and qu. The price must be one of the
	 * listing's.
	 */
	static Reply addToCart(Request r) {
		Listing p = r.store.listings.get(r.getLong("item_id", 0));
		if (p == null || !r.has("session_id")) {
			return Reply.notFound(ListingEndpoints.NO_LISTING);
		}
		String qu = r.get("qu");
		int dash = qu.indexOf('-');
		JSONObject item = dash < 0 ? null : ListingEndpoints.findPrice(r.store, p, qu.substring(0, dash), qu.substring(dash + 1),
				ListingEndpoints.num(r.get("p"), -1));
		int q = r.getInt("q", -1);
		if (item == null || q < 0) {
			return Reply.fail("预订项目无效");
		}
		List<BookingItem> cart = r.store.carts.computeIfAbsent(r.get("session_id"), k -> new ArrayList<BookingItem>());
		BookingItem line = null;
		for (BookingItem b : cart) {
			if (b.listingId == p.id && qu.equals(qu(r.store, b))) {
				line = b;
			}
		}
		if (q == 0) {
			cart.remove(line);
			return Reply.ok();
		}
		if (line == null) {
			line = new BookingItem();
			line.id = r.store.nextId();
			line.listingId = p.id;
			cart.add(line);
		}
		line.name = p.title;
		line.typeId = qu.substring(0, dash);
		line.code = item.optString("code");
		line.desc = item.optString("desc");
		line.price = ListingEndpoints.money(ListingEndpoints.num(item.optString("price"), 0));
		line.qty = q;
		return Reply.ok();
	}

	/**
	 * session_id, pro_id, p, qu (the line's "qu", or its cart remark "qu desc"): drops that cart
	 * line; order_item echoes "pro_id,p,qu".
	 */
	static Reply removeFromCart(Request r) {
		List<BookingItem> cart = r.store.carts.get(r.get("session_id"));
		String p = r.get("p"), q = r.get("qu");
		for (BookingItem b : cart == null ? new ArrayList<BookingItem>() : cart) {
			String qu = qu(r.store, b);
			if (r.get("pro_id").equals("" + b.listingId) && p.equals(b.price) && (q.equals(qu) || q.equals(qu + " " + b.desc))) {
				cart.remove(b);
				return Reply.ok().put("order_item", r.get("pro_id") + "," + p + "," + q);
			}
		}
		return Reply.notFound("购物车中没有此项");
	}

	/** The "qu" of a cart line: type id and unit name. */
	static String qu(Store st, BookingItem b) {
		return b.typeId + "-" + ListingEndpoints.unitName(st, b.code);
	}

	static double total(List<BookingItem> items) {
		double t = 0;
		for (BookingItem b : items) {
			t += ListingEndpoints.num(b.price, 0) * b.qty;
		}
		return t;
	}

	/**
	 * session_id, payment_id, tourism_id, bookings ({"<typeId>-<unit>":{"code","price","desc",
	 * "num","date","time"}}), note, pay_way: stores the booking. Paid online (pay_way 1), the
	 * payment must be the user's (or made logged out), paid and not yet used. The listing's lines leave the cart.
	 */
	static Reply checkout(Request r) throws Exception {
		Store st = r.store;
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Listing p = st.listings.get(r.getLong("tourism_id", 0));
		if (p == null || !p.isShown()) {
			return Reply.notFound(ListingEndpoints.NO_LISTING);
		}
		JSONObject bookings = new JSONObject(r.has("bookings") ? r.get("bookings") : "{}");
		List<BookingItem> items = new ArrayList<BookingItem>();
		for (Iterator<String> it = bookings.keys(); it.hasNext();) {
			String key = it.next();
			JSONObject b = bookings.getJSONObject(key);
			int dash = key.indexOf('-');
			int num = (int) ListingEndpoints.num(b.optString("num"), 0);
			JSONObject price = dash < 0 ? null : ListingEndpoints.findPrice(st, p, key.substring(0, dash), b.optString("code"),
					ListingEndpoints.num(b.optString("price"), -1));
			if (price == null || num <= 0) {
				return Reply.fail("预订项目无效");
			}
			BookingItem i = new BookingItem();
			i.id = st.nextId();
			i.listingId = p.id;
			i.name = p.title;
			i.typeId = key.substring(0, dash);
			i.code = price.optString("code");
			i.desc = price.optString("desc");
			i.price = ListingEndpoints.money(ListingEndpoints.num(price.optString("price"), 0));
			i.qty = num;
			i.date = b.optString("date");
			i.time = b.optString("time");
			items.add(i);
		}
		if (items.isEmpty()) {
			return Reply.fail("没有预订项目");
		}
		int payWay = r.getInt("pay_way", 1);
		Payment pay = CheckoutEndpoints.payment(r, "payment_id");
		if (payWay == 1) {
			String fail = pay == null ? "付款不存在" : !pay.paid ? "付款尚未完成" : used(st, pay.id) ? "此付款已用于其他预订" : null;
			if (fail != null) {
				return Reply.fail(fail);
			}
		}
		if (pay != null) {
			pay.userId = u.id;
		}
		Booking b = newBooking(st, u.id, p, items, payWay, r.get("note"), pay == null ? 0 : pay.id);
		List<BookingItem> cart = st.carts.get(r.get("session_id"));
		if (cart != null) {
			cart.removeIf(i -> i.listingId == b.listingId);
		}
		List<String> rows = new ArrayList<String>();
		for (Listing s : ListingEndpoints.similar(st, p, 4)) {
			rows.add(Records.rec(s.id, Records.enc(s.title), s.cover(), s.groupId, Records.enc(s.unit),
					Records.enc(Records.typeText(st, s)), s.cityId, s.reviewCount, Records.enc(s.summary), Records.enc(s.unit),
					Records.enc(Records.area(st, s)), s.hostId, s.status, "", s.wishes.contains(u.id), s.wishes.size(),
					Records.enc(s.prices)));
		}
		return Reply.ok().put("order_id", b.id).put("recommend_pros", Records.list(rows));
	}

	static boolean used(Store st, long paymentId) {
		for (Booking b : st.bookings.values()) {
			if (b.paymentId == paymentId) {
				return true;
			}
		}
		return false;
	}

	/** Stores a new unaccepted booking of listing p for user userId. */
	static Booking newBooking(Store st, long userId, Listing p, List<BookingItem> items, int payWay, String note, long paymentId) {
		Booking b = new Booking();
		b.id = st.nextId();
		b.orderNo = Store.now("yyyyMMdd") + b.id;
		b.userId = userId;
		b.hostId = p.hostId;
		b.listingId = p.id;
		b.status = 0;
		b.time = Store.now("yyyy-MM-dd HH:mm");
		b.amount = ListingEndpoints.money(total(items));
		b.payWay = payWay;
		b.note = note;
		b.paymentId = paymentId;
		b.items.addAll(items);
		st.bookings.put(b.id, b);
		return b;
	}

	/**
	 * status (0 open: unaccepted to under way; 1 closed: finished or canceled; other: all), s, l:
	 * the bookings the user made or hosts, newest first. rc, rl (R-BOOKING: id, order no, amount,
	 * e listing title, status, time).
	 */
	static Reply myBookings(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		int status = r.getInt("status", -1);
		List<Booking> l = new ArrayList<Booking>();
		for (Booking b : r.store.bookings.values()) {
			boolean closed = b.status >= 4;
			if ((b.userId == u.id || b.hostId == u.id) && (status == 0 ? !closed : status == 1 ? closed : true)) {
				l.add(b);
			}
		}
		Collections.reverse(l);
		List<String> rows = new ArrayList<String>();
		for (Booking b : r.page(l)) {
			Listing p = r.store.listings.get(b.listingId);
			rows.add(Records.rec(b.id, b.orderNo, b.amount, Records.enc(p == null ? "" : p.title), b.status, b.time));
		}
		return Reply.ok().put("rc", l.size()).put("rl", Records.list(rows));
	}

	/** The booking order_id when the user made or hosts it, else null. */
	private static Booking booking(Request r, User u) {
		Booking b = r.store.bookings.get(r.getLong("order_id", 0));
		return b != null && (b.userId == u.id || b.hostId == u.id) ? b : null;
	}

	/** order_id, s, l: order, order_item_count, pro_units, order_items (R-BOOKITEM, paged). */
	static Reply myBooking(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Booking b = booking(r, u);
		if (b == null) {
			return Reply.notFound(NO_BOOKING);
		}
		String order = Records.rec(b.id, b.orderNo, b.status, Records.enc(STATUS_TEXT[b.status]), b.time, b.amount, b.payWay,
				Records.enc(b.payWay == 1 ? "在线支付" : "现金支付"), Records.enc(b.note), b.userId, b.hostId);
		List<String> rows = new ArrayList<String>();
		for (BookingItem i : r.page(b.items)) {
			JSONObject tag = new JSONObject();
			try {
				tag.put("type_id", i.typeId).put("code", i.code).put("desc", i.desc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			rows.add(Records.rec(i.id, i.listingId, Records.enc(i.name), Records.enc(i.price), i.qty, Records.enc(tag.toString()),
					ListingEndpoints.money(ListingEndpoints.num(i.price, 0) * i.qty)));
		}
		return Reply.ok().put("order", order).put("order_item_count", b.items.size())
				.put("pro_units", ListingEndpoints.unitsJson(r.store)).put("order_items", Records.list(rows));
	}

	/** order_id: the traveller cancels a booking that is not accepted yet. */
	static Reply cancel(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Booking b = booking(r, u);
		if (b == null || b.userId != u.id) {
			return Reply.notFound(NO_BOOKING);
		}
		if (b.status != 0) {
			return Reply.fail("此预订已不能取消");
		}
		b.status = 5;
		return Reply.ok().put("new_status", STATUS_TEXT[5]);
	}

	/** order_id, order_status (1 accepted .. 5 canceled): the host sets the status; new_status. */
	static Reply update(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Booking b = booking(r, u);
		if (b == null || b.hostId != u.id) {
			return Reply.notFound(NO_BOOKING);
		}
		int s = r.getInt("order_status", -1);
		if (s < 0 || s >= STATUS_TEXT.length) {
			return Reply.fail("预订状态无效");
		}
		b.status = s;
		return Reply.ok().put("new_status", STATUS_TEXT[s]);
	}
}
