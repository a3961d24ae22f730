package teltalix.com;

/**
 * Static, process-wide settings. Strings start empty and debugEnabled starts false.
 */
public class AppConfig {
	public static String channel = "";
	public static String appVersion = "";
	public static String appId = "";
	public static boolean debugEnabled;
}
