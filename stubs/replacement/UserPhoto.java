// Replacement for the app's own web service (stubs/): a photo in a user's gallery.
package replacement;

public class UserPhoto {
	public long id;
	public long userId;
	/** Path relative to website_root, served by GET. */
	public String path;
}
