// Replacement for the app's own web service (stubs/): a report on an item (/ws/flag).
package replacement;

public class Flag {
	public long id;
	/** Reporter, 0 when logged out. */
	public long userId;
	public String itemId = "";
	/** Kind of the item, as posted ("t"). */
	public String type = "";
	/** Reason as posted (Utils.filterText'ed by the app). */
	public String text = "";
	/** yyyy-MM-dd HH:mm. */
	public String time = "";
}
