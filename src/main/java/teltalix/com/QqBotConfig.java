/*
 * Holds the bot's shared settings and runtime state as public static fields of one class, with no
 * methods, so all code in the program reads and writes the same values directly. Strings start
 * empty, counters at zero, flags false and collections empty. The one exception is intentFlags,
 * which stays null until something assigns it. Two constant JSON texts describe, grouped by
 * category, the event permissions the bot can request.
 */
package teltalix.com;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * No field is final, so any assignment replaces the value for all code that uses the class.
 */
public class QqBotConfig {

    public static String baseUrl = "https://api.sgroup.qq.com/";

/**
 * baseUrl ends with a slash and this path has none at its start, so appending this path to baseUrl
 * gives exactly one separator between them.
 */
public static String gatewayPath = "gateway/bot";

/**
 * accessToken, appId and appSecret begin as empty strings and nothing here fills them, so code
 * reading them should treat empty as not yet set.
 */
public static String accessToken = "";

public static String appId = "";

public static String appSecret = "";

/**
 * Starts at 0. Together with sessionId and gatewayUrl below, it is plain state that whatever code
 * manages the connection must keep current.
 */
public static int lastSequence = 0;

public static String sessionId = "";

public static String gatewayUrl = "";

/**
 * Holds 0 until something stores a real interval, so code that schedules by it should not rely on
 * the starting value.
 */
public static int heartbeatInterval = 0;

public static int reconnectCount = 0;

/**
 * Starts as null rather than an empty array, so readers must check for null before taking its
 * length or indexing it.
 */
public static int[] intentFlags = null;

/**
 * connected and running are separate flags that both start false, and nothing here keeps one
 * consistent with the other.
 */
public static boolean connected = false;

public static boolean running = false;

/**
 * Each list starts empty and is a single shared instance, so adding to it changes what every
 * reader sees.
 */
public static ArrayList<String> txtReplies = new ArrayList<>();

/**
 * jsPlugins and webPlugins accept any Object, so readers must cast each element to the type they
 * expect.
 */
public static ArrayList<Object> jsPlugins = new ArrayList<>();

public static ArrayList<Object> webPlugins = new ArrayList<>();

public static boolean logEnabled = false;

public static ArrayList<String> blockedWords = new ArrayList<>();

public static String botName = "";

public static String botId = "";

/**
 * Android ContentValues keyed by strings, where a second put under the same key replaces the
 * earlier value.
 */
public static ContentValues txtTriggers = new ContentValues();

public static String remoteConfigUrl = "https://config.example/api/qqbot.txt";

/**
 * The top-level keys group permissions into basic, extra and private-domain sets. Each entry maps
 * an intent name to an object holding a switch value "1", a number stored as a string under 目的, a
 * display title, and a set of event names with their descriptions. Some intent names, such as
 * PUBLIC_GUILD_MESSAGES, end with a space, so a lookup by name must include that space.
 */
public static String permissionsJson = "{\"基础权限\":{\"GUILDS\":{\"开关\":\"1\",\"目的\":\"0\",\"标题\":\"频道事件(GUILDS)\",\"集合\":{\"GUILD_CREATE\":{\"描述\":\"当机器人加入新guild时\"},\"GUILD_UPDATE\":{\"描述\":\"当guild资料发生变更时\"},\"GUILD_DELETE\":{\"描述\":\"当机器人退出guild时\"},\"CHANNEL_CREATE\":{\"描述\":\"当channel被创建时\"},\"CHANNEL_UPDATE\":{\"描述\":\"当channel被更新时\"},\"CHANNEL_DELETE\":{\"描述\":\"当channel被删除时\"}}},\"GUILD_MEMBERS\":{\"开关\":\"1\",\"目的\":\"1\",\"标题\":\"频道成员事件（GUILD_MEMBERS\",\"集合\":{\"GUILD_MEMBER_ADD\":{\"描述\":\"当成员加入时\"},\"GUILD_MEMBER_UPDATE\":{\"描述\":\"当成员资料变更时\"},\"GUILD_MEMBER_REMOVE\":{\"描述\":\"当成员被移除时\"}}},\"MESSAGE_AUDIT\":{\"开关\":\"1\",\"目的\":\"27\",\"标题\":\"消息审核事件（MESSAGE_AUDIT）\",\"集合\":{\"MESSAGE_AUDIT_PASS\":{\"描述\":\"消息审核通过\"},\"MESSAGE_AUDIT_REJECT\":{\"描述\":\"消息审核不通过\"}}},\"PUBLIC_GUILD_MESSAGES \":{\"开关\":\"1\",\"目的\":\"30\",\"标题\":\"频道@消息事件（PUBLIC_GUILD_MESSAGES）\",\"集合\":{\"AT_MESSAGE_CREATE\":{\"描述\":\"当收到@机器人的消息时\"},\"PUBLIC_MESSAGE_DELETE\":{\"描述\":\"当频道的消息被删除时\"}}}},\"额外权限\":{\"GUILD_MESSAGE_REACTIONS\":{\"开关\":\"1\",\"目的\":\"10\",\"标题\":\"表情事件（GUILD_MESSAGE_REACTIONS）\",\"集合\":{\"MESSAGE_REACTION_ADD\":{\"描述\":\"为消息添加表情表态\"},\"MESSAGE_REACTION_REMOVE\":{\"描述\":\"为消息删除表情表态\"}}},\"DIRECT_MESSAGE\":{\"开关\":\"1\",\"目的\":\"12\",\"标题\":\"私信事件（DIRECT_MESSAGE）\",\"集合\":{\"DIRECT_MESSAGE_CREATE\":{\"描述\":\"当收到用户发给机器人的私信消息时\"},\"DIRECT_MESSAGE_DELETE\":{\"描述\":\"删除（撤回）消息事件\"}}},\"INTERACTION\":{\"开关\":\"1\",\"目的\":\"26\",\"标题\":\"互动事件（INTERACTION）\",\"集合\":{\"INTERACTION_CREATE\":{\"描述\":\"互动事件创建时\"}}},\"AUDIO_ACTION\":{\"开关\":\"1\",\"目的\":\"29\",\"标题\":\"音颤事件（AUDIOACTION）\",\"集合\":{\"AUDIO_START\":{\"描述\":\"音频开始播放时\"},\"AUDIO_FINISH\":{\"描述\":\"音频播放结束时\"},\"AUDIO_ON_MIC\":{\"描述\":\"上麦时\"},\"AUDIO_OFF_MIC\":{\"描述\":\"下麦时\"}}},\"AUDIO_OR_LIVE_CHANNEL_MEMBER \":{\"开关\":\"1\",\"目的\":\"19\",\"标题\":\"音视频/直播子事件（AUDIO_OR_LIVE_CHANNEL_MEMBER）\",\"集合\":{\"AUDIO_OR_LIVE_CHANNEL_MEMBER_ENTER\":{\"描述\":\"当用户进入音视频/直播子频道\"},\"AUDIO_OR_LIVE_CHANNEL_MEMBER_EXIT\":{\"描述\":\"当用户离开音视频/直播子频道\"}}},\"OPEN_FORUMS_EVENT \":{\"开关\":\"1\",\"目的\":\"18\",\"标题\":\"公域的论坛事件（OPEN_FORUMS_EVENT）\",\"集合\":{\"OPEN_FORUM_THREAD_CREATE\":{\"描述\":\"当用户创建主题时\"},\"OPEN_FORUM_THREAD_UPDATE\":{\"描述\":\"当用户更新主题时\"},\"OPEN_FORUM_THREAD_DELETE\":{\"描述\":\"当用户删除主题时\"},\"OPEN_FORUM_POST_CREATE\":{\"描述\":\"当用户创建帖子时\"},\"OPEN_FORUM_POST_DELETE\":{\"描述\":\"当用户删除帖子时\"},\"OPEN_FORUM_REPLY_CREATE\":{\"描述\":\"当用户回复评论时\"},\"OPEN_FORUM_REPLY_DELETE\":{\"描述\":\"当用户删除评论时\"}}}},\"私域权限\":{\"GUILD_MESSAGES\":{\"开关\":\"1\",\"目的\":\"9\",\"标题\":\"私域的消息事件（GUILD_MESSAGES）\",\"集合\":{\"MESSAGE_CREATE\":{\"描述\":\"发送消息事件，代表频道内的全部消息，而不只是 at 机器人的消息。内容与 AT_MESSAGE_CREATE相同\"},\"MESSAGE_DELETE\":{\"描述\":\"删除（撤回）消息事件\"}}},\"FORUMS_EVENT\":{\"开关\":\"1\",\"目的\":\"28\",\"标题\":\"私域的论坛事件（FORUMS_EVENT）\",\"集合\":{\"FORUM_THREAD_CREATE\":{\"描述\":\"当用户创建主题时\"},\"FORUM_THREAD_UPDATE\":{\"描述\":\"当用户更新主题时\"},\"FORUM_THREAD_DELETE\":{\"描述\":\"当用户删除主题时\"},\"FORUM_POST_CREATE\":{\"描述\":\"当用户创建帖子时\"},\"FORUM_POST_DELETE\":{\"描述\":\"当用户删除帖子时\"},\"FORUM_REPLY_CREATE\":{\"描述\":\"当用户回复评论时\"},\"FORUM_REPLY_DELETE\":{\"描述\":\"当用户删除评论时\"},\"FORUM_PUBLISH_AUDIT_RESULT\":{\"描述\":\"当用户发表审核通过时\"}}}}}";

// Same permission set without the private-domain section
public static String permissionsJsonBackup = "{\"基础权限\":{\"GUILDS\":{\"开关\":\"1\",\"目的\":\"0\",\"标题\":\"频道事件(GUILDS)\",\"集合\":{\"GUILD_CREATE\":{\"描述\":\"当机器人加入新guild时\"},\"GUILD_UPDATE\":{\"描述\":\"当guild资料发生变更时\"},\"GUILD_DELETE\":{\"描述\":\"当机器人退出guild时\"},\"CHANNEL_CREATE\":{\"描述\":\"当channel被创建时\"},\"CHANNEL_UPDATE\":{\"描述\":\"当channel被更新时\"},\"CHANNEL_DELETE\":{\"描述\":\"当channel被删除时\"}}},\"GUILD_MEMBERS\":{\"开关\":\"1\",\"目的\":\"1\",\"标题\":\"频道成员事件（GUILD_MEMBERS\",\"集合\":{\"GUILD_MEMBER_ADD\":{\"描述\":\"当成员加入时\"},\"GUILD_MEMBER_UPDATE\":{\"描述\":\"当成员资料变更时\"},\"GUILD_MEMBER_REMOVE\":{\"描述\":\"当成员被移除时\"}}},\"MESSAGE_AUDIT\":{\"开关\":\"1\",\"目的\":\"27\",\"标题\":\"消息审核事件（MESSAGE_AUDIT）\",\"集合\":{\"MESSAGE_AUDIT_PASS\":{\"描述\":\"消息审核通过\"},\"MESSAGE_AUDIT_REJECT\":{\"描述\":\"消息审核不通过\"}}},\"PUBLIC_GUILD_MESSAGES \":{\"开关\":\"1\",\"目的\":\"30\",\"标题\":\"频道@消息事件（PUBLIC_GUILD_MESSAGES）\",\"集合\":{\"AT_MESSAGE_CREATE\":{\"描述\":\"当收到@机器人的消息时\"},\"PUBLIC_MESSAGE_DELETE\":{\"描述\":\"当频道的消息被删除时\"}}}},\"额外权限\":{\"GUILD_MESSAGE_REACTIONS\":{\"开关\":\"1\",\"目的\":\"10\",\"标题\":\"表情事件（GUILD_MESSAGE_REACTIONS）\",\"集合\":{\"MESSAGE_REACTION_ADD\":{\"描述\":\"为消息添加表情表态\"},\"MESSAGE_REACTION_REMOVE\":{\"描述\":\"为消息删除表情表态\"}}},\"DIRECT_MESSAGE\":{\"开关\":\"1\",\"目的\":\"12\",\"标题\":\"私信事件（DIRECT_MESSAGE）\",\"集合\":{\"DIRECT_MESSAGE_CREATE\":{\"描述\":\"当收到用户发给机器人的私信消息时\"},\"DIRECT_MESSAGE_DELETE\":{\"描述\":\"删除（撤回）消息事件\"}}},\"INTERACTION\":{\"开关\":\"1\",\"目的\":\"26\",\"标题\":\"互动事件（INTERACTION）\",\"集合\":{\"INTERACTION_CREATE\":{\"描述\":\"互动事件创建时\"}}},\"AUDIO_ACTION\":{\"开关\":\"1\",\"目的\":\"29\",\"标题\":\"音颤事件（AUDIOACTION）\",\"集合\":{\"AUDIO_START\":{\"描述\":\"音频开始播放时\"},\"AUDIO_FINISH\":{\"描述\":\"音频播放结束时\"},\"AUDIO_ON_MIC\":{\"描述\":\"上麦时\"},\"AUDIO_OFF_MIC\":{\"描述\":\"下麦时\"}}},\"AUDIO_OR_LIVE_CHANNEL_MEMBER \":{\"开关\":\"1\",\"目的\":\"19\",\"标题\":\"音视频/直播子事件（AUDIO_OR_LIVE_CHANNEL_MEMBER）\",\"集合\":{\"AUDIO_OR_LIVE_CHANNEL_MEMBER_ENTER\":{\"描述\":\"当用户进入音视频/直播子频道\"},\"AUDIO_OR_LIVE_CHANNEL_MEMBER_EXIT\":{\"描述\":\"当用户离开音视频/直播子频道\"}}},\"OPEN_FORUMS_EVENT \":{\"开关\":\"1\",\"目的\":\"18\",\"标题\":\"公域的论坛事件（OPEN_FORUMS_EVENT）\",\"集合\":{\"OPEN_FORUM_THREAD_CREATE\":{\"描述\":\"当用户创建主题时\"},\"OPEN_FORUM_THREAD_UPDATE\":{\"描述\":\"当用户更新主题时\"},\"OPEN_FORUM_THREAD_DELETE\":{\"描述\":\"当用户删除主题时\"},\"OPEN_FORUM_POST_CREATE\":{\"描述\":\"当用户创建帖子时\"},\"OPEN_FORUM_POST_DELETE\":{\"描述\":\"当用户删除帖子时\"},\"OPEN_FORUM_REPLY_CREATE\":{\"描述\":\"当用户回复评论时\"},\"OPEN_FORUM_REPLY_DELETE\":{\"描述\":\"当用户删除评论时\"}}}}}";

/**
 * Stays an empty string until some code records an error message here.
 */
public static String lastError = "";

}
