// Replacement for the app's own web service (stubs/): the traveller side of listings: search,
// curated lists, a listing's page, wishes, flags and feedback; and the price helpers the other
// groups share (prices are R-PRICES JSON {"<typeId>":[{"code","price","desc"},...]}).
package replacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListingEndpoints {
	static final String NO_LISTING = "旅游项目不存在";

	private ListingEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/tourism/search", ListingEndpoints::search);
		ws.add("/ws/tourism/llist", ListingEndpoints::showList);
		ws.add("/ws/tourism/item", ListingEndpoints::show);
		ws.add("/ws/tourism/wish", ListingEndpoints::wish);
		ws.add("/ws/tourism/my_wishes", ListingEndpoints::myWishes);
		ws.add("/ws/flag", ListingEndpoints::flag);
		ws.add("/ws/feedback", ListingEndpoints::feedback);
	}

	/** keyword, group_id, type_id, price ("min-max", ranges joined by '|'), city_id, sort, s, l. */
	static Reply search(Request r) {
		Store st = r.store;
		List<Listing> found = new ArrayList<Listing>();
		Map<Long, Integer> cities = new LinkedHashMap<Long, Integer>();
		long cityId = r.getLong("city_id", 0);
		for (Listing p : st.shownListings()) {
			if (!matches(st, p, r)) {
				continue;
			}
			cities.merge(p.cityId, 1, Integer::sum);
			if (cityId == 0 || p.cityId == cityId || p.provinceId == cityId || p.countyId == cityId) {
				found.add(p);
			}
		}
		String sort = r.get("sort");
		if ("price".equals(sort) || "price_desc".equals(sort)) {
			found.sort(Comparator.comparingDouble(ListingEndpoints::minPrice));
			if ("price_desc".equals(sort)) {
				java.util.Collections.reverse(found);
			}
		} else if ("new".equals(sort)) {
			found.sort(Comparator.comparingLong((Listing p) -> p.created).reversed());
		} else if ("popular".equals(sort)) {
			found.sort(Comparator.comparingInt((Listing p) -> p.wishes.size()).reversed());
		}
		long viewer = r.getLong("log_ui", 0);
		List<String> rows = new ArrayList<String>();
		for (Listing p : r.page(found)) {
			rows.add(Records.tour(st, p, viewer));
		}
		List<Long> order = new ArrayList<Long>(cities.keySet());
		order.sort((a, b) -> cities.get(b) - cities.get(a));
		List<String> facets = new ArrayList<String>();
		for (Long c : order) {
			if (st.regions.containsKey(c)) {
				facets.add(Records.rec(c, Records.enc(st.regionName(c))));
			}
		}
		Reply reply = Reply.ok().put("rc", found.size()).put("rl", Records.list(rows)).put("facet_cities", Records.list(facets));
		Region city = st.regions.get(cityId);
		if (city != null) {
			reply.put("city_meta", Records.rec(city.id, Records.enc(city.name), Records.abs(city.photo), Records.enc(city.about)));
		}
		return reply;
	}

	private static boolean matches(Store st, Listing p, Request r) {
		if (r.has("group_id") && !r.get("group_id").equals(p.groupId)) {
			return false;
		}
		if (r.has("type_id") && !types(p).contains(r.get("type_id").trim())) {
			return false;
		}
		String text = (p.title + " " + p.summary + " " + p.about + " " + Records.typeText(st, p) + " "
				+ st.regionName(p.provinceId) + " " + st.regionName(p.cityId) + " " + st.regionName(p.countyId) + " "
				+ p.address1).toLowerCase(Locale.ROOT);
		for (String w : r.get("keyword").toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (w.length() > 0 && !text.contains(w)) {
				return false;
			}
		}
		if (r.has("price")) {
			double min = minPrice(p);
			boolean in = false;
			for (String range : r.get("price").split("\\|")) {
				String[] ab = (range + " ").split("-", 2);
				double a = num(ab[0], 0), b = ab.length > 1 ? num(ab[1], Double.MAX_VALUE) : Double.MAX_VALUE;
				in |= min >= 0 && min >= a && min <= b;
			}
			return in;
		}
		return true;
	}

	/** list_id: list_header (id, e title, photo, count) and list_info (R-TOUR list). */
	static Reply showList(Request r) {
		TourList l = r.store.lists.get(r.getLong("list_id", 0));
		if (l == null) {
			return Reply.notFound("列表不存在");
		}
		List<String> rows = new ArrayList<String>();
		for (Long id : l.listingIds) {
			Listing p = r.store.listings.get(id);
			if (p != null && p.isShown()) {
				rows.add(Records.tour(r.store, p, r.getLong("log_ui", 0)));
			}
		}
		return Reply.ok().put("list_header", Records.rec(l.id, Records.enc(l.title), l.photo, rows.size()))
				.put("list_info", Records.list(rows));
	}

	/** pro_id: a shown listing, or one of the viewer's own (host preview). */
	static Reply show(Request r) {
		Store st = r.store;
		Listing p = st.listings.get(r.getLong("pro_id", 0));
		long viewer = r.getLong("log_ui", 0);
		if (p == null || !p.isShown() && (viewer == 0 || p.hostId != viewer)) {
			return Reply.notFound(NO_LISTING);
		}
		User host = st.user(p.hostId);
		List<String> links = new ArrayList<String>();
		for (String l : p.links) {
			links.add(Records.enc(l));
		}
		String info = Records.rec(p.id, Records.enc(p.title), p.cover(), Records.enc(p.summary), Records.enc(p.unit),
				p.groupId, p.typeIds, p.reviewCount > 0 ? 1 : 0, p.reviewCount, Records.enc(st.regionName(p.provinceId)),
				Records.enc(st.regionName(p.cityId)), Records.enc(p.address1), p.hostId, Records.enc(host == null ? "" : host.name),
				Records.userPhoto(host), p.wishes.size(), Records.enc(p.about), Records.enc(String.join(Records.OBJECT_SP, links)),
				Records.enc(p.caution), Records.enc(st.regionName(p.countyId)), Records.enc(p.prices), Records.enc(p.address2),
				p.zip, Records.enc(p.summary));
		List<String> similar = new ArrayList<String>();
		for (Listing s : similar(st, p, 6)) {
			similar.add(Records.rec(s.id, Records.enc(s.title), s.cover(), Records.enc(s.unit), Records.enc(Records.area(st, s)),
					s.groupId, s.cityId, s.reviewCount, Records.enc(s.summary), Records.enc(Records.typeText(st, s)),
					"", s.hostId, s.status, "", s.wishes.size(), Records.enc(s.prices)));
		}
		return Reply.ok().put("pro_info", info).put("pro_units", unitsJson(st)).put("pro_faved", p.wishes.contains(viewer) ? 1 : 0)
				.put("shared_pro_id", p.id).put("pro_photos", String.join(Records.OBJECT_SP, p.photos))
				.put("desc_photos", String.join(Records.OBJECT_SP, p.descPhotos))
				.put("pro_photo_thumb", p.photos.isEmpty() ? "" : Records.abs(p.cover()))
				.put("similar_pros", Records.list(similar));
	}

	/** Other shown listings sharing a type or the city with p, at most max. */
	static List<Listing> similar(Store st, Listing p, int max) {
		List<Listing> l = new ArrayList<Listing>();
		for (Listing s : st.shownListings()) {
			if (l.size() < max && s.id != p.id) {
				boolean near = s.cityId == p.cityId;
				for (String t : types(s)) {
					near |= types(p).contains(t);
				}
				if (near) {
					l.add(s);
				}
			}
		}
		return l;
	}

	/** pro_id: toggles the viewer's wish; pro_id and faved (1 now wished, 0 not). */
	static Reply wish(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Listing p = r.store.listings.get(r.getLong("pro_id", 0));
		if (p == null) {
			return Reply.notFound(NO_LISTING);
		}
		if (!p.wishes.remove(u.id)) {
			p.wishes.add(u.id);
		}
		return Reply.ok().put("pro_id", p.id).put("faved", p.wishes.contains(u.id) ? 1 : 0);
	}

	/** s, l: rc and rl (R-TOUR list) of the shown listings the viewer wished. */
	static Reply myWishes(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		List<Listing> wished = new ArrayList<Listing>();
		for (Listing p : r.store.shownListings()) {
			if (p.wishes.contains(u.id)) {
				wished.add(p);
			}
		}
		List<String> rows = new ArrayList<String>();
		for (Listing p : r.page(wished)) {
			rows.add(Records.tour(r.store, p, u.id));
		}
		return Reply.ok().put("rc", wished.size()).put("rl", Records.list(rows));
	}

	/** item_id, t, d: keeps a report; failure text under "submit". */
	static Reply flag(Request r) {
		String text = r.get("d").trim();
		String fail = !r.has("item_id") ? "举报的项目无效" : text.length() == 0 ? "请输入举报理由" : text.length() > 4000 ? "举报理由太长" : null;
		if (fail != null) {
			return Reply.fail(fail).put("submit", fail);
		}
		Flag f = new Flag();
		f.id = r.store.nextId();
		f.userId = r.getLong("log_ui", 0);
		f.itemId = r.get("item_id");
		f.type = r.get("t");
		f.text = text;
		f.time = Store.now("yyyy-MM-dd HH:mm");
		r.store.flags.add(f);
		return Reply.ok();
	}

	/** em, d, s: keeps a feedback note. */
	static Reply feedback(Request r) {
		if (r.get("em").trim().length() == 0 || r.get("d").trim().length() == 0) {
			return Reply.fail("请填写邮箱和反馈内容");
		}
		Feedback f = new Feedback();
		f.id = r.store.nextId();
		f.userId = r.getLong("log_ui", 0);
		f.email = r.get("em").trim();
		f.text = r.get("d").trim();
		f.source = r.get("s");
		f.time = Store.now("yyyy-MM-dd HH:mm");
		r.store.feedback.add(f);
		return Reply.ok();
	}

	// ---- helpers shared with the booking, checkout and host groups ----

	static List<String> types(Listing p) {
		List<String> l = new ArrayList<String>();
		for (String t : p.typeIds.split(",")) {
			if (t.trim().length() > 0) {
				l.add(t.trim());
			}
		}
		return l;
	}

	/** The listing's prices as JSON; empty when it has none or they don't parse. */
	static JSONObject prices(Listing p) {
		try {
			return new JSONObject(p.prices.length() == 0 ? "{}" : p.prices);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The lowest price of the listing, -1 when it has none. */
	static double minPrice(Listing p) {
		double min = -1;
		JSONObject all = prices(p);
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONArray a = all.optJSONArray(it.next());
			for (int i = 0; a != null && i < a.length(); i++) {
				double v = num(a.optJSONObject(i) == null ? "" : a.optJSONObject(i).optString("price"), -1);
				if (v >= 0 && (min < 0 || v < min)) {
					min = v;
				}
			}
		}
		return min;
	}

	/**
	 * The price item of type typeId whose unit (code or display name) is unit and whose price is
	 * price; null when the listing has none.
	 */
	static JSONObject findPrice(Store st, Listing p, String typeId, String unit, double price) {
		JSONArray a = prices(p).optJSONArray(typeId);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && (unit.equals(o.optString("code")) || unit.equals(unitName(st, o.optString("code"))))
					&& Math.abs(num(o.optString("price"), -1) - price) < 0.005) {
				return o;
			}
		}
		return null;
	}

	static String unitName(Store st, String code) {
		return st.units.getOrDefault(code, code);
	}

	/** R-UNITS: {"<code>":"<name>"}. */
	static String unitsJson(Store st) {
		return new JSONObject(st.units).toString();
	}

	static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
