// Replacement for the app's own web service (stubs/): provinces, cities and counties (R-LOC lists).
package replacement;

import java.util.ArrayList;
import java.util.List;

public final class RegionEndpoints {
	private RegionEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/g_provinces", r -> Reply.ok().put("provinces", locs(r.store.regions(Region.PROVINCE, 0))));
		ws.add("/ws/g_cities", r -> below(r, "prov_id", Region.PROVINCE, "cities"));
		ws.add("/ws/g_counties", r -> below(r, "city_id", Region.CITY, "counties"));
	}

	private static Reply below(Request r, String param, int level, String key) {
		// "0" is the id of the lists' "choose one" entry: nothing lies below it.
		if (r.getLong(param, 0) == 0) {
			return Reply.ok().put(key, "");
		}
		Region parent = r.store.regions.get(r.getLong(param, 0));
		if (parent == null || parent.level != level) {
			return Reply.notFound("地区不存在");
		}
		return Reply.ok().put(key, locs(r.store.regions(level + 1, parent.id)));
	}

	static String locs(List<Region> l) {
		List<String> out = new ArrayList<String>();
		for (Region g : l) {
			out.add(Records.loc(g));
		}
		return Records.list(out);
	}
}
