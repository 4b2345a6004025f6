// Replacement for the app's own web service (stubs/): a parsed request, from a form-encoded
// (UTF-8) or multipart/form-data POST body plus the query string.
package replacement;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
	/** Path below ws_root, e.g. "/ws/login". */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final List<Upload> files = new ArrayList<Upload>();
	public final Store store;

	public Request(String path, Store store) {
		this.path = path;
		this.store = store;
	}

	/** The value, trimmed of nothing; "" when absent or the text "null". */
	public String get(String key) {
		String v = params.get(key);
		return v == null || "null".equals(v) ? "" : v;
	}

	public boolean has(String key) {
		return get(key).length() > 0;
	}

	public long getLong(String key, long def) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int getInt(String key, int def) {
		return (int) getLong(key, def);
	}

	/**
	 * The user the request is made for: log_ui when it names a user, else the stored login name
	 * and password (cookie_un, cookie_up) of the upload requests; null when neither fits.
	 */
	public User user() {
		User u = store.user(getLong("log_ui", 0));
		if (u == null && has("cookie_un")) {
			User c = store.userByLogin(get("cookie_un"));
			if (c != null && c.pass.equals(get("cookie_up"))) {
				u = c;
			}
		}
		return u;
	}

	/** Offset "s" and limit "l" of list requests, l 0 or less meaning no limit. */
	public <T> List<T> page(List<T> all) {
		int s = Math.max(0, getInt("s", 0));
		int l = getInt("l", 0);
		int end = l > 0 ? (int) Math.min((long) s + l, all.size()) : all.size();
		return s >= end ? new ArrayList<T>() : new ArrayList<T>(all.subList(s, end));
	}

	void parseForm(String body) {
		if (body == null || body.length() == 0) {
			return;
		}
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	void parseMultipart(byte[] body, String contentType) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLine(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			part(body, start, end);
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		String name = null, fileName = null, type = "";
		int p = start;
		while (p < end) {
			int eol = p;
			while (eol < end && body[eol] != '\n') {
				eol++;
			}
			String line = new String(body, p, eol - p, StandardCharsets.UTF_8).trim();
			p = Math.min(eol + 1, end);
			if (line.length() == 0) {
				break;
			}
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (fileName == null) {
			params.put(name, new String(body, p, end - p, StandardCharsets.UTF_8));
		} else {
			Upload u = new Upload();
			u.field = name;
			u.fileName = fileName;
			u.contentType = type;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(body, p, end - p);
			u.data = b.toByteArray();
			files.add(u);
		}
	}

	private static String attr(String header, String key) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int p) {
		while (p < b.length && b[p] != '\n') {
			p++;
		}
		return p + 1;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
