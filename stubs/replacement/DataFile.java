// Replacement for the app's own web service (stubs/): loads the data file (data.txt) into the
// store at start. Plain text, UTF-8: "[kind]" starts a record, "key = value" lines follow (a key
// may repeat), '#' starts a comment line. Kinds: app, types, units, province, city, county,
// user, listing, story, list. Lists inside a value are separated by spaces (a listing's
// "types" by commas, as the app sends them).
package replacement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataFile {
	private DataFile() {
	}

	/** One "[kind]" record: its values by key, in file order. */
	static class Rec {
		final String kind;
		final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

		Rec(String kind) {
			this.kind = kind;
		}

		String get(String key) {
			List<String> l = values.get(key);
			return l == null ? "" : l.get(0);
		}

		List<String> all(String key) {
			List<String> l = values.get(key);
			return l == null ? new ArrayList<String>() : l;
		}

		long num(String key) {
			String v = get(key);
			return v.length() == 0 ? 0 : Long.parseLong(v);
		}

		List<String> words(String key) {
			List<String> l = new ArrayList<String>();
			for (String w : get(key).split("\\s+")) {
				if (w.length() > 0) {
					l.add(w);
				}
			}
			return l;
		}
	}

	public static void load(Path file, Store store) throws IOException {
		for (Rec r : parse(Files.readAllLines(file, StandardCharsets.UTF_8))) {
			apply(r, store);
		}
	}

	static List<Rec> parse(List<String> lines) {
		List<Rec> recs = new ArrayList<Rec>();
		Rec cur = null;
		for (String raw : lines) {
			String line = raw.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				cur = new Rec(line.substring(1, line.length() - 1).trim());
				recs.add(cur);
				continue;
			}
			int eq = line.indexOf('=');
			if (cur == null || eq < 0) {
				throw new IllegalArgumentException("data file: bad line: " + raw);
			}
			cur.values.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<String>()).add(line.substring(eq + 1).trim());
		}
		return recs;
	}

	private static void apply(Rec r, Store s) {
		switch (r.kind) {
		case "app":
			for (String k : r.values.keySet()) {
				s.settings.put(k, r.get(k));
			}
			break;
		case "types":
			for (String k : r.values.keySet()) {
				s.settings.put("type_" + k, r.get(k));
			}
			break;
		case "units":
			for (String k : r.values.keySet()) {
				s.units.put(k, r.get(k));
			}
			break;
		case "province":
		case "city":
		case "county":
			region(r, s);
			break;
		case "user":
			user(r, s);
			break;
		case "listing":
			listing(r, s);
			break;
		case "story":
			Story st = new Story();
			st.id = id(r, s);
			st.kind = r.get("kind");
			st.title = r.get("title");
			st.photo = r.get("photo");
			s.stories.put(st.id, st);
			break;
		case "list":
			TourList tl = new TourList();
			tl.id = id(r, s);
			tl.title = r.get("title");
			tl.photo = r.get("photo");
			for (String w : r.words("listings")) {
				tl.listingIds.add(Long.parseLong(w));
			}
			s.lists.put(tl.id, tl);
			break;
		default:
			throw new IllegalArgumentException("data file: unknown kind [" + r.kind + "]");
		}
	}

	private static long id(Rec r, Store s) {
		long id = r.num("id");
		s.seenId(id);
		return id;
	}

	private static void region(Rec r, Store s) {
		Region g = new Region();
		g.id = id(r, s);
		g.level = "province".equals(r.kind) ? Region.PROVINCE : "city".equals(r.kind) ? Region.CITY : Region.COUNTY;
		g.parentId = r.num("parent");
		g.name = r.get("name");
		g.photo = r.get("photo");
		g.about = r.get("about");
		s.regions.put(g.id, g);
	}

	private static void user(Rec r, Store s) {
		User u = new User();
		u.id = id(r, s);
		u.name = r.get("name");
		u.email = r.get("email");
		u.pass = r.get("pass");
		u.firstName = r.get("first_name");
		u.lastName = r.get("last_name");
		u.gender = r.get("gender").length() == 0 ? -1 : (int) r.num("gender");
		u.birthday = r.get("birthday");
		u.phone = r.get("phone");
		u.photo = r.get("photo");
		u.about = r.get("about");
		u.location = r.get("location");
		u.emailVerified = "1".equals(r.get("email_verified"));
		u.signupTime = r.get("signup");
		s.users.put(u.id, u);
		for (String path : r.words("photos")) {
			UserPhoto p = new UserPhoto();
			p.id = s.nextId();
			p.userId = u.id;
			p.path = path;
			s.userPhotos.put(p.id, p);
		}
	}

	private static void listing(Rec r, Store s) {
		Listing p = new Listing();
		p.id = id(r, s);
		p.hostId = r.num("host");
		p.title = r.get("title");
		p.summary = r.get("summary");
		p.groupId = r.get("group").length() == 0 ? "0" : r.get("group");
		p.typeIds = String.join(",", r.words("types"));
		p.provinceId = r.num("province");
		p.cityId = r.num("city");
		p.countyId = r.num("county");
		p.address1 = r.get("address1");
		p.address2 = r.get("address2");
		p.zip = r.get("zip");
		p.prices = r.get("prices");
		p.unit = r.get("unit");
		p.photos.addAll(r.words("photos"));
		p.descPhotos.addAll(r.words("desc_photos"));
		p.status = "published".equals(r.get("status")) ? Listing.PUBLISHED : Listing.DRAFT;
		p.online = "1".equals(r.get("online"));
		p.about = r.get("about");
		p.caution = r.get("caution");
		for (String kv : r.all("property")) {
			int c = kv.indexOf(':');
			Property pr = new Property();
			pr.id = s.nextId();
			pr.key = c < 0 ? kv : kv.substring(0, c).trim();
			pr.value = c < 0 ? "" : kv.substring(c + 1).trim();
			p.properties.add(pr);
		}
		p.links.addAll(r.words("links"));
		for (String w : r.words("wishes")) {
			p.wishes.add(Long.parseLong(w));
		}
		p.reviewCount = (int) r.num("reviews");
		p.created = r.num("created");
		s.listings.put(p.id, p);
	}
}
