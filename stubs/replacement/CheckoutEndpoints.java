// Replacement for the app's own web service (stubs/): payment and the older product cart
// checkout. Billing stand-in: a payment is prepared for the cart of a session and stays unpaid;
// nothing here marks it paid (only test code sets Payment.paid). The signing answers compute
// stand-in signatures (WeChat: MD5 of the posted text, as the app builds it with the key; Alipay:
// SHA-256 of key and text); the result notices report what the store holds: R-PAY once the
// payment is paid, an empty "payment" while it is not.
package replacement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CheckoutEndpoints {
	private CheckoutEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/tourism/t_chk_prepay", CheckoutEndpoints::prepay);
		ws.add("/ws/tourism/t_chk_show_cart", CheckoutEndpoints::showCart);
		ws.add("/ws/g_chk_show_pay_info", CheckoutEndpoints::showCart);
		ws.add("/ws/tchk_alipay_sign", CheckoutEndpoints::alipaySign);
		ws.add("/ws/tchk_wechatpay_sign", CheckoutEndpoints::wechatpaySign);
		ws.add("/ws/chk_wechat_prepay", CheckoutEndpoints::wechatPrepay);
		ws.add("/ws/tourism/t_chk_alipay_syn_notice", r -> notice(r, "alipay_partner"));
		ws.add("/ws/chk_alipay_syn_notice", r -> notice(r, "alipay_partner"));
		ws.add("/ws/tourism/t_chk_wechatpay_syn_notice", r -> notice(r, "wechat_mch_id"));
		ws.add("/ws/chk_wechatpay_syn_notice", r -> notice(r, "wechat_mch_id"));
		ws.add("/ws/chk_step1", CheckoutEndpoints::step1);
		ws.add("/ws/chk_step2", CheckoutEndpoints::step2);
		ws.add("/ws/chk_step3", CheckoutEndpoints::step3);
		ws.add("/ws/my_delivery_addrs", CheckoutEndpoints::deliveryAddrs);
		ws.add("/ws/show_delivery_addr", CheckoutEndpoints::deliveryAddr);
	}

	private static String setting(Store st, String key) {
		return st.settings.getOrDefault(key, "");
	}

	private static List<BookingItem> cart(Request r) {
		List<BookingItem> c = r.store.carts.get(r.get("session_id"));
		return c == null ? new ArrayList<BookingItem>() : c;
	}

	/**
	 * The unpaid, unused payment of this user and session, made when there is none; its amount is
	 * the session's cart total.
	 */
	static Payment sessionPayment(Request r) {
		long uid = r.getLong("log_ui", 0);
		Payment pay = null;
		for (Payment p : r.store.payments.values()) {
			if (!p.paid && p.userId == uid && p.sessionId.equals(r.get("session_id")) && !BookingEndpoints.used(r.store, p.id)) {
				pay = p;
			}
		}
		if (pay == null) {
			pay = new Payment();
			pay.id = r.store.nextId();
			pay.userId = uid;
			pay.sessionId = r.get("session_id");
			r.store.payments.put(pay.id, pay);
		}
		pay.amount = ListingEndpoints.money(BookingEndpoints.total(cart(r)));
		return pay;
	}

	/** A payment the request may see: the user's or one made logged out; null otherwise. */
	static Payment payment(Request r, String key) {
		Payment p = r.store.payments.get(r.getLong(key, 0));
		return p != null && (p.userId == 0 || p.userId == r.getLong("log_ui", 0)) ? p : null;
	}

	/** session_id, pay_id?: pay_id of the session's payment (or of pay_id when it is the user's). */
	static Reply prepay(Request r) {
		Payment p = payment(r, "pay_id");
		return Reply.ok().put("pay_id", (p != null && !p.paid ? p : sessionPayment(r)).id);
	}

	/** session_id: the pay screens' partner data with the session's payment id, user_ip, i_c, t_a. */
	static Reply showCart(Request r) {
		Store st = r.store;
		Payment p = sessionPayment(r);
		int count = 0;
		for (BookingItem b : cart(r)) {
			count += b.qty;
		}
		return Reply.ok()
				.put("alipay_info", Records.rec(Records.enc(setting(st, "alipay_partner")), Records.enc(setting(st, "alipay_seller")),
						Records.enc(setting(st, "alipay_key")), setting(st, "alipay_sign_type"), p.id))
				.put("wechatpay_info", Records.rec(setting(st, "wechat_mch_id"), setting(st, "wechat_api_key"),
						setting(st, "wechat_sign_type"), p.id))
				.put("user_ip", "127.0.0.1").put("i_c", count).put("t_a", p.amount);
	}

	/**
	 * With order_info (the app's own unsigned Alipay string): order_info and its sign. Without it
	 * (pc, subject optional): the complete signed pay string of the session's payment, order_info,
	 * and payment_id.
	 */
	static Reply alipaySign(Request r) throws Exception {
		Store st = r.store;
		String key = setting(st, "alipay_key");
		if (r.has("order_info")) {
			return Reply.ok().put("order_info", r.get("order_info")).put("sign", sign(key, r.get("order_info")));
		}
		Payment p = sessionPayment(r);
		if (ListingEndpoints.num(p.amount, 0) <= 0) {
			return Reply.fail("没有要付款的预订");
		}
		String root = com.quararo.util.Configuration.getString("website_root");
		String order = "partner=\"" + setting(st, "alipay_partner") + "\"&seller_id=\"" + setting(st, "alipay_seller")
				+ "\"&out_trade_no=\"" + p.id + "\"&subject=\"" + (r.has("subject") ? r.get("subject") : "预订")
				+ "\"&body=\"" + (r.has("pc") ? r.get("pc") : "booking") + "\"&total_fee=\"" + p.amount
				+ "\"&notify_url=\"" + root + "pntarws/ws/tourism/t_alipay_asyn_notice\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		order += "&sign=\"" + Records.enc(sign(key, order)) + "\"&sign_type=\"" + setting(st, "alipay_sign_type") + "\"";
		return Reply.ok().put("order_info", order).put("payment_id", p.id);
	}

	/** Stand-in of an RSA signature: Base64 of SHA-256 over key and text. */
	static String sign(String key, String text) throws Exception {
		MessageDigest d = MessageDigest.getInstance("SHA-256");
		return Base64.getEncoder().encodeToString(d.digest((key + "\n" + text).getBytes(StandardCharsets.UTF_8)));
	}

	static String md5(String text) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02X", x));
		}
		return b.toString();
	}

	/** order_info ("k=v&...&key=<api key>"): order_info and sign (upper-case MD5). */
	static Reply wechatpaySign(Request r) throws Exception {
		if (!r.has("order_info")) {
			return Reply.fail("签名失败");
		}
		return Reply.ok().put("order_info", r.get("order_info")).put("sign", md5(r.get("order_info")));
	}

	private static final Pattern TAG = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL);

	/**
	 * order_info (unified order XML whose body is the payment id): prepay_id, when the sign fits
	 * the other fields and the key, the merchant is ours and the payment is open.
	 */
	static Reply wechatPrepay(Request r) throws Exception {
		Map<String, String> f = new TreeMap<String, String>();
		Matcher m = TAG.matcher(r.get("order_info"));
		while (m.find()) {
			f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet()) {
			if (!"sign".equals(e.getKey())) {
				b.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		b.append("key=").append(setting(r.store, "wechat_api_key"));
		Payment p = r.store.payments.get((long) ListingEndpoints.num(f.getOrDefault("body", ""), 0));
		if (!md5(b.toString()).equals(f.get("sign")) || !setting(r.store, "wechat_mch_id").equals(f.get("mch_id"))) {
			return Reply.fail("签名无效");
		}
		if (p == null || p.paid) {
			return Reply.fail("付款不存在");
		}
		return Reply.ok().put("prepay_id", "wx" + p.id + "x" + r.store.nextId());
	}

	/** payment_id: payment (R-PAY: id, e partner, amount, e partner) once paid; "" while unpaid. */
	static Reply notice(Request r, String partnerKey) {
		Payment p = payment(r, "payment_id");
		if (p == null) {
			return Reply.notFound("付款不存在");
		}
		String partner = Records.enc(setting(r.store, partnerKey));
		return Reply.ok().put("payment", p.paid ? Records.rec(p.id, partner, p.amount, partner) : "");
	}

	// ---- product cart checkout (CheckoutStep1..3) ----

	/** session_id: i_c, t_a, pro_ids, prices, qunits, quantities, order_items (R-CARTITEM). */
	static Reply step1(Request r) {
		Reply reply = cartInfo(r, Reply.ok());
		List<String> ids = new ArrayList<String>(), prices = new ArrayList<String>(), qus = new ArrayList<String>(),
				qs = new ArrayList<String>(), rows = new ArrayList<String>();
		long uid = r.getLong("log_ui", 0);
		for (BookingItem b : cart(r)) {
			Listing p = r.store.listings.get(b.listingId);
			ids.add("" + b.listingId);
			prices.add(b.price);
			qus.add(BookingEndpoints.qu(r.store, b));
			qs.add("" + b.qty);
			rows.add(Records.rec(b.listingId, Records.enc(b.name), p == null ? "" : p.cover(), b.price,
					Records.enc(BookingEndpoints.qu(r.store, b) + (b.desc.length() > 0 ? " " + b.desc : "")), b.qty,
					ListingEndpoints.money(ListingEndpoints.num(b.price, 0) * b.qty), p != null && p.wishes.contains(uid)));
		}
		return reply.put("pro_ids", String.join(",", ids)).put("prices", String.join(",", prices))
				.put("qunits", String.join(",", qus)).put("quantities", String.join(",", qs)).put("order_items", Records.list(rows));
	}

	private static Reply cartInfo(Request r, Reply reply) {
		int count = 0;
		for (BookingItem b : cart(r)) {
			count += b.qty;
		}
		return reply.put("i_c", count).put("t_a", ListingEndpoints.money(BookingEndpoints.total(cart(r))));
	}

	/**
	 * session_id, pro_ids, qunits, quantities (the quantities the cart screen shows),
	 * delivery_address_id: sets the cart's quantities; the address to start from, the region
	 * choices, i_c, t_a.
	 */
	static Reply step2(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		String[] ids = r.get("pro_ids").split(","), qus = r.get("qunits").split(","), qs = r.get("quantities").split(",");
		for (int i = 0; i < ids.length && i < qus.length && i < qs.length; i++) {
			for (BookingItem b : cart(r)) {
				if (ids[i].equals("" + b.listingId) && qus[i].equals(BookingEndpoints.qu(r.store, b))) {
					b.qty = (int) ListingEndpoints.num(qs[i], b.qty);
				}
			}
		}
		cart(r).removeIf(b -> b.qty <= 0);
		if (cart(r).isEmpty()) {
			return Reply.fail("购物车是空的");
		}
		DeliveryAddr a = r.store.deliveryAddrs.get(r.getLong("delivery_address_id", 0));
		int count = 0;
		for (DeliveryAddr d : r.store.deliveryAddrs.values()) {
			if (d.userId == u.id) {
				count++;
				if (a == null || a.userId != u.id) {
					a = d;
				}
			}
		}
		Reply reply = regions(r.store, a, cartInfo(r, Reply.ok())).put("del_addr_list_size", count);
		if (a != null && a.userId == u.id) {
			reply.put("del_addr_latest", addr(a));
		}
		return reply;
	}

	/** prov_sel, city_sel, county_sel of a (or ""), prov_info, cities_info, counties_info (R-LOC). */
	private static Reply regions(Store st, DeliveryAddr a, Reply reply) {
		long prov = a == null ? 0 : a.provinceId, city = a == null ? 0 : a.cityId;
		reply.put("prov_sel", prov == 0 ? "" : prov).put("city_sel", city == 0 ? "" : city)
				.put("county_sel", a == null || a.countyId == 0 ? "" : a.countyId);
		return reply.put("prov_info", locs(st.regions(Region.PROVINCE, 0))).put("cities_info", locs(st.regions(Region.CITY, prov)))
				.put("counties_info", locs(st.regions(Region.COUNTY, city)));
	}

	private static String locs(List<Region> l) {
		List<String> rows = new ArrayList<String>();
		for (Region g : l) {
			rows.add(Records.loc(g));
		}
		return Records.list(rows);
	}

	/** R-ADDR: id, e name, e phone, e detail. */
	private static String addr(DeliveryAddr a) {
		return Records.rec(a.id, Records.enc(a.name), Records.enc(a.phone), Records.enc(a.detail));
	}

	/**
	 * session_id, province, city, county, consignee, phone, deliver_way, pay_way, deliver_time,
	 * address, delivery_address_id, note, payment_id: keeps the address and makes one booking per
	 * listing of the cart (paid online: the payment must be paid), then empties the cart.
	 * recommend_pros (R-DPROD).
	 */
	static Reply step3(Request r) {
		Store st = r.store;
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		if (cart(r).isEmpty()) {
			return Reply.fail("购物车是空的");
		}
		if (!r.has("consignee") || !r.has("phone") || !r.has("address") || !st.regions.containsKey(r.getLong("city", 0))) {
			return Reply.fail("请填写完整的收货信息");
		}
		int payWay = r.getInt("pay_way", 1);
		Payment pay = payment(r, "payment_id");
		if (payWay == 1 && (pay == null || !pay.paid || BookingEndpoints.used(st, pay.id))) {
			return Reply.fail(pay != null && pay.paid ? "此付款已用于其他预订" : "付款尚未完成");
		}
		DeliveryAddr a = st.deliveryAddrs.get(r.getLong("delivery_address_id", 0));
		if (a == null || a.userId != u.id) {
			a = new DeliveryAddr();
			a.id = st.nextId();
			a.userId = u.id;
		}
		a.name = r.get("consignee");
		a.phone = r.get("phone");
		a.provinceId = r.getLong("province", 0);
		a.cityId = r.getLong("city", 0);
		a.countyId = r.getLong("county", 0);
		a.detail = r.get("address");
		st.deliveryAddrs.remove(a.id);
		st.deliveryAddrs.put(a.id, a);
		Map<Long, List<BookingItem>> byListing = new LinkedHashMap<Long, List<BookingItem>>();
		for (BookingItem b : cart(r)) {
			byListing.computeIfAbsent(b.listingId, k -> new ArrayList<BookingItem>()).add(b);
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<Long, List<BookingItem>> e : byListing.entrySet()) {
			Listing p = st.listings.get(e.getKey());
			if (p == null) {
				continue;
			}
			Booking b = BookingEndpoints.newBooking(st, u.id, p, e.getValue(), payWay, r.get("note"), pay == null ? 0 : pay.id);
			b.deliveryAddrId = a.id;
			for (Listing s : ListingEndpoints.similar(st, p, 2)) {
				double min = ListingEndpoints.minPrice(s);
				rows.add(Records.rec(s.id, Records.enc(s.title), s.cover(), min < 0 ? "0.00" : ListingEndpoints.money(min), s.groupId,
						Records.enc(s.unit), s.cityId, s.reviewCount, Records.enc(Records.area(st, s)), s.hostId,
						Records.enc(Records.typeText(st, s))));
			}
		}
		cart(r).clear();
		return Reply.ok().put("recommend_pros", Records.list(rows));
	}

	/** del_addr_list: the user's addresses (id, e name, e phone, e province, e city, e county, e detail). */
	static Reply deliveryAddrs(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		List<String> rows = new ArrayList<String>();
		for (DeliveryAddr a : r.store.deliveryAddrs.values()) {
			if (a.userId == u.id) {
				rows.add(Records.rec(a.id, Records.enc(a.name), Records.enc(a.phone), Records.enc(r.store.regionName(a.provinceId)),
						Records.enc(r.store.regionName(a.cityId)), Records.enc(r.store.regionName(a.countyId)), Records.enc(a.detail)));
			}
		}
		return Reply.ok().put("del_addr_list", Records.list(rows));
	}

	/** delivery_address_id: del_addr (R-ADDR) and the region choices of that address. */
	static Reply deliveryAddr(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		DeliveryAddr a = r.store.deliveryAddrs.get(r.getLong("delivery_address_id", 0));
		if (a == null || a.userId != u.id) {
			return Reply.notFound("地址不存在");
		}
		return regions(r.store, a, Reply.ok()).put("del_addr", addr(a));
	}
}
