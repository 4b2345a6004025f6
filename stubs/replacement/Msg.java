// Replacement for the app's own web service (stubs/): a message from one user to another.
package replacement;

public class Msg {
	public long id;
	/** Poster; 0 for the system. */
	public long fromId;
	public long toId;
	/** LesConst message type: 3 SYS_TO_USER, 4 USER_TO_USER, 5 USER_TO_BIZ, 6 BIZ_TO_USER ... */
	public int type;
	/** Text as posted (HTML allowed). */
	public String text = "";
	/** Answered or skipped by the addressee. */
	public boolean read;
	/** Message this one answers, 0 when none. */
	public long replyTo;
	/** yyyy-MM-dd HH:mm. */
	public String time = "";
}
