// Replacement for the app's own web service (stubs/): a tourism listing of a host.
package replacement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Listing {
	public static final int DRAFT = 0, PUBLISHED = 1;

	public long id;
	/** User id of the host who added it. */
	public long hostId;
	public String title = "";
	public String summary = "";
	/** Group id "0".."2" (LesConst.PRODUCT_GROUP_*). */
	public String groupId = "0";
	/** Type ids joined by ',' (Utils.getTourismTypeIdText). */
	public String typeIds = "";
	public long provinceId;
	public long cityId;
	public long countyId;
	public String address1 = "";
	public String address2 = "";
	public String zip = "";
	/** R-PRICES JSON text {"<typeId>":[{"code","price","desc"},...]}, "" when no price. */
	public String prices = "";
	/** Unit text shown with the listing (R-TOUR field 4). */
	public String unit = "";
	/** Photo paths relative to website_root; the first is the cover. */
	public final List<String> photos = new ArrayList<String>();
	/** Photos shown with the description, paths relative to website_root. */
	public final List<String> descPhotos = new ArrayList<String>();
	public int status = DRAFT;
	public boolean online;
	public String about = "";
	public String caution = "";
	public final List<Property> properties = new ArrayList<Property>();
	/** Outer article links, as posted. */
	public final List<String> links = new ArrayList<String>();
	/** Ids of the users who wished it. */
	public final Set<Long> wishes = new LinkedHashSet<Long>();
	public int reviewCount;
	/** Creation time in ms. */
	public long created;

	public boolean isShown() {
		return status == PUBLISHED && online;
	}

	public String cover() {
		return photos.isEmpty() ? "" : photos.get(0);
	}
}
