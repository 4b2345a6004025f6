// Replacement for the app's own web service (stubs/): a delivery address of a user, kept by
// /ws/chk_step3 (product cart checkout).
package replacement;

public class DeliveryAddr {
	public long id;
	public long userId;
	public String name = "";
	public String phone = "";
	public long provinceId;
	public long cityId;
	public long countyId;
	/** Street and house. */
	public String detail = "";
}
