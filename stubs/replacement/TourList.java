// Replacement for the app's own web service (stubs/): a named list of listings (/ws/tourism/llist).
package replacement;

import java.util.ArrayList;
import java.util.List;

public class TourList {
	public long id;
	public String title = "";
	/** Path relative to website_root. */
	public String photo = "";
	public final List<Long> listingIds = new ArrayList<Long>();
}
