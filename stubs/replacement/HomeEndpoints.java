// Replacement for the app's own web service (stubs/): start-up and home screen endpoints
// (/ws/hchain/appupdate, /ws/pntar/tourism).
package replacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeEndpoints {
	/** Items of each home section. */
	static final int TOP = 10;

	private HomeEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/hchain/appupdate", HomeEndpoints::appUpdate);
		ws.add("/ws/pntar/tourism", HomeEndpoints::tourismHome);
	}

	/** app_version_info: JSON text of versionUdpInfo, weiboApiInfo, weixinApiInfo. */
	static Reply appUpdate(Request r) {
		Map<String, String> s = r.store.settings;
		String version = Records.rec(s.getOrDefault("app_version", "1.0"), Records.abs(s.getOrDefault("app_apk", "")),
				s.getOrDefault("app_desc", ""), s.getOrDefault("app_check_days", "7"));
		String weibo = Records.rec(s.getOrDefault("weibo_token_url", ""), s.getOrDefault("weibo_app_key", ""),
				s.getOrDefault("weibo_app_secret", ""));
		String weixin = Records.rec(s.getOrDefault("weixin_app_id", ""), s.getOrDefault("weixin_app_secret", ""));
		String info = "{\"versionUdpInfo\":" + Json.quote(version) + ",\"weiboApiInfo\":" + Json.quote(weibo)
				+ ",\"weixinApiInfo\":" + Json.quote(weixin) + "}";
		return Reply.ok().put("app_version_info", info);
	}

	static Reply tourismHome(Request r) {
		Store s = r.store;
		long viewer = r.getLong("log_ui", 0);
		List<Listing> shown = s.shownListings();

		List<String> browsed = new ArrayList<String>();
		for (String id : r.get("browsed_items").split(",")) {
			try {
				Listing p = s.listings.get(Long.parseLong(id.trim()));
				if (p != null && p.isShown() && browsed.size() < TOP) {
					browsed.add(Records.tour(s, p, viewer));
				}
			} catch (NumberFormatException e) {
				// not an id: skipped
			}
		}

		Map<Long, Integer> booked = new LinkedHashMap<Long, Integer>();
		for (Booking b : s.bookings.values()) {
			booked.merge(b.listingId, 1, Integer::sum);
		}
		List<Listing> popular = new ArrayList<Listing>(shown);
		popular.sort(Comparator.comparingInt((Listing p) -> -(p.wishes.size() + booked.getOrDefault(p.id, 0)))
				.thenComparingLong(p -> p.id));
		List<Listing> newest = new ArrayList<Listing>(shown);
		newest.sort(Comparator.comparingLong((Listing p) -> -p.created).thenComparingLong(p -> -p.id));

		Map<String, List<String>> stories = new LinkedHashMap<String, List<String>>();
		for (Story st : s.stories.values()) {
			stories.computeIfAbsent(st.kind, k -> new ArrayList<String>())
					.add(Records.rec(st.id, Records.enc(st.title), Records.abs(st.photo)));
		}

		List<String> lists = new ArrayList<String>();
		for (TourList l : s.lists.values()) {
			int n = 0;
			for (long id : l.listingIds) {
				Listing p = s.listings.get(id);
				n += p != null && p.isShown() ? 1 : 0;
			}
			lists.add(Records.rec(l.id, Records.enc(l.title), l.photo, n));
		}

		Map<Long, Integer> perCity = new LinkedHashMap<Long, Integer>();
		for (Listing p : shown) {
			perCity.merge(p.cityId, 1, Integer::sum);
		}
		List<Long> cities = new ArrayList<Long>(perCity.keySet());
		cities.sort(Comparator.comparingInt((Long c) -> -perCity.get(c)).thenComparingLong(c -> c));
		List<String> hot = new ArrayList<String>();
		for (Long c : cities) {
			Region city = s.regions.get(c);
			if (city != null && hot.size() < TOP) {
				hot.add(Records.rec(city.id, Records.enc(city.name), cityPhoto(s, city)));
			}
		}

		return Reply.ok().put("browsed_items", Records.list(browsed))
				.put("top_popular_items", tours(s, popular, viewer))
				.put("top_tourism_items", tours(s, newest, viewer))
				.put("s01", Records.list(stories.getOrDefault("s01", new ArrayList<String>())))
				.put("s00", Records.list(stories.getOrDefault("s00", new ArrayList<String>())))
				.put("lists_list", Records.list(lists))
				.put("popular_cities", Records.list(hot));
	}

	/** A city's picture, else the cover of its first shown listing. */
	static String cityPhoto(Store s, Region city) {
		if (city.photo.length() > 0) {
			return city.photo;
		}
		for (Listing p : s.shownListings()) {
			if (p.cityId == city.id && p.cover().length() > 0) {
				return p.cover();
			}
		}
		return "";
	}

	private static String tours(Store s, List<Listing> l, long viewer) {
		List<String> out = new ArrayList<String>();
		for (Listing p : l) {
			if (out.size() < TOP) {
				out.add(Records.tour(s, p, viewer));
			}
		}
		return Records.list(out);
	}
}
