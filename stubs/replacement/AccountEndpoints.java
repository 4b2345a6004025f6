// Replacement for the app's own web service (stubs/): endpoints of one group.
package replacement;

public final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(WebService ws) {
	}
}
