// Replacement for the app's own web service (stubs/): a payment record. Nothing in the service
// marks it paid; only test code sets the plain field "paid".
package replacement;

public class Payment {
	public long id;
	public long userId;
	/** Amount, two decimals. */
	public String amount = "0.00";
	/** Set to true by tests only; the service answers "not paid yet" while it is false. */
	public boolean paid;
	/** Cart session the payment was prepared for ("" when none). */
	public String sessionId = "";
}
