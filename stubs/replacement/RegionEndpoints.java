// Replacement for the app's own web service (stubs/): endpoints of one group.
package replacement;

public final class RegionEndpoints {
	private RegionEndpoints() {
	}

	static void register(WebService ws) {
	}
}
