// Replacement for the app's own web service (stubs/): the host side of listings: my listings,
// create or import one, the managing views, the save and remove calls, publishing, and the
// listing photo upload. Every call but the list and the create/import ones needs the user to be
// the listing's host.
package replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostEndpoints {
	private HostEndpoints() {
	}

	/** A call on one listing p of the requesting host. */
	interface Edit {
		Reply apply(Request r, Listing p) throws Exception;
	}

	static void register(WebService ws) {
		ws.add("/ws/tourism/lst_my_tourism", HostEndpoints::myListings);
		ws.add("/ws/tourism/create_tourism", HostEndpoints::create);
		ws.add("/ws/tourism/import_tourism", HostEndpoints::create);
		ws.add("/ws/tourism/lst_tourism_properties", HostEndpoints::propertyCatalogue);
		ws.add("/ws/tourism/upl_photos", r -> edit(r, "pro_id", HostEndpoints::uploadPhotos));
		ws.add("/ws/tourism/manage_tourism", r -> edit(r, "pro_id", HostEndpoints::manage));
		ws.add("/ws/tourism/manage_tourism_details", r -> edit(r, "pro_id", (q, p) -> Reply.ok()
				.put("details", Records.rec(p.id, Records.enc(p.about), Records.enc(p.caution)))));
		ws.add("/ws/tourism/manage_tourism_links", r -> edit(r, "pro_id", (q, p) -> Reply.ok().put("outer_links", links(p))));
		ws.add("/ws/tourism/manage_tourism_photos", r -> edit(r, "pro_id", (q, p) -> Reply.ok()
				.put("pro_photos", String.join(Records.OBJECT_SP, p.photos))));
		ws.add("/ws/tourism/manage_tourism_price", r -> edit(r, "pro_id", HostEndpoints::managePrice));
		ws.add("/ws/tourism/manage_tourism_prices", r -> edit(r, "pro_id", (q, p) -> Reply.ok().put("type_id", p.typeIds)
				.put("prices", Records.enc(p.prices))));
		ws.add("/ws/tourism/manage_tourism_properties", r -> edit(r, "pro_id", HostEndpoints::properties));
		ws.add("/ws/tourism/publish_tourism", r -> edit(r, "pro_id", HostEndpoints::publish));
		ws.add("/ws/tourism/save_tourism_title", r -> edit(r, "pro_id", HostEndpoints::saveTitle));
		ws.add("/ws/tourism/save_tourism_summary", r -> edit(r, "pro_id", (q, p) -> {
			p.summary = q.get("summary").trim();
			return Reply.ok();
		}));
		ws.add("/ws/tourism/save_tourism_type", r -> edit(r, "item_id", HostEndpoints::saveType));
		ws.add("/ws/tourism/save_tourism_location", r -> edit(r, "pro_id", HostEndpoints::saveLocation));
		ws.add("/ws/tourism/save_tourism_detail", r -> edit(r, "pro_id", HostEndpoints::saveDetail));
		ws.add("/ws/tourism/save_tourism_link", r -> edit(r, "pro_id", HostEndpoints::saveLink));
		ws.add("/ws/tourism/save_tourism_property", r -> edit(r, "pro_id", HostEndpoints::saveProperty));
		ws.add("/ws/tourism/save_tourism_activity_price", r -> edit(r, "pro_id", HostEndpoints::savePrice));
		ws.add("/ws/tourism/remove_tourism_activity_price", r -> edit(r, "pro_id", HostEndpoints::removePrice));
		ws.add("/ws/tourism/remove_tourism_link", r -> edit(r, "pro_id", (q, p) -> {
			p.links.remove(q.get("link_url"));
			return Reply.ok().put("outer_link", q.get("link_url"));
		}));
		ws.add("/ws/tourism/remove_tourism_property", r -> edit(r, "pro_id", (q, p) -> {
			p.properties.removeIf(pr -> q.get("property_id").equals("" + pr.id));
			return Reply.ok().put("id", q.get("property_id"));
		}));
		ws.add("/ws/tourism/remove_tourism", r -> edit(r, "pro_id", (q, p) -> {
			q.store.listings.remove(p.id);
			for (TourList l : q.store.lists.values()) {
				l.listingIds.remove(p.id);
			}
			return Reply.ok();
		}));
	}

	/** Runs e on the listing named by key when the requesting user hosts it. */
	static Reply edit(Request r, String key, Edit e) throws Exception {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Listing p = r.store.listings.get(r.getLong(key, 0));
		if (p == null || p.hostId != u.id) {
			return Reply.notFound(ListingEndpoints.NO_LISTING);
		}
		return e.apply(r, p);
	}

	/** s, l: rc, rl (R-MTOUR: id, e title, cover, e type names, e status text), newest first. */
	static Reply myListings(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		List<Listing> l = r.store.listingsOf(u.id);
		Collections.reverse(l);
		List<String> rows = new ArrayList<String>();
		for (Listing p : r.page(l)) {
			String status = p.isShown() ? "已发布" : p.status == Listing.PUBLISHED ? "已下线" : "未发布";
			rows.add(Records.rec(p.id, Records.enc(p.title), p.cover(), Records.enc(Records.typeText(r.store, p)), Records.enc(status)));
		}
		return Reply.ok().put("rc", l.size()).put("rl", Records.list(rows));
	}

	/**
	 * group_id, type_id, city_id (and for an import link_url, title, price as R-PRICES JSON; its
	 * types may come later): a new draft listing of the user; item_id.
	 */
	static Reply create(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		Region city = r.store.regions.get(r.getLong("city_id", 0));
		String types = validTypes(r.store, r.get("type_id"));
		boolean imp = r.path.endsWith("import_tourism");
		if (city == null || city.level != Region.CITY || !r.get("group_id").matches("[0-2]") || !imp && types.length() == 0
				|| imp && !r.has("link_url")) {
			return Reply.fail("项目信息无效");
		}
		Listing p = new Listing();
		p.id = r.store.nextId();
		p.hostId = u.id;
		p.groupId = r.get("group_id");
		p.typeIds = types;
		p.provinceId = city.parentId;
		p.cityId = city.id;
		p.created = System.currentTimeMillis();
		if (imp) {
			p.links.add(r.get("link_url").trim());
			p.title = r.get("title").trim();
			try {
				setPrices(r.store, p, new JSONObject(r.get("price")));
			} catch (Exception e) {
				// no prices given
			}
		}
		r.store.listings.put(p.id, p);
		return Reply.ok().put("item_id", p.id);
	}

	/** The known type ids among the ','-joined ids, joined by ','. */
	static String validTypes(Store st, String ids) {
		List<String> l = new ArrayList<String>();
		for (String t : ids.split(",")) {
			if (st.settings.containsKey("type_" + t.trim()) && !l.contains(t.trim())) {
				l.add(t.trim());
			}
		}
		return String.join(",", l);
	}

	private static String id(long id) {
		return id == 0 ? "" : "" + id;
	}

	/**
	 * item (0 id, 1 e title, 2 e summary, 3 e unit, 4 cover, 5 status, 6 created, 7 group id, 8
	 * type ids, 9 province id, 10 city id, 11 county id, 12 e address1, 13 e address2, 14 e zip, 15
	 * e about, 16 e caution, 17 wishes, 18 reviews, 19 online 1/0, 20 e prices) and pro_photos.
	 */
	static Reply manage(Request r, Listing p) {
		return Reply.ok().put("item", Records.rec(p.id, Records.enc(p.title), Records.enc(p.summary), Records.enc(p.unit),
				p.cover(), p.status, p.created, p.groupId, p.typeIds, id(p.provinceId), id(p.cityId), id(p.countyId),
				Records.enc(p.address1), Records.enc(p.address2), Records.enc(p.zip), Records.enc(p.about), Records.enc(p.caution),
				p.wishes.size(), p.reviewCount, p.isShown() ? 1 : 0, Records.enc(p.prices)))
				.put("pro_photos", String.join(Records.OBJECT_SP, p.photos));
	}

	private static String links(Listing p) {
		List<String> l = new ArrayList<String>();
		for (String s : p.links) {
			l.add(Records.enc(s));
		}
		return Records.list(l);
	}

	/** type_id: price ({"<typeId>":[items]}, plain JSON) and pro_units. */
	static Reply managePrice(Request r, Listing p) throws Exception {
		JSONArray a = ListingEndpoints.prices(p).optJSONArray(r.get("type_id"));
		return Reply.ok().put("price", new JSONObject().put(r.get("type_id"), a == null ? new JSONArray() : a).toString())
				.put("pro_units", ListingEndpoints.unitsJson(r.store));
	}

	/** properties: id, e key, e value. */
	static Reply properties(Request r, Listing p) {
		List<String> l = new ArrayList<String>();
		for (Property pr : p.properties) {
			l.add(Records.rec(pr.id, Records.enc(pr.key), Records.enc(pr.value)));
		}
		return Reply.ok().put("properties", Records.list(l));
	}

	/** The property catalogue of the data file ("code:name" words of the setting "properties"). */
	static List<String[]> catalogue(Store st) {
		List<String[]> l = new ArrayList<String[]>();
		for (String w : st.settings.getOrDefault("properties", "").trim().split("\\s+")) {
			int c = w.indexOf(':');
			if (c > 0) {
				l.add(new String[] { w.substring(0, c), w.substring(c + 1) });
			}
		}
		return l;
	}

	/** s, l: properties (e name, code). */
	static Reply propertyCatalogue(Request r) {
		List<String> l = new ArrayList<String>();
		for (String[] c : r.page(catalogue(r.store))) {
			l.add(Records.rec(Records.enc(c[1]), c[0]));
		}
		return Reply.ok().put("properties", Records.list(l));
	}

	/** Publishes the listing (it needs a title); search then finds it. */
	static Reply publish(Request r, Listing p) {
		if (p.title.trim().length() == 0) {
			return Reply.fail("请先填写标题");
		}
		p.status = Listing.PUBLISHED;
		p.online = true;
		return Reply.ok();
	}

	static Reply saveTitle(Request r, Listing p) {
		if (r.get("title").trim().length() == 0) {
			return Reply.fail("请填写标题");
		}
		p.title = r.get("title").trim();
		return Reply.ok();
	}

	/** item_id, type_id (','-joined). */
	static Reply saveType(Request r, Listing p) {
		String types = validTypes(r.store, r.get("type_id"));
		if (types.length() == 0) {
			return Reply.fail("请选择类型");
		}
		p.typeIds = types;
		return Reply.ok();
	}

	/** city_id, county_id (may be empty), address1, address2, zip. */
	static Reply saveLocation(Request r, Listing p) {
		Region city = r.store.regions.get(r.getLong("city_id", 0));
		Region county = r.store.regions.get(r.getLong("county_id", 0));
		if (city == null || city.level != Region.CITY || r.has("county_id") && (county == null || county.parentId != city.id)) {
			return Reply.fail("地点无效");
		}
		p.provinceId = city.parentId;
		p.cityId = city.id;
		p.countyId = county == null ? 0 : county.id;
		p.address1 = r.get("address1").trim();
		p.address2 = r.get("address2").trim();
		p.zip = r.get("zip").trim();
		return Reply.ok();
	}

	/** detail_code (AP about, AC caution), detail. */
	static Reply saveDetail(Request r, Listing p) {
		if ("AP".equals(r.get("detail_code"))) {
			p.about = r.get("detail").trim();
		} else if ("AC".equals(r.get("detail_code"))) {
			p.caution = r.get("detail").trim();
		} else {
			return Reply.fail("内容类型无效");
		}
		return Reply.ok();
	}

	static Reply saveLink(Request r, Listing p) {
		String link = r.get("link_url").trim();
		if (link.length() == 0) {
			return Reply.fail("请填写链接");
		}
		if (!p.links.contains(link)) {
			p.links.add(link);
		}
		return Reply.ok();
	}

	/**
	 * property_code (a row id: new value of that row; a catalogue code or free text: the key) and
	 * property (value): id, key, value of the row saved.
	 */
	static Reply saveProperty(Request r, Listing p) {
		String code = r.get("property_code").trim(), value = r.get("property").trim();
		if (code.length() == 0 || value.length() == 0) {
			return Reply.fail("请填写属性");
		}
		Property row = null;
		String key = code;
		for (String[] c : catalogue(r.store)) {
			if (c[0].equals(code)) {
				key = c[1];
			}
		}
		for (Property pr : p.properties) {
			if (code.equals("" + pr.id) || key.equals(pr.key)) {
				row = pr;
			}
		}
		if (row == null) {
			row = new Property();
			row.id = r.store.nextId();
			row.key = key;
			p.properties.add(row);
		}
		row.value = value;
		return Reply.ok().put("id", row.id).put("key", row.key).put("value", row.value);
	}

	/** Whether two price items have the same code, price and desc. */
	static boolean samePrice(JSONObject a, JSONObject b) {
		return a.optString("code").equals(b.optString("code")) && a.optString("desc").equals(b.optString("desc"))
				&& Math.abs(ListingEndpoints.num(a.optString("price"), -1) - ListingEndpoints.num(b.optString("price"), -2)) < 0.005;
	}

	/** Stores prices (types without items dropped) and takes the unit text from the first item. */
	static void setPrices(Store st, Listing p, JSONObject all) throws Exception {
		JSONObject kept = new JSONObject();
		String unit = "";
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = all.optJSONArray(k);
			if (a != null && a.length() > 0) {
				kept.put(k, a);
				unit = unit.length() > 0 ? unit : ListingEndpoints.unitName(st, a.getJSONObject(0).optString("code"));
			}
		}
		p.prices = kept.length() == 0 ? "" : kept.toString();
		p.unit = unit;
	}

	/** price ({"type_id","code","price","desc"}), price_rep ({"<typeId>":item} to replace, or empty). */
	static Reply savePrice(Request r, Listing p) throws Exception {
		JSONObject in = new JSONObject(r.get("price"));
		String type = in.optString("type_id");
		double v = ListingEndpoints.num(in.optString("price"), -1);
		if (!ListingEndpoints.types(p).contains(type) || in.optString("code").length() == 0 || v <= 0) {
			return Reply.fail("价格无效");
		}
		JSONObject item = new JSONObject().put("code", in.optString("code")).put("price", ListingEndpoints.money(v))
				.put("desc", in.optString("desc").trim());
		JSONObject all = ListingEndpoints.prices(p);
		JSONArray a = all.optJSONArray(type) == null ? new JSONArray() : all.optJSONArray(type);
		JSONObject old = r.has("price_rep") ? new JSONObject(r.get("price_rep")).optJSONObject(type) : null;
		int at = -1;
		for (int i = 0; old != null && i < a.length(); i++) {
			if (samePrice(a.getJSONObject(i), old)) {
				at = i;
			}
		}
		if (old != null && at < 0) {
			return Reply.fail("要修改的价格不存在");
		}
		a.put(at < 0 ? a.length() : at, item);
		setPrices(r.store, p, all.put(type, a));
		return Reply.ok();
	}

	/** price (one item as JSON text): removes the equal item; price echoes the text posted. */
	static Reply removePrice(Request r, Listing p) throws Exception {
		JSONObject gone = new JSONObject(r.get("price"));
		JSONObject all = ListingEndpoints.prices(p);
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			JSONArray a = all.optJSONArray(it.next());
			for (int i = 0; a != null && i < a.length(); i++) {
				if (samePrice(a.getJSONObject(i), gone)) {
					a.remove(i);
					setPrices(r.store, p, all);
					return Reply.ok().put("price", r.get("price"));
				}
			}
		}
		return Reply.fail("价格不存在");
	}

	/** Multipart: pro_id, city_id, file parts: adds the photos; rl = their paths. */
	static Reply uploadPhotos(Request r, Listing p) {
		List<String> paths = new ArrayList<String>();
		for (Upload u : r.files) {
			if (u.data.length > 0) {
				paths.add(r.store.keepFile("upload/biz/", u));
			}
		}
		if (paths.isEmpty()) {
			return Reply.fail("请选择照片");
		}
		p.photos.addAll(paths);
		return Reply.ok().put("rl", Records.list(paths));
	}
}
