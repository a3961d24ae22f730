/*
 * Static, mutable bot identity strings and a debug flag, shared process-wide.
 */
package teltalix.com;

public class AppConfig {
	public static String botAvatar = "";
	public static String botId = "";
	public static String botName = "";
	public static boolean debugEnabled;
}
