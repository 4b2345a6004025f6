// Replacement for the app's own web service (stubs/): endpoints of one group.
package replacement;

public final class HomeEndpoints {
	private HomeEndpoints() {
	}

	static void register(WebService ws) {
	}
}
