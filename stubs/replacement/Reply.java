// Replacement for the app's own web service (stubs/): the reply envelope of the MsgWrapper
// contract, one flat JSON object: "successFlag" true/false and every other value a string.
package replacement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
	public static final String NOT_LOGGED_IN = "请先登录你的账户.";

	public final boolean success;
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	private Reply(boolean success) {
		this.success = success;
	}

	public static Reply ok() {
		return new Reply(true);
	}

	/** A failure whose text goes under "500" and "err". */
	public static Reply fail(String text) {
		return new Reply(false).put("500", text).put("err", text);
	}

	/** The answer to a request that needs a user and carries no valid log_ui. */
	public static Reply loginFirst() {
		return fail(NOT_LOGGED_IN).put("logged_in", "1");
	}

	/** A missing object: the text under "404" as well as "500" and "err". */
	public static Reply notFound(String text) {
		return fail(text).put("404", text);
	}

	/** Adds a key; null goes out as "". */
	public Reply put(String key, Object value) {
		values.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}

	public String toJson() {
		StringBuilder b = new StringBuilder("{\"successFlag\":").append(success);
		for (Map.Entry<String, String> e : values.entrySet()) {
			b.append(',').append(Json.quote(e.getKey())).append(':').append(Json.quote(e.getValue()));
		}
		return b.append('}').toString();
	}
}
