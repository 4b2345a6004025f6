// Replacement for the app's own web service (stubs/): a province, city or county.
package replacement;

public class Region {
	public static final int PROVINCE = 0, CITY = 1, COUNTY = 2;

	public long id;
	public int level;
	/** Province of a city, city of a county, 0 for a province. */
	public long parentId;
	public String name = "";
	/** Picture of a city (path relative to website_root), "" when none. */
	public String photo = "";
	/** Description of a city, "" when none. */
	public String about = "";
}
