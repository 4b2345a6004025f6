// Replacement for the app's own web service (stubs/): a user account held in memory.
package replacement;

import java.util.LinkedHashSet;
import java.util.Set;

public class User {
	public long id;
	/** Display name; the login name of accounts made through /ws/uname_signup. */
	public String name = "";
	/** Login e-mail of accounts made through /ws/signup ("" for user-name accounts). */
	public String email = "";
	public String pass = "";
	public String firstName = "";
	public String lastName = "";
	/** 0 male, 1 female, 3 other, -1 none (LesConst). */
	public int gender = -1;
	/** yyyy-MM-dd or "". */
	public String birthday = "";
	public String phone = "";
	/** Current profile photo, path relative to website_root, "" when none. */
	public String photo = "";
	public String about = "";
	public String location = "";
	public boolean emailVerified;
	/** yyyy-MM-dd. */
	public String signupTime = "";
	/** Sign-in origin (sns_type, open_id, additional_info) of social sign-ups, else "". */
	public String snsType = "";
	public String openId = "";
	public String additionalInfo = "";
	/** Photo paths this user marked as favourite (/ws/fav_photo). */
	public final Set<String> favPhotos = new LinkedHashSet<String>();
}
