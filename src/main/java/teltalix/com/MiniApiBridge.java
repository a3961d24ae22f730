/*
 * Exposes methods to JavaScript in an embedded web view under the name "miniApi", so plugin
 * scripts can call a bot HTTP API, read and write INI settings, download files, send messages and
 * show toasts. Most bridge methods pull fields out of a JSON string with JsonPath and splice them
 * into a path under QqBotConfig.baseUrl. They then issue a blocking request whose authorization
 * header is built from the access token and app id, and hand the response text back to the script.
 * init must run first: it creates the WebViewSession, registers this object and routes the
 * session's message, event, error, URL and console callbacks into the protected on* hooks. Those
 * hooks forward page messages and events to the listeners set through setStringListener and
 * setIntListener, tagged with the integer that loadUrl or loadHtmlWithScript stored in the
 * session's data field.
 */
package teltalix.com;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.text.StringUtils;
import app.file.IniFile;
import app.file.StoragePaths;
import anzh.mmmk.wlcz.BlockingHttp;
import app.util.JsonPath;

import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.FileUtils;
import hsh.Java.jb.ParseUtil;
import app.ui2.AndComActivity;
import app.ui2.DebugLog;
import app.ui2.AppContext;
import app.ui2.IntentLauncher;
import app.ui2.ExitDialog;
import hsh.anzh.zj.llk.WebViewSession;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class MiniApiBridge {
    /**
     * Receives the bridge, the tag given to setStringListener, the page's message text, and the
     * tag parsed back from the session's data field.
     */
    public interface StringDispatcher {
        int dispatch(MiniApiBridge api, int tag, String message, int extra);
    }

    /**
     * Receives the bridge, the tag given to setIntListener, and the tag parsed back from the
     * session's data field.
     */
    public interface IntDispatcher {
        int dispatch(MiniApiBridge api, int tag, int value);
    }

    /**
     * Each listener and its tag are written together under the instance lock by the setters and
     * read together by the notify methods, so a dispatch never pairs one listener with another
     * listener's tag.
     */
    private StringDispatcher stringListener;
    private int stringListenerTag;
    private IntDispatcher intListener;
    private int intListenerTag;

    protected WebViewSession webView;

    protected String label = "";
    /**
     * Starts as whatever GlobalState.sender held when this bridge was constructed;
     * setMessageSender replaces it, and meApiMe and the sendMessage methods always use the current
     * value.
     */
    protected QqBotApi messageSender = GlobalState.sender;
    /**
     * A placeholder instance until init replaces it with the hosting activity; log, the
     * external-link dialog and the intent launch all go through it.
     */
    protected MainActivity logger = new MainActivity();
    protected HttpClient store = new HttpClient();
    /**
     * currentPath and currentUrl change only in loadFile; loadUrl and loadHtmlWithScript navigate
     * without touching them.
     */
    protected String currentPath = "";
    protected String currentUrl = "";

    /**
     * Forwards the text and type to the activity log with a third argument of 0, and returns an
     * empty string so the script always gets a string back.
     */
    @JavascriptInterface
    public String log(String content, int logType)
    {
        logger.appendLog(content, logType, 0);
        return "";
    }
    @JavascriptInterface
    public String announceApiDeleteGuildAnnounce(String input)//删除公告
    {
        // Like every API method below, appends JSON field values to baseUrl without escaping, then
        // passes a mode number, the JSON content type, a "Bot token.appId" authorization header
        // and UTF-8. Mode 5 is the one every delete-named method here uses, and no body is sent.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/announces/" + JsonPath.getString(input, "messageId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String announceApiPostGuildAnnounce(String input)//创建公告
    {
        // Mode 1 with a body: the body is the text JsonPath.getString returns for recommendObj, so
        // the script must nest the announce object under that key.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/announces", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "recommendObj"), null, null, false, true);
    }
    @JavascriptInterface
    public String audioApiBotOffMic(String input)//机器人下麦
    {
        // Same path as audioApiBotOnMic; the two methods differ only in the mode, 5 here and 2
        // there.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/mic", 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String audioApiBotOnMic(String input)//机器人上麦
    {
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/mic", 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String audioApiPostAudio(String input)//发送音频
    {
        // The body is the text stored under audioControl; channelId only selects the path.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/audio", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "audioControl"), null, null, false, true);
    }
    @JavascriptInterface
    public String channelApiChannel(String input)//子频道信息
    {
        // Builds the path from every top-level value in the order listKeysAt returns the keys,
        // skipping values equal to "null" or the empty string; key names are ignored. Example:
        // {"channelId":"123"} yields "/123", so the request goes to baseUrl + "channels/123".
        String[] keys = JsonPath.listKeysAt(input, "");
        String content = "";
        for (int i = 0; i < keys.length; i++) {
            if (!ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(input, keys[i]), false) && !ParseUtil.equalsMaybeIgnoreCase("", JsonPath.getString(input, keys[i]), false)) {
                content = content + "/" + JsonPath.getString(input, keys[i]);
            }
        }
        // Logs only the built path suffix, not the full URL.
        DebugLog.dbg_log(content, "");
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels" + content, 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String channelApiChannels(String input)//频道下的所有子频道
    {
        // Same path builder as channelApiChannel, but the result sits between "guilds" and
        // "/channels". Example: {"guildId":"9"} gives "guilds/9/channels"; with every value empty
        // it becomes "guilds/channels".
        String[] keys = JsonPath.listKeysAt(input, "");
        String content = "";
        for (int i = 0; i < keys.length; i++) {
            if (!ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(input, keys[i]), false) && !ParseUtil.equalsMaybeIgnoreCase("", JsonPath.getString(input, keys[i]), false)) {
                content = content + "/" + JsonPath.getString(input, keys[i]);
            }
        }
        DebugLog.dbg_log(content, "");
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds" + content + "/channels", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String channelApiDeleteChannel(String input)//删除子频道
    {
        // Mode 5, no body; the channel is named only by channelId.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String channelApiPatchChannel(String input)//修改子频道
    {
        // Mode 6, which every patch-named method here uses; the body is the text under the channel
        // key.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId"), 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "channel"), null, null, false, true);
    }
    @JavascriptInterface
    public String channelApiPostChannel(String input)//创建子频道
    {
        // Mode 1 on the guild's channel list, body taken from the channel key.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/channels", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "channel"), null, null, false, true);
    }
    @JavascriptInterface
    public String channelPermissionsApiChannelPermissions(String input)//获取用户子频道权限
    {
        // Plain mode 0 read with no body; both IDs go straight into the path.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/members/" + JsonPath.getString(input, "userId") + "/permissions", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String channelPermissionsApiChannelRolePermissions(String input)//获取身份组子频道权限
    {
        // Reads the role from the key rolesId, unlike the role and member methods, which use
        // roleId.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/roles/" + JsonPath.getString(input, "rolesId") + "/permissions", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String channelPermissionsApiPutChannelPermissions(String input)//修改用户子频道权限
    {
        // Mode 2, as in the other put-named methods, with the body taken from updatePermission.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/members/" + JsonPath.getString(input, "userId") + "/permissions", 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "updatePermission"), null, null, false, true);
    }
    @JavascriptInterface
    public String channelPermissionsApiPutChannelRolePermissions(String input)//修改身份组子频道权限
    {
        // Same body key and mode as the member variant; only the roles/rolesId segment differs.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/roles/" + JsonPath.getString(input, "rolesId") + "/permissions", 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "updatePermission"), null, null, false, true);
    }
    /**
     * Reads (isSet false) or writes (isSet true) one key of a UTF-8 INI file kept under the plugin
     * data folder on external storage, with fileName relative to that folder.
     */
    @JavascriptInterface
    public String config(boolean isSet, String fileName, String section, String key, String value)
    {
        // A fileName that resolves outside the folder fails quietly: a read returns the caller's
        // default and a write returns "" without writing, so the script sees the same result as a
        // normal call.
        if (!isWithinFolder(StoragePaths.getSdcardDir() + "miniRobot/插件数据/", fileName))
        {
            return isSet ? "" : value;
        }
        if (!isSet)
        {
            // On a read, value doubles as the default that IniFile.readValue falls back on.
            return IniFile.readValue(StoragePaths.getSdcardDir() + "miniRobot/插件数据/" + fileName, section, key, value, "UTF-8");
        } else
        {
            if (isSet)
            {
                // A write always reports "" whatever the outcome, so scripts cannot detect a
                // failed write from the return value.
                IniFile.writeValue(StoragePaths.getSdcardDir() + "miniRobot/插件数据/" + fileName, section, key, value, "UTF-8");
            }
            return "";
        }
    }
    @JavascriptInterface
    public String directMessageApiCreateDirectMessage(String input)//创建私信会话
    {
        // Unlike most methods, the whole input string is sent unchanged as the body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "users/@me/dms", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, input, null, null, false, true);
    }
    @JavascriptInterface
    public String guildApiDeleteGuildMember(String input)//删除成员
    {
        // Mode 5 on the member path built from guildId and userId.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members/" + JsonPath.getString(input, "userId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String guildApiGuild(String input)//频道信息
    {
        // Same path builder as channelApiChannel. Example: {"guildId":"42"} becomes "/42" and the
        // URL baseUrl + "guilds/42".
        String[] keys = JsonPath.listKeysAt(input, "");
        String content = "";
        for (int i = 0; i < keys.length; i++) {
            if (!ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(input, keys[i]), false) && !ParseUtil.equalsMaybeIgnoreCase("", JsonPath.getString(input, keys[i]), false)) {
                content = content + "/" + JsonPath.getString(input, keys[i]);
            }
        }
        DebugLog.dbg_log(content, "");
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds" + content, 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String guildApiGuildMember(String input)//获取成员资料
    {
        // Mode 0 read of one member, no body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members/" + JsonPath.getString(input, "userId"), 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String guildApiGuildMembers(String input)//获取成员列表
    {
        // Turns each non-empty pair inside the nested queryParams object into "key=value&".
        // Example: {"limit":"10","after":"0"} gives "limit=10&after=0&"; the trailing "&" is kept
        // and values are not URL-encoded. queryParams is re-read from input on every use, so a
        // large input is parsed repeatedly.
        String[] keys = JsonPath.listKeysAt(JsonPath.getString(input, "queryParams"), "");
        String content = "";
        for (int i = 0; i < keys.length; i++) {
            if (!ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(JsonPath.getString(input, "queryParams"), keys[i]), false) && !ParseUtil.equalsMaybeIgnoreCase("", JsonPath.getString(JsonPath.getString(input, "queryParams"), keys[i]), false)) {
                content = content + keys[i] + "=" + JsonPath.getString(JsonPath.getString(input, "queryParams"), keys[i]) + "&";
            }
        }
        // Logs the full request URL before sending, which makes the generated query string visible
        // when debugging.
        DebugLog.dbg_log(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members?" + content, "");
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members?" + content, 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String guildPermissionsApiPermissions(String input)//获取机器人权限
    {
        // Mode 0 read keyed only by guildId.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/api_permission", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String guildPermissionsApiPostPermissionDemand(String input)//申请机器人权限
    {
        // Mode 1, body from permissionDemandObj.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/api_permission/demand", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "permissionDemandObj"), null, null, false, true);
    }
    @JavascriptInterface
    public String meApiMe()//机器人资料
    {
        // Builds no request here; it asks the current messageSender for the bot's details, so the
        // result depends on which sender setMessageSender last installed.
        return messageSender.getBotInfo();
    }

    @JavascriptInterface
    public String meApiMeGuilds(String input)//机器人频道列表
    {
        // Same query builder as guildApiGuildMembers, but over the top-level keys of input.
        // Example: {"limit":"5"} gives users/@me/guilds?limit=5&; an empty object leaves a bare
        // "?".
        String[] keys = JsonPath.listKeysAt(input, "");
        String content = "";
        for (int i = 0; i < keys.length; i++) {
            if (!ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(input, keys[i]), false) && !ParseUtil.equalsMaybeIgnoreCase("", JsonPath.getString(input, keys[i]), false)) {
                content = content + keys[i] + "=" + JsonPath.getString(input, keys[i]) + "&";
            }
        }
        DebugLog.dbg_log(content, "");
        return BlockingHttp.request(QqBotConfig.baseUrl + "users/@me/guilds?" + content, 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String memberApiMemberAddRole(String input)//增加成员身份组
    {
        // The body is assembled by plain concatenation: the channelId text goes verbatim after
        // "channel": with no quoting, so it must already be valid JSON in that position.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members/" + JsonPath.getString(input, "userId") + "/roles/" + JsonPath.getString(input, "roleId"), 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, "{\"channel\": " + JsonPath.getString(input, "channelId") + "}", null, null, false, true);
    }
    @JavascriptInterface
    public String memberApiMemberDeleteRole(String input)//删除成员身份组
    {
        // Mode 5 on the same path as the add call, with no body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members/" + JsonPath.getString(input, "userId") + "/roles/" + JsonPath.getString(input, "roleId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String messageApiDeleteMessage(String input)//撤回信息
    {
        String content = "";
        // Appends hidetip only when hideTip is neither empty nor "null". String.valueOf turns a
        // null result into "null", so an absent value is skipped too. Example: "true" gives
        // "?hidetip=true".
        if (!"".equals(JsonPath.getString(input, "hideTip")) && !String.valueOf(JsonPath.getString(input, "hideTip")).equals("null")) {
            content = "?hidetip=" + JsonPath.getString(input, "hideTip");
        }
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/messages/" + JsonPath.getString(input, "messageId") + content, 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String messageApiMessage(String input)//获取信息资料
    {
        // Mode 0 read of a single message.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/messages/" + JsonPath.getString(input, "messageId"), 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String muteApiMuteAll(String input)//全体禁言
    {
        // Mode 6 on the guild mute path, body from options.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/mute", 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "options"), null, null, false, true);
    }
    @JavascriptInterface
    public String muteApiMuteMember(String input)//成员禁言
    {
        // Same mode and body key, but the path targets one member.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/members/" + JsonPath.getString(input, "userId") + "/mute", 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "options"), null, null, false, true);
    }
    @JavascriptInterface
    public String muteApiMuteMembers(String input)//批量禁言
    {
        // Uses the same guild mute path and mode as muteApiMuteAll; any difference comes only from
        // the options body the script supplies.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/mute", 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "options"), null, null, false, true);
    }
    @JavascriptInterface
    public String pinsMessageApiDeletePinsMessage(String input)//取消精华消息
    {
        // Mode 5 on a single pinned message.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/pins/" + JsonPath.getString(input, "messageId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String pinsMessageApiPinsMessage(String input)//获取精华消息列表
    {
        // Mode 0 read of the channel's pin list.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/pins", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String pinsMessageApiPutPinsMessage(String input)//设置精华消息
    {
        // Mode 2 with no body; the message is named only in the path.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/pins/" + JsonPath.getString(input, "messageId"), 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String postApiDeleteposts(String input)//删除帖子
    {
        // Mode 5 on a single thread, no body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/threads/" + JsonPath.getString(input, "threadId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String postApiGetposts(String input)//获取帖子
    {
        // Same path as the delete call, read with mode 0.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/threads/" + JsonPath.getString(input, "threadId"), 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String postApiGetpostsList(String input)//获取帖子列表
    {
        // Mode 0 read of the channel's thread list.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/threads", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String postApiPublishposts(String input)//发表帖子
    {
        // Mode 2 on the thread list path, body from posts.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/threads", 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "posts"), null, null, false, true);
    }
    @JavascriptInterface
    public String privateSendMessagePro(String input, String guildId)//私信消息
    {
        // The second parameter, named guildId, becomes the segment after "dms/", and input is sent
        // unchanged as the body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "dms/" + guildId + "/messages", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, input, null, null, false, true);
    }
    @JavascriptInterface
    public String reactionApiDeleteReaction(String input)//删除表态
    {
        // The reaction path is channels/{channelId}/messages/{messageId}/reactions/{type}/{id};
        // this method and the next two share it and differ only in mode (5, 0, 2).
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/messages/" + JsonPath.getString(input, "messageId") + "/reactions/" + JsonPath.getString(input, "type") + "/" + JsonPath.getString(input, "id"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String reactionApiGetReactionUserList(String input)//获取表态用户列表
    {
        // Mode 0 read on the reaction path, no body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/messages/" + JsonPath.getString(input, "messageId") + "/reactions/" + JsonPath.getString(input, "type") + "/" + JsonPath.getString(input, "id"), 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String reactionApiPostReaction(String input)//添加表态
    {
        // Mode 2 on the reaction path, no body.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/messages/" + JsonPath.getString(input, "messageId") + "/reactions/" + JsonPath.getString(input, "type") + "/" + JsonPath.getString(input, "id"), 2, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String sendMessage(String input, String channelId, String messageId)
    {
        // Runs the script's text through MessageParser.parse, then sends it as a reply to
        // messageId in channelId with a final argument of false.
        return messageSender.sendReplyText(MessageParser.parse(input), channelId, messageId, false);
    }
    @JavascriptInterface
    public String sendMessagePro(String input, String channelId)
    {
        // Logs the raw JSON before parsing, so a malformed payload can be traced.
        DebugLog.dbg_log("JSON  >>  " + input, "");
        return messageSender.sendTemplateMessage(MessageParser.parse(input), channelId, false);
    }
    @JavascriptInterface
    public String sendMessageProForm(String input, String channelId)
    {
        DebugLog.dbg_log("JSON  >>  " + input, "");
        // Same logging and parsing as sendMessagePro, but the parsed message goes to sendMessage
        // instead of sendTemplateMessage.
        return messageSender.sendMessage(MessageParser.parse(input), channelId, false);
    }
    @JavascriptInterface
    public String showToast(String text)//文本提示
    {
        // Shows the text through AppContext with false as the second argument and always returns
        // "".
        AppContext.show(text,  false);
        return "";
    }
    @JavascriptInterface
    public String  roleApiDeleteRole(String input)//删除身份组
    {
        // Mode 5 on one role.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/roles/" + JsonPath.getString(input, "roleId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String  roleApiPatchRole(String input)//修改身份组
    {
        // Mode 6, body from roleInfo.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/roles/" + JsonPath.getString(input, "roleId"), 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "roleInfo"), null, null, false, true);
    }
    @JavascriptInterface
    public String  roleApiPostRole(String input)//创建身份组
    {
        // Mode 1 on the guild role list, body from roleInfo.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/roles", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "roleInfo"), null, null, false, true);
    }
    @JavascriptInterface
    public String  roleApiRoles(String input)//获取身份组
    {
        // Mode 0 read of the guild's roles.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + JsonPath.getString(input, "guildId") + "/roles", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String  scheduleApiDeleteSchedule(String input)//删除日程接口
    {
        // Mode 5 on a single schedule.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/schedules/" + JsonPath.getString(input, "scheduleId"), 5, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String  scheduleApiPatchSchedule(String input)//修改日程接口
    {
        // Mode 6, body from schedule.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/schedules/" + JsonPath.getString(input, "scheduleId"), 6, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "schedule"), null, null, false, true);
    }
    @JavascriptInterface
    public String  scheduleApiPostSchedule(String input)//创建日程接口
    {
        // Mode 1 on the channel's schedule list, body from schedule.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/schedules", 1, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, JsonPath.getString(input, "schedule"), null, null, false, true);
    }
    @JavascriptInterface
    public String  scheduleApiSchedule(String input)//获取日程接口
    {
        // Mode 0 read of one schedule.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/schedules/" + JsonPath.getString(input, "scheduleId"), 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public String  scheduleApiSchedules(String input)//获取日程列表接口
    {
        // Mode 0 read of the channel's schedule list.
        return BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + JsonPath.getString(input, "channelId") + "/schedules", 0, "", "", "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, false, "UTF-8", "", "", false, null, null, null, null, false, true);
    }
    @JavascriptInterface
    public boolean  writeUrl(String fileName, String url)//取互联网文件
    {
        // Checked against the whole miniRobot folder, which is wider than config's plugin data
        // folder; a rejected name returns false before anything is fetched.
        if (!isWithinFolder(StoragePaths.getSdcardDir() + "miniRobot/", fileName)) {
            return false;
        }
        // Downloads the full response as bytes and writes it in one call with true as the last
        // argument; the method returns writeBytes' result.
        return FileUtils.writeBytes(StoragePaths.getSdcardDir() + "miniRobot/" + fileName, BlockingHttp.fetch(url, 0, "", "", "", false, "", "", false, null, null, null, null, false, true), true);
    }
    @JavascriptInterface
    public String strLeft(String input, String marker, int n)
    {
        // Logs the input and marker before extracting.
        DebugLog.dbg_log(input, marker);

        DebugLog.dbg_log("取到左边文本" + StringUtils.leftOf(input, marker, n, false), "");
        // Returns the text left of marker, with n and false passed through to StringUtils.leftOf.
        return StringUtils.leftOf(input, marker, n, false);
    }

    @JavascriptInterface
    public String strRight(String input, String marker, int n)
    {
        DebugLog.dbg_log(input, marker);

        DebugLog.dbg_log("取到左边文本" + StringUtils.leftOf(input, marker, n, false), "");
        // Returns the text right of marker via StringUtils.rightOf, with the same n and false.
        return StringUtils.rightOf(input, marker, n, false);
    }
    /**
     * Must run before any load call or page callback. context is cast to MainActivity, so any
     * other Activity throws ClassCastException here.
     */
    public void init(Activity context)
    {
        // Creates the session and stores it in the field in one step; every later load and
        // callback refers to this instance.
        WebViewSession view = webView = WebViewSession.sNewInstance(context, null);
        logger = (MainActivity) context;
        // Scripts reach this object as "miniApi"; only methods marked @JavascriptInterface are
        // callable from the page.
        view.addInterface(this, "miniApi");

        // Each adapter forwards to a protected hook so a subclass can override behaviour; every
        // listener is registered with tag 0.
        webView.setMessageListener(new WebViewSession.MessageListener() {
            @Override
            public int dispatch(WebViewSession p1, int p2, String p3)
            {
                return onPageMessage(p1,p2,p3);
            }
        }, 0);
        webView.setEventListener(new WebViewSession.EventListener() {
            @Override
            public int dispatch(WebViewSession p1, int p2, String p3)
            {
                return onPageEvent(p1,p2,p3);
            }
        }, 0);
        webView.setErrorListener(new WebViewSession.ErrorListener() {
            @Override
            public int dispatch(WebViewSession p1, int p2, int p3, String p4, String p5)
            {
                return onPageError(p1,p2,p3,p4,p5);
            }
        }, 0);
        webView.setUrlListener(new WebViewSession.UrlListener() {
            @Override
            public int dispatch(WebViewSession p1, int p2, String p3)
            {
                return onUrlOpen(p1,p2,p3);
            }
        }, 0);
        webView.setConsoleListener(new WebViewSession.ConsoleListener() {
            @Override
            public int dispatch(WebViewSession p1, int p2, int p3, String p4, String p5)
            {
                return onPageConsole(p1,p2,p3,p4,p5);
            }
        }, 0);
    }

    /**
     * Replaces the sender used by meApiMe and the sendMessage methods from this point on.
     */
    public void setMessageSender(QqBotApi api) {
        this.messageSender = api;
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and symlinks, then requires the
     * target to start with the base plus a separator. Example: base ".../miniRobot/" with
     * "a/b.ini" passes, while "../x.ini" and a sibling such as "miniRobotOld/x" fail. A null name
     * or an IOException also yields false.
     */
    private static boolean isWithinFolder(String base, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(base, fileName).getCanonicalPath();
            // Adds the separator only when the canonical base lacks one, so a base like "/" is not
            // doubled; the base folder itself never passes, because its path lacks the trailing
            // separator.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void loadFile(String path)
    {
        this.webView.loadUrl("file://" + path);
        this.currentUrl = "file://" + path;
        this.currentPath = path;

    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public WebViewSession getWebView()
    {
        return webView;
    }

    /**
     * Does nothing when init has not run. The tag is stored as text in the session's data field so
     * later page callbacks can parse it back.
     */
    public void loadHtmlWithScript(String code, int tag)
    {
        if (webView != null) {
            webView.data = String.valueOf(tag);
            String template = "<html><body><script src=\"https://plugin-host.example/demo.js\"></script><script>脚本</script></body></html>";
            // String.replace swaps every occurrence of the placeholder word 脚本 in the template for
            // code, and the page is loaded from memory as UTF-8 HTML that also pulls in an
            // external script first.
            webView.loadData(template.replace("脚本", code), "text/html; charset=UTF-8", "utf-8");
        }
    }

    public void loadUrl(String url, int tag)
    {
        if (webView != null) {
            // Same tag mechanism as loadHtmlWithScript; any earlier tag is overwritten, so
            // callbacks from the new page carry the new value.
            webView.data = String.valueOf(tag);
            webView.navigate(url);
        }
    }

    /**
     * Copies listener and tag under the lock, then calls the listener outside it, so a slow
     * callback does not hold the monitor against other threads' setters. Returns 0 when no
     * listener is set.
     */
    public int notifyStringListener(String text, int tag)
    {
        StringDispatcher dispatcher;
        int listenerTag;
        synchronized (this) {
            dispatcher = stringListener;
            listenerTag = stringListenerTag;
        }
        return dispatcher != null ? dispatcher.dispatch(this, listenerTag, text, tag) : 0;
    }
    /**
     * Same snapshot-then-dispatch pattern as notifyStringListener, returning 0 when no listener is
     * set.
     */
    public int notifyIntListener(int value)
    {
        IntDispatcher dispatcher;
        int listenerTag;
        synchronized (this) {
            dispatcher = intListener;
            listenerTag = intListenerTag;
        }
        return dispatcher != null ? dispatcher.dispatch(this, listenerTag, value) : 0;
    }


    /**
     * parseIntOrZero turns a missing or non-numeric data value into tag 0; p2 is ignored, and the
     * listener's return value is discarded.
     */
    protected int onPageMessage(WebViewSession p1, int p2, String p3)
    {
        notifyStringListener(p3, ParseUtil.parseIntOrZero(p1.data));
        return 0;
    }

    /**
     * Passes only the stored tag; p2 and p3 are not forwarded.
     */
    protected int onPageEvent(WebViewSession p1, int p2, String p3)
    {
        notifyIntListener(ParseUtil.parseIntOrZero(p1.data));
        return 0;
    }

    /**
     * Logs only the p4 string; the numeric codes and p5 are dropped.
     */
    protected int onPageError(WebViewSession p1, int p2, int p3, String p4, String p5)
    {
        DebugLog.dbg_log(p4, "");
        return 0;
    }

    // Links that are not web pages ask before opening an external app
    protected int onUrlOpen(WebViewSession p1, int p2, final String url)
    {
        if(p1 == webView)
        {
            if(!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https"))
            {
                showOpenExternalDialog(url);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Request code 11 is what onDialogResult checks before acting on a button press.
     */
    protected void showOpenExternalDialog(String url) {
        final ExitDialog dialog = ExitDialog.create(logger);
        dialog.setResultListener(new ExitDialog.ResultCallback() {
            @Override
            public int dispatch(ExitDialog d,int requestCode,int resultCode){
                return onDialogResult(d,requestCode,resultCode);
            }
        }, 11);
        dialog.addButton("打开", DialogInterface.BUTTON_POSITIVE);
        dialog.addButton("取消", DialogInterface.BUTTON_NEGATIVE);
        dialog.setTitle("提示");
        // Requires a colon somewhere in the url. Without one the method returns before setting a
        // message or showing anything, and the already configured dialog is simply dropped.
        Matcher m = SafePattern.compile("([\\s\\S]*?):", 0).matcher(url);
        if (!m.find()) {
            return;
        }
        dialog.setMessage("当前网页尝试打开外部软件\n是否允许打开？");
        // The url is kept on the dialog so onDialogResult can read it back when a button is
        // pressed.
        dialog.url = url;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected int onDialogResult(ExitDialog dialog, int requestCode, int resultCode) {
        // Only the positive button under request code 11 tries the launch, and a failed launch
        // shows a notice. The dialog is dismissed for every button.
        if (requestCode == 11 && resultCode == DialogInterface.BUTTON_POSITIVE && !tryOpenExternalApp(dialog.url)) {
            AndComActivity.showMessage(logger, "目标应用不存在");
        }
        dialog.dismiss();
        return 0;
    }

    protected boolean tryOpenExternalApp(String url) {
        try {
            // URI_INTENT_SCHEME lets "intent:" links carry an action, data and extras. Any parse
            // or launch exception is caught and reported as false.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // A page's link opens only what any browser could: no named component or selector.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Launches through the hosting activity set by init, with no options bundle.
            IntentLauncher.startActivityWithOptions(logger, intent, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected int onPageConsole(WebViewSession p1, int p2, int p3, String p4, String p5)
    {
        // Logs only the console message text p4; the level and source fields are dropped.
        DebugLog.dbg_log(p4, "");
        return 0;
    }

    /**
     * Replaces the listener and tag together under the lock that notifyStringListener also takes;
     * passing null stops dispatch.
     */
    public void setStringListener(StringDispatcher listener, int tag)
    {
        synchronized (this) {
            stringListener = listener;
            stringListenerTag = tag;
        }
    }

    /**
     * Replaces the int listener and tag together under the same lock that notifyIntListener takes.
     */
    public void setIntListener(IntDispatcher listener, int tag)
    {
        synchronized (this) {
            intListener = listener;
            intListenerTag = tag;
        }
    }
}
