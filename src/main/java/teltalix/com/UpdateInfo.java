package teltalix.com;

/**
 * Plain holder. Strings start empty rather than null, and forceUpdate starts false.
 */
public class UpdateInfo {
	public UpdateInfo() {
	}

	public String version = "";
	public String url = "";
	public String message = "";
	public boolean forceUpdate;
}
