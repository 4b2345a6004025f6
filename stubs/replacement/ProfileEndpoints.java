// Replacement for the app's own web service (stubs/): profiles and people: own profile, user
// pages, user photos (upload, replace, remove, favourite).
package replacement;

import java.util.ArrayList;
import java.util.List;

public final class ProfileEndpoints {
	static final String NO_USER = "该用户不存在";

	private ProfileEndpoints() {
	}

	static void register(WebService ws) {
		ws.add("/ws/show_profile", ProfileEndpoints::showProfile);
		ws.add("/ws/profile_info", ProfileEndpoints::profileInfo);
		ws.add("/ws/udp_profile_info", ProfileEndpoints::updateProfileInfo);
		ws.add("/ws/complete_profile_info", ProfileEndpoints::completeProfileInfo);
		ws.add("/ws/show_user", ProfileEndpoints::showUser);
		ws.add("/ws/uphotos", ProfileEndpoints::userPhotos);
		ws.add("/ws/user_photo", ProfileEndpoints::userPhoto);
		ws.add("/ws/upl_user_photo", ProfileEndpoints::uploadUserPhotos);
		ws.add("/ws/upd_user_photo", ProfileEndpoints::replaceUserPhoto);
		ws.add("/ws/remove_user_photo", ProfileEndpoints::removeUserPhoto);
		ws.add("/ws/fav_photo", ProfileEndpoints::favPhoto);
	}

	/** user_info: 0 id, 1 e name, 2 photo, 3 sign-up date, 4 gender. */
	static Reply showProfile(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		return Reply.ok().put("user_info", Records.rec(u.id, Records.enc(u.name), u.photo, u.signupTime, u.gender));
	}

	/**
	 * user_info: 0 id, 1 e email, 2 e first name, 3 e last name, 4 gender, 5 birthday, 6 phone,
	 * 7 number of listings (" " when none, so the phone stays optional).
	 */
	static Reply profileInfo(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		int n = r.store.listingsOf(u.id).size();
		return Reply.ok().put("user_info", Records.rec(u.id, Records.enc(u.email), Records.enc(u.firstName),
				Records.enc(u.lastName), u.gender, orSpace(u.birthday), orSpace(u.phone), n > 0 ? "" + n : " "));
	}

	static Reply updateProfileInfo(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		String email = r.get("email").trim();
		String phone = r.get("phone").trim();
		int gender = r.getInt("gender", -1);
		if (email.length() == 0) {
			return Reply.fail("请填写电子邮件");
		}
		if (!AccountEndpoints.EMAIL.matcher(email).matches()) {
			return Reply.fail("请填写正确的电子邮件");
		}
		User other = r.store.userByLogin(email);
		if (other != null && other != u) {
			return Reply.fail("该电子邮件已注册");
		}
		if (phone.length() == 0 && !r.store.listingsOf(u.id).isEmpty()) {
			return Reply.fail("请填写电话号码");
		}
		u.firstName = r.get("first_name").trim();
		u.lastName = r.get("last_name").trim();
		u.gender = gender == 0 || gender == 1 || gender == 3 ? gender : -1;
		u.email = email;
		u.phone = phone;
		return Reply.ok();
	}

	static Reply completeProfileInfo(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		String phone = r.get("phone").trim();
		if (phone.length() == 0) {
			return Reply.fail("请填写电话号码");
		}
		u.phone = phone;
		return Reply.ok();
	}

	/**
	 * user_info: 0 id, 1 e name, 2 photo, 3 sign-up date, 4 gender, 5 e about, 6 e location,
	 * 7 shown listings, 8 e-mail verified 1/0, 9 e phone binding ("" when none); top_pros: the
	 * user's shown listings (s, l) as id, e title, photo, e tag.
	 */
	static Reply showUser(Request r) {
		Store s = r.store;
		User u = s.user(r.getLong("user_id", 0));
		if (u == null) {
			return Reply.notFound(NO_USER);
		}
		List<Listing> shown = new ArrayList<Listing>();
		for (Listing p : s.listingsOf(u.id)) {
			if (p.isShown()) {
				shown.add(p);
			}
		}
		List<String> top = new ArrayList<String>();
		for (Listing p : r.page(shown)) {
			top.add(Records.rec(p.id, Records.enc(p.title), p.cover(), Records.enc(Records.typeText(s, p))));
		}
		String phone = u.phone.length() > 4 ? u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4) : u.phone;
		return Reply.ok()
				.put("user_info", Records.rec(u.id, Records.enc(u.name), u.photo, u.signupTime, u.gender, Records.enc(u.about),
						Records.enc(u.location), shown.size(), u.emailVerified ? 1 : 0, Records.enc(phone)))
				.put("top_pros", Records.list(top));
	}

	/** rl: the photos of uid (else of the user) as photo id, path; rc: their number. */
	static Reply userPhotos(Request r) {
		long uid = r.getLong("uid", 0);
		if (!r.has("uid")) {
			User u = r.user();
			if (u == null) {
				return Reply.loginFirst();
			}
			uid = u.id;
		} else if (r.store.user(uid) == null) {
			return Reply.notFound(NO_USER);
		}
		List<UserPhoto> all = photosOf(r.store, uid);
		List<String> rl = new ArrayList<String>();
		for (UserPhoto p : r.page(all)) {
			rl.add(Records.rec(p.id, p.path));
		}
		return Reply.ok().put("rc", all.size()).put("rl", Records.list(rl));
	}

	/** user_photo: path of the user's photo ("" when none). */
	static Reply userPhoto(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		return Reply.ok().put("user_photo", u.photo);
	}

	/**
	 * Multipart: each file joins the user's photos; the first becomes the profile photo (the app
	 * shows rl's first path as the new photo). rl: e(paths).
	 */
	static Reply uploadUserPhotos(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		if (r.files.isEmpty()) {
			return Reply.fail("请选择照片");
		}
		List<String> rl = new ArrayList<String>();
		for (Upload f : r.files) {
			UserPhoto p = new UserPhoto();
			p.id = r.store.nextId();
			p.userId = u.id;
			p.path = r.store.keepFile("upload/user/", f);
			r.store.userPhotos.put(p.id, p);
			if (rl.isEmpty()) {
				u.photo = p.path;
			}
			rl.add(Records.enc(p.path));
		}
		return Reply.ok().put("rl", Records.list(rl));
	}

	/** Multipart, one file: it replaces the profile photo (and that photo in the gallery). rl: e(path). */
	static Reply replaceUserPhoto(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		if (r.files.isEmpty()) {
			return Reply.fail("请选择照片");
		}
		String path = r.store.keepFile("upload/user/", r.files.get(0));
		UserPhoto old = null;
		for (UserPhoto p : photosOf(r.store, u.id)) {
			if (p.path.equals(u.photo)) {
				old = p;
			}
		}
		if (old == null) {
			old = new UserPhoto();
			old.id = r.store.nextId();
			old.userId = u.id;
			r.store.userPhotos.put(old.id, old);
		} else {
			r.store.files.remove(old.path);
		}
		old.path = path;
		u.photo = path;
		return Reply.ok().put("rl", Records.enc(path)).put("user_photo", path);
	}

	static Reply removeUserPhoto(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		UserPhoto p = r.store.userPhotos.get(r.getLong("photo_id", 0));
		if (p == null || p.userId != u.id) {
			return Reply.notFound("照片不存在");
		}
		r.store.userPhotos.remove(p.id);
		r.store.files.remove(p.path);
		if (p.path.equals(u.photo)) {
			List<UserPhoto> rest = photosOf(r.store, u.id);
			u.photo = rest.isEmpty() ? "" : rest.get(rest.size() - 1).path;
		}
		return Reply.ok().put("photo_id", p.id);
	}

	/** Marks a user photo (path relative to website_root) as the user's favourite. */
	static Reply favPhoto(Request r) {
		User u = r.user();
		if (u == null) {
			return Reply.loginFirst();
		}
		String path = r.get("photo_url");
		for (UserPhoto p : r.store.userPhotos.values()) {
			if (p.path.equals(path)) {
				u.favPhotos.add(path);
				return Reply.ok();
			}
		}
		return Reply.notFound("照片不存在");
	}

	static List<UserPhoto> photosOf(Store s, long uid) {
		List<UserPhoto> l = new ArrayList<UserPhoto>();
		for (UserPhoto p : s.userPhotos.values()) {
			if (p.userId == uid) {
				l.add(p);
			}
		}
		return l;
	}

	private static String orSpace(String s) {
		return s.length() == 0 ? " " : s;
	}
}
