/*
 * Exercises the plugin side of MainActivity against an in-process BotPlatform, with a temporary
 * folder as external storage. setUp writes a TXT game, the switch files and a nested web page,
 * then builds and starts the activity, so startup sees those files. Some tests push events through
 * the real gateway; others hand a raw dispatch frame straight to activity.plugins. Replies are
 * checked through the requests the platform records, and the JS and web plugins are reached
 * through the WebViews and miniApi bridges their loaders create.
 */
package teltalix.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.file.StoragePaths;
import app.util.JsonPath;
import botplatform.BotPlatform;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The plugins as MainActivity starts them: TXT games, JS and web plugins, downloads, the per-channel stores. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    /**
     * A fresh folder for each test, so files written by one test never leak into the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final BotPlatform platform = new BotPlatform("102000001", "secret", BotPlatform.readSeed());
    private MainActivity activity;
    private String root;

    @Before
    public void setUp() throws Exception
    {
        // Must come before root is computed, because getSdcardDir reads the external storage
        // directory.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        root = StoragePaths.getSdcardDir() + "miniRobot/";
        platform.start();
        QqBotConfig.baseUrl = platform.baseUrl();
        QqBotConfig.sessionId = "";
        QqBotConfig.lastSequence = 0;
        // Set up front so plugin code that needs the bot's own id has it even before login
        // completes.
        AppConfig.botId = platform.botId;
        // Each line is a trigger followed by its reply template; $...$ tags act and print, and
        // %...% tags set conditions such as an interval or a required treasure.
        write("更多小游戏文件可放这里/游戏.txt", "签到 $奖励10$签到成功，财富$财富总额$\n打卡 %时间间隔要求60秒%打卡成功\n"
                + "领剑 $赠予剑$到手\n开门 %宝物要求剑%门开了\n开门 %宝物要求无剑%没有剑\n频道 【子频道名称】:【子频道描述】\n");
        // Only files switched on here are loaded, so 游戏.txt is active and the default 测试.txt is
        // not.
        write("更多小游戏文件可放这里/PluginSwitch.ini", "[TXT开关配置]\n游戏.txt=true");
        // Only messageEvent.js is switched on; the default event.js stays off until a test enables
        // it.
        write("机器人插件/PluginSwitch.ini", "[JS开关配置]\nmessageEvent.js=true");
        // Lies two folders deep, so the web plugin loader must ignore it.
        write("机器人web插件/other/sub/main.html", "<p>not first-level</p>");
        // Built only after the files exist, so the start click below loads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText)activity.findViewById(R.id.app_id)).setText("102000001");
        ((EditText)activity.findViewById(R.id.token)).setText("secret");
        activity.findViewById(R.id.start).performClick();
    }

    @After
    public void tearDown()
    {
        // ws is null when no connection was made, but the timer is cancelled in every case.
        if(activity.ws != null)
        {
            activity.ws.setCloseDispatcher(null, 0);
            activity.ws.close();
        }
        activity.timer.cancel();
        platform.stop();
    }

    private void write(String path, String text) throws Exception
    {
        // Paths are relative to the miniRobot folder; parent folders are created and the text is
        // written as UTF-8.
        File file = new File(root + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 20 ms for up to 15 seconds, idling the main looper so posted work runs; on
        // timeout the message lists every request the platform received.
        for(long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20))
        {
            assertTrue("timed out; sent: " + platform.sent(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForLogin() throws InterruptedException
    {
        waitFor(() -> ((TextView)activity.findViewById(R.id.log)).getText().toString().contains("机器人登录成功"));
    }

    /** The content of the last message the bot sent. */
    private String lastSent()
    {
        // Returns null when nothing was sent; otherwise it reads the content field of the last
        // recorded request's JSON body.
        List<org.json.JSONObject> sent = platform.sent();
        return sent.isEmpty() ? null : JsonPath.getString(sent.get(sent.size() - 1).optString("body"), "content");
    }

    /** A message event as the gateway hands it on, from member 3002 in channel 2001. */
    private void hear(String type, String content)
    {
        // Skips the gateway entirely, so the event is handled on the test thread and its reply is
        // recorded before hear returns; content is spliced in unescaped, so it must not contain
        // quotes or backslashes.
        activity.plugins.handOnEvent("{\"op\":0,\"s\":5,\"t\":\"" + type + "\",\"d\":{\"id\":\"m1\",\"channel_id\":\"2001\","
                + "\"guild_id\":\"1001\",\"content\":\"" + content + "\",\"author\":{\"id\":\"3002\",\"username\":\"小明\"}}}");
    }

    private ShadowWebView jsPlugin()
    {
        // Index 0 is messageEvent.js, the only JS plugin switched on at startup.
        return shadowOf(((MiniApiBridge)QqBotConfig.jsPlugins.get(0)).getWebView().getView());
    }

    private static WebResourceRequest link(String url)
    {
        // A main-frame GET with a user gesture and no headers, which is enough to drive
        // shouldOverrideUrlLoading.
        return new WebResourceRequest()
        {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void startWritesTheDefaultFilesAndLoadsTheSwitchedOnPlugins() throws Exception
    {
        // Startup writes the default game, script, image and web plugin files even though the
        // folder already held other files.
        assertTrue(new File(root + "更多小游戏文件可放这里/测试.txt").exists());
        assertTrue(new File(root + "机器人插件/event.js").exists());
        // Bytes 1 to 3 of a PNG file spell the PNG signature.
        assertEquals("PNG", new String(Files.readAllBytes(new File(root + "图片数据/robot.png").toPath()), 1, 3));
        assertArrayEquals(AssetReader.readAssetBytes("demo/main.html"), Files.readAllBytes(new File(root + "机器人web插件/demo/main.html").toPath()));
        assertTrue(new File(root + "频道积分文件").isDirectory());
        // The plugin manager's cache and api are the same objects the text processor and activity
        // use, not copies.
        assertSame(activity.plugins.cache, TextCommandProcessor.cache);
        assertSame(activity.api, activity.plugins.api);
        // txtTriggers maps each reply template back to its trigger.
        assertEquals("签到", QqBotConfig.txtTriggers.getAsString("$奖励10$签到成功，财富$财富总额$"));
        assertEquals(1, QqBotConfig.jsPlugins.size()); // messageEvent.js; event.js is not switched on
        assertSame(activity.api, ((MiniApiBridge)QqBotConfig.jsPlugins.get(0)).messageSender);

        // Changing the switches only takes effect once the loaders run again: event.js joins,
        // giving two JS plugins, and the game file drops out, leaving no triggers.
        activity.plugins.setPluginSwitchJs("JS开关配置", "event.js", "true");
        activity.plugins.setPluginSwitchTxt("TXT开关配置", "游戏.txt", "false");
        activity.plugins.loadJsPlugins();
        activity.plugins.loadTxtPlugins();
        assertEquals(2, QqBotConfig.jsPlugins.size());
        assertEquals(0, QqBotConfig.txtTriggers.size());
    }

    @Test
    public void aTxtTriggerSaidInTheChannelGetsItsFilledReply() throws Exception
    {
        waitForLogin();
        platform.say("1001", "2001", "3002", "签到", true);
        // $奖励10$ adds 10 points and prints 奖励10, and $财富总额$ prints the new total; starting from
        // nothing this gives 财富10.
        waitFor(() -> "奖励10签到成功，财富10".equals(lastSent()));
        // Points are stored per guild and member, here guild 1001 and member 3002.
        assertEquals("10", PluginManager.getPointValue("1001", "3002"));
    }

    @Test
    public void txtLinesMatchOnlyTheirTriggerAndKeepTheirIntervalAndTreasureRules() throws Exception
    {
        int sent = platform.sent().size();
        // 签到啦 is not exactly the trigger 签到, so nothing is sent.
        hear("AT_MESSAGE_CREATE", "<@!4001> 签到啦");
        // Skipped because the same mention arrives again as AT_MESSAGE_CREATE; answering both
        // would reply twice.
        hear("MESSAGE_CREATE", "<@!4001> 签到"); // the same message comes again as AT_MESSAGE_CREATE
        assertEquals(sent, platform.sent().size());

        hear("MESSAGE_CREATE", "打卡");
        assertEquals("打卡成功", lastSent());
        // The second 打卡 inside 60 seconds is refused with a message that begins with the interval
        // notice.
        hear("MESSAGE_CREATE", "打卡");
        assertTrue(lastSent(), lastSent().startsWith("每60秒只能一次哦~"));
        hear("MESSAGE_CREATE", "频道");
        // The placeholders take the channel's name and description; a missing description is
        // printed as null.
        assertEquals("闲聊:null", lastSent()); // the platform's channels have no description
    }

    @Test
    public void eachGatewayEventIsHandedToTheJsPluginsScript() throws Exception
    {
        ShadowWebView view = jsPlugin();
        // The loader puts messageEvent.js into the WebView as data, so its source shows up there.
        assertTrue(view.getLastLoadDataWithBaseURL().data.contains("function messageEvent(data)"));
        waitForLogin();
        platform.event("GUILD_MEMBER_ADD", "{\"guild_id\":\"1001\",\"joined_at\":\"2024-01-01T00:00:00+08:00\",\"roles\":[\"1\"],"
                + "\"user\":{\"id\":\"3004\",\"username\":\"新人\",\"avatar\":\"\",\"bot\":false},\"op_user_id\":\"3004\"}");
        // Every gateway event is passed to the script as one string argument of messageEvent.
        waitFor(() -> String.valueOf(view.getLastEvaluatedJavascript()).matches("messageEvent\\(\".*GUILD_MEMBER_ADD.*3004.*\"\\)"));
        String id = platform.say("1001", "2001", "3002", "文本", true);
        // Message events also call message_receive with content, message id, author, channel and
        // guild, in that order.
        waitFor(() -> ("message_receive(\"文本\",\"" + id + "\",\"3002\",\"2001\",\"1001\")").equals(view.getLastEvaluatedJavascript()));

        // what the default event.js does with it: miniApi.sendMessage(reply, subid, msgid)
        MiniApiBridge miniApi = (MiniApiBridge)view.getJavascriptInterface("miniApi");
        // Replying with the received id sends the text and carries that id in the request.
        miniApi.sendMessage("这是一条文本消息", "2001", id);
        assertEquals("这是一条文本消息", lastSent());
        assertTrue(platform.sent().toString().contains(id));
    }

    @Test
    public void miniApiCallsChangeThePlatformAndReturnItsAnswer() throws Exception
    {
        MiniApiBridge miniApi = (MiniApiBridge)jsPlugin().getJavascriptInterface("miniApi");
        String role = miniApi.roleApiPostRole("{\"guildId\":\"1001\",\"roleInfo\":{\"name\":\"插件身份组\"}}");
        // The new role's id comes back as role_id and appears in the guild's role list under the
        // given name.
        assertTrue(platform.get("guilds/1001/roles").contains("\"id\":\"" + JsonPath.getString(role, "role_id") + "\",\"name\":\"插件身份组\""));

        String message = miniApi.sendMessage("±at=3002± 你好±emoji=4±", "2001", "");
        // ±at=id± becomes a member mention and ±emoji=n± becomes an emoji tag before sending.
        assertEquals("<@!3002> 你好<emoji:4>", JsonPath.getString(message, "content"));
        miniApi.sendMessage("第一行\n第二行", "2001", ""); // the line break goes out escaped, as JSON asks
        // The body must be JSON with the newline escaped; an empty msg_id is still sent as a
        // field.
        assertEquals("{\"content\":\"第一行\\n第二行\",\"msg_id\":\"\"}", platform.sent().get(platform.sent().size() - 1).optString("body"));
        String ids = "{\"channelId\":\"2001\",\"messageId\":\"" + JsonPath.getString(message, "id") + "\",\"type\":\"1\",\"id\":\"4\"}";
        miniApi.reactionApiPostReaction(ids);
        // After the bot adds the reaction, the user list for that emoji and message includes the
        // bot.
        assertTrue(miniApi.reactionApiGetReactionUserList(ids).contains("\"id\":\"" + platform.botId + "\""));

        miniApi.announceApiPostGuildAnnounce("{\"guildId\":\"1001\",\"recommendObj\":{\"channel_id\":\"2001\",\"message_id\":\"" + JsonPath.getString(message, "id") + "\"}}");
        // The announce points at the sent message, so the guild's announce carries its id.
        assertEquals(JsonPath.getString(message, "id"), JsonPath.getString(platform.get("guilds/1001/announces"), "message_id"));
        miniApi.config(true, "设置.ini", "插件", "次数", "3");
        // A read returns the stored 3 and ignores the default 0.
        assertEquals("3", miniApi.config(false, "设置.ini", "插件", "次数", "0"));
    }

    @Test
    public void miniApiCallsWithMissingFieldsOrPathsOutsideTheirFolder() throws Exception
    {
        MiniApiBridge miniApi = (MiniApiBridge)jsPlugin().getJavascriptInterface("miniApi");
        String id = JsonPath.getString(miniApi.sendMessage("撤回我", "2001", ""), "id");
        // Without hideTip the delete returns an empty object, and afterwards the platform answers
        // for that message with code 10004.
        assertEquals("{}", miniApi.messageApiDeleteMessage("{\"channelId\":\"2001\",\"messageId\":\"" + id + "\"}")); // no hideTip
        assertTrue(platform.get("channels/2001/messages/" + id).contains("10004"));
        // A missing guildId still reaches the platform, and its error body with a code field is
        // passed back.
        assertTrue(miniApi.roleApiRoles("{}").contains("\"code\""));
        // A path leaving the plugin's folder is refused: a write returns an empty string, a read
        // returns the default, and no file is created.
        assertEquals("", miniApi.config(true, "../越界.ini", "a", "b", "c"));
        assertEquals("默认", miniApi.config(false, "../越界.ini", "a", "b", "默认"));
        assertFalse(new File(root + "越界.ini").exists());
        assertFalse(miniApi.writeUrl("../越界.bin", platform.baseUrl()));
        // Channel 9999 does not exist, so the failure is only logged, and the wait checks the log
        // line.
        miniApi.sendMessageProForm("{\"content\":\"表单\"}", "9999"); // no such channel: the failure is logged
        waitFor(() -> ((TextView)activity.findViewById(R.id.log)).getText().toString().contains("发送字节消息>>"));
    }

    @Test
    public void firstLevelWebPluginsLoadAndOtherAppLinksAskFirst() throws Exception
    {
        // Only main.html files one folder below the web plugin root load, so only demo counts.
        assertEquals(1, QqBotConfig.webPlugins.size()); // other/sub/main.html is not first-level
        MiniApiBridge bridge = (MiniApiBridge)QqBotConfig.webPlugins.get(0);
        WebView web = bridge.getWebView().getView();
        assertEquals("file://" + root + "机器人web插件/demo/main.html", shadowOf(web).getLastLoadedUrl());
        assertSame(bridge, shadowOf(web).getJavascriptInterface("miniApi"));

        // http and https links load in place without a dialog, while any other scheme is held back
        // until the user confirms.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://example.com/")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("weixin://dl/chat")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming starts a browsable VIEW-style intent for the link, and the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://dl/chat", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPageDownloadsAFileWithProgressAndReportsSuccessOrFailure() throws Exception
    {
        // A fixed seed gives the same 200000 bytes each run, large enough to report progress more
        // than once.
        byte[] body = new byte[200000];
        new java.util.Random(1).nextBytes(body);
        // Port 0 lets the system choose a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.js", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<Integer> percents = new ArrayList<>();
        // Replaces the downloader so each progress percent is recorded; returning 0 keeps the
        // download going.
        activity.downloads.downloader = new UpdateController()
        {
            protected int handleProgress(Downloader downloader, int state, long total, long current, int percent)
            {
                percents.add(percent);
                return 0;
            }
        };
        JsDownloadBridge plugin = (JsDownloadBridge)shadowOf(activity.downloads.getWebView().getView()).getJavascriptInterface("plugin");
        File target = new File(root + "机器人插件/下载的.js");
        plugin.download(base + "/p.js", target.getPath());
        waitFor(() -> "文件下载成功,请手动刷新插件列表！".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The last progress report must be 100.
        assertEquals(100, (int)percents.get(percents.size() - 1));
        File inNewFolder = new File(root + "机器人web插件/new/main.html");
        ShadowToast.reset();
        // The target folder does not exist yet, so the download must create it.
        plugin.download(base + "/p.js", inNewFolder.getPath());
        waitFor(() -> "文件下载成功,请手动刷新插件列表！".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(body, Files.readAllBytes(inNewFolder.toPath()));

        // A 404 shows the status text as the toast, and the file from the earlier download at that
        // path is removed.
        plugin.download(base + "/none.js", target.getPath());
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(target.exists());
        server.stop(0);
    }

    @Test
    public void perChannelStoresKeepSwitchesRulesAndTreasures() throws Exception
    {
        PluginManager.setChannelSwitch("1001", "2001", "true");
        assertEquals("true", PluginManager.getChannelSwitch("1001", "2001"));
        // A channel that was never set reads as false.
        assertEquals("false", PluginManager.getChannelSwitch("1001", "2002"));
        // Channel switches are kept in 频道开关.ini under the channel rules folder.
        assertTrue(new File(root + "频道规则设置文件/频道开关.ini").exists());

        // Without the 剑 treasure only the 无剑 line matches; after 领剑 stores 剑=1 for member 3002
        // under 1001.频道数据, the 剑 line opens the door.
        hear("MESSAGE_CREATE", "开门");
        assertEquals("没有剑", lastSent());
        hear("MESSAGE_CREATE", "领剑");
        assertEquals("剑到手", lastSent());
        assertEquals("1", PluginManager.getRuleValue("1001.频道数据", "3002", "剑", "0"));
        hear("MESSAGE_CREATE", "开门");
        assertEquals("门开了", lastSent());
    }
}
