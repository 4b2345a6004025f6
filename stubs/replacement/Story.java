// Replacement for the app's own web service (stubs/): a story shown on the home screen.
package replacement;

public class Story {
	public long id;
	/** Story kind as the home reply names it: s00 farm, s01 tourism (AppConst.STORY_*). */
	public String kind = "";
	public String title = "";
	/** Path relative to website_root. */
	public String photo = "";
}
