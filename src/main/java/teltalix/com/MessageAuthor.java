/*
 * Mutable holder for a message author's avatar, id, name and a force-update flag, read and written
 * through public fields.
 */
package teltalix.com;

/**
 * Plain holder. Strings start empty rather than null, and forceUpdate starts false.
 */
public class MessageAuthor {
	public MessageAuthor() {
	}

	public String userAvatar = "";
	public String userId = "";
	public String userName = "";
	public boolean forceUpdate;
}
