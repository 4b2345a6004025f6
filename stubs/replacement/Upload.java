// Replacement for the app's own web service (stubs/): one file part of a multipart request.
package replacement;

public class Upload {
	public String field = "";
	public String fileName = "";
	public String contentType = "";
	public byte[] data = new byte[0];
}
