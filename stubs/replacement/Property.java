// Replacement for the app's own web service (stubs/): one key/value property of a listing.
package replacement;

public class Property {
	public long id;
	public String key = "";
	public String value = "";
}
