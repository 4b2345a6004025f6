// Replacement for the app's own web service (stubs/): a booking (order) of one listing.
package replacement;

import java.util.ArrayList;
import java.util.List;

public class Booking {
	public long id;
	public String orderNo = "";
	/** Traveller who booked. */
	public long userId;
	/** Host of the listing, who manages the booking. */
	public long hostId;
	public long listingId;
	/** LesConst.ORDER_*: 0 unaccepted .. 4 finished, 5 canceled. */
	public int status;
	/** yyyy-MM-dd HH:mm. */
	public String time = "";
	/** Total, two decimals. */
	public String amount = "0.00";
	/** LesConst.PAY_ONLINE = 1. */
	public int payWay;
	public String note = "";
	/** Payment the booking belongs to, 0 when none. */
	public long paymentId;
	/** Delivery address of a product cart order (/ws/chk_step3), 0 when none. */
	public long deliveryAddrId;
	public final List<BookingItem> items = new ArrayList<BookingItem>();
}
