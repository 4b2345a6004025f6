// Replacement for the app's own web service (stubs/): what answers one path.
package replacement;

public interface Endpoint {
	Reply handle(Request r) throws Exception;
}
