// Replacement for the app's own web service (stubs/): a feedback note (/ws/feedback).
package replacement;

public class Feedback {
	public long id;
	/** Sender, 0 when logged out. */
	public long userId;
	public String email = "";
	public String text = "";
	/** Platform tag as posted ("s"). */
	public String source = "";
	/** yyyy-MM-dd HH:mm. */
	public String time = "";
}
