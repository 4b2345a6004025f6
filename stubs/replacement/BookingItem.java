// Replacement for the app's own web service (stubs/): one priced line of a booking or cart.
package replacement;

public class BookingItem {
	public long id;
	public long listingId;
	public String name = "";
	/** Unit price, two decimals. */
	public String price = "0.00";
	public int qty;
	public String typeId = "";
	/** Unit code of the price (R-PRICES "code"). */
	public String code = "";
	public String desc = "";
	/** yyyy-MM-dd and HH:mm:00 of the visit, "" when not given. */
	public String date = "";
	public String time = "";
}
