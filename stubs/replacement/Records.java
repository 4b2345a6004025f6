// Replacement for the app's own web service (stubs/): the packed record layouts of its replies
// (',' between items, "<@>" between fields, free text URL-encoded UTF-8; no record ends in an
// empty field).
package replacement;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.quararo.util.Configuration;

public final class Records {
	public static final String VALUE_SP = "<@>";
	public static final String OBJECT_SP = ",";

	private Records() {
	}

	/** Free text inside a packed string: form-URL-encoded UTF-8. */
	public static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	/** Fields joined by "<@>"; an empty last field gets a " " field after it. */
	public static String rec(Object... fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				b.append(VALUE_SP);
			}
			b.append(fields[i] == null ? "" : String.valueOf(fields[i]));
		}
		if (fields.length > 0 && (fields[fields.length - 1] == null || String.valueOf(fields[fields.length - 1]).length() == 0)) {
			b.append(VALUE_SP).append(' ');
		}
		return b.toString();
	}

	/** Items joined by ','. */
	public static String list(List<String> items) {
		return String.join(OBJECT_SP, items);
	}

	/** Absolute URL of a path relative to website_root. */
	public static String abs(String path) {
		return Configuration.getString("website_root") + path;
	}

	/** A user's photo path, or the blank one when there is none. */
	public static String userPhoto(User u) {
		if (u != null && u.photo.length() > 0) {
			return u.photo;
		}
		return Configuration.getString("blank_user_small");
	}

	/** R-LOC: id, e name. */
	public static String loc(Region r) {
		return rec(r.id, enc(r.name));
	}

	/** Text of a listing's type ids, from the data file's type names. */
	public static String typeText(Store store, Listing p) {
		StringBuilder b = new StringBuilder();
		for (String t : p.typeIds.split(",")) {
			String name = store.settings.get("type_" + t.trim());
			if (name != null) {
				b.append(b.length() > 0 ? " " : "").append(name);
			}
		}
		return b.toString();
	}

	/** Area of a listing: county, else city name. */
	public static String area(Store store, Listing p) {
		String a = store.regionName(p.countyId);
		return a.length() > 0 ? a : store.regionName(p.cityId);
	}

	/**
	 * R-TOUR: 0 id, 1 e title, 2 photo, 3 group id, 4 e unit, 5 e area, 6 city id, 7 review count,
	 * 8 e summary, 9 e tag (type text), 10 e host name, 11 host uid, 12 status, 13 host photo,
	 * 14 wished by viewerId true/false, 15 wish count, 16 e R-PRICES.
	 */
	public static String tour(Store store, Listing p, long viewerId) {
		User host = store.user(p.hostId);
		return rec(p.id, enc(p.title), p.cover(), p.groupId, enc(p.unit), enc(area(store, p)), p.cityId,
				p.reviewCount, enc(p.summary), enc(typeText(store, p)), enc(host == null ? "" : host.name), p.hostId,
				p.status, userPhoto(host), p.wishes.contains(viewerId), p.wishes.size(), enc(p.prices));
	}

	/**
	 * R-MSG: 0 id, 1 poster uid, 2 e poster name, 3 poster photo (absolute URL), 4 e text, 5 type,
	 * 6 read 0/1, 7 post time.
	 */
	public static String msg(Store store, Msg m) {
		User from = store.user(m.fromId);
		String name = from == null ? store.settings.getOrDefault("system_name", "") : from.name;
		return rec(m.id, m.fromId, enc(name), abs(userPhoto(from)), enc(m.text), m.type, m.read ? 1 : 0, m.time);
	}
}
