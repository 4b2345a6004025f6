// Replacement for the app's own web service (stubs/): the in-memory store of everything the
// service holds. Tests read and change these fields directly (e.g. payments.get(id).paid = true).
// Every request runs while holding this object's lock.
package replacement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, UserPhoto> userPhotos = new LinkedHashMap<Long, UserPhoto>();
	public final Map<Long, Msg> msgs = new LinkedHashMap<Long, Msg>();
	public final Map<Long, Region> regions = new LinkedHashMap<Long, Region>();
	public final Map<Long, Listing> listings = new LinkedHashMap<Long, Listing>();
	public final Map<Long, Story> stories = new LinkedHashMap<Long, Story>();
	public final Map<Long, TourList> lists = new LinkedHashMap<Long, TourList>();
	public final Map<Long, Booking> bookings = new LinkedHashMap<Long, Booking>();
	public final Map<Long, Payment> payments = new LinkedHashMap<Long, Payment>();
	/** Cart lines by session id. */
	public final Map<String, List<BookingItem>> carts = new HashMap<String, List<BookingItem>>();
	/** Unit codes and their display names (R-UNITS). */
	public final Map<String, String> units = new LinkedHashMap<String, String>();
	/** Password-reset codes by user id, made by /ws/f_pass. */
	public final Map<Long, String> resetCodes = new HashMap<Long, String>();
	/** WeChat sign-in stand-in: open id by access token. */
	public final Map<String, String> wechatTokens = new HashMap<String, String>();
	/** Uploaded files by path relative to website_root. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Settings of the data file: app_version, app_apk, app_desc, app_check_days, weibo_*, weixin_*. */
	public final Map<String, String> settings = new HashMap<String, String>();

	// Listings, bookings and checkout (ListingEndpoints, BookingEndpoints, CheckoutEndpoints):
	/** Reports of /ws/flag and notes of /ws/feedback, in arrival order. */
	public final List<Flag> flags = new ArrayList<Flag>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	/** Delivery addresses of the product cart checkout, by id. */
	public final Map<Long, DeliveryAddr> deliveryAddrs = new LinkedHashMap<Long, DeliveryAddr>();

	private long lastId = 1000;

	/** A new id, above every id of the data file. */
	public long nextId() {
		return ++lastId;
	}

	void seenId(long id) {
		if (id > lastId) {
			lastId = id;
		}
	}

	public User user(long id) {
		return users.get(id);
	}

	/** The user whose e-mail or name equals the given login name (e-mail first), or null. */
	public User userByLogin(String login) {
		if (login == null || login.length() == 0) {
			return null;
		}
		for (User u : users.values()) {
			if (u.email.length() > 0 && u.email.equalsIgnoreCase(login)) {
				return u;
			}
		}
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(login)) {
				return u;
			}
		}
		return null;
	}

	public User userByOpenId(String openId) {
		for (User u : users.values()) {
			if (u.openId.length() > 0 && u.openId.equals(openId)) {
				return u;
			}
		}
		return null;
	}

	public List<Region> regions(int level, long parentId) {
		List<Region> l = new ArrayList<Region>();
		for (Region r : regions.values()) {
			if (r.level == level && (level == Region.PROVINCE || r.parentId == parentId)) {
				l.add(r);
			}
		}
		return l;
	}

	public String regionName(long id) {
		Region r = regions.get(id);
		return r == null ? "" : r.name;
	}

	/** Listings that travellers see: published and online, in insertion order. */
	public List<Listing> shownListings() {
		List<Listing> l = new ArrayList<Listing>();
		for (Listing p : listings.values()) {
			if (p.isShown()) {
				l.add(p);
			}
		}
		return l;
	}

	public List<Listing> listingsOf(long hostId) {
		List<Listing> l = new ArrayList<Listing>();
		for (Listing p : listings.values()) {
			if (p.hostId == hostId) {
				l.add(p);
			}
		}
		return l;
	}

	/**
	 * Keeps an uploaded file below dir (e.g. "upload/user/") under a new name and returns its path
	 * relative to website_root, which GET then serves.
	 */
	public String keepFile(String dir, Upload u) {
		String ext = "";
		int dot = u.fileName.lastIndexOf('.');
		if (dot >= 0 && u.fileName.length() - dot <= 6) {
			ext = u.fileName.substring(dot).toLowerCase();
		}
		String path = dir + nextId() + ext;
		files.put(path, u.data);
		return path;
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
