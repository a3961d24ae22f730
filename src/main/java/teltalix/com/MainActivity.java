/*
 * Runs a bot that stays connected to a gateway WebSocket. The Start button checks the two ids and
 * creates the API client, timer and plugins, then a background thread looks up the gateway URL and
 * connects. Incoming frames drive identify or resume, heartbeats on the shared timer and the
 * session fields in QqBotConfig, while other events go to the plugins and DictionaryEngine. When
 * the socket closes, the same timer reconnects after a growing delay, and the next Hello resumes
 * using the stored session id and sequence.
 */
package teltalix.com;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.util.Iterator;

import org.json.JSONObject;

import app.Java.util.ReschedulableTimer;
import app.ui2.AppContext;
import app.ui2.BaseActivity;
import app.ui2.WebSocketSession;
import hsh.Java.gn.JSON.SafeJsonObject;
import hsh.Java.jb.ParseUtil;
import hsh.anzh.hcwjgjl.CacheStore;

/**
 * 主界面：填写机器人的 AppID 与 Token，启动后登录频道机器人网关并保持在线，日志显示在下方。
 * 无参构造不碰 Context（各桥接类在字段初始化时 new MainActivity()）。
 */
public class MainActivity extends BaseActivity
{
    protected QqBotApi api;                  // 已注册监听的接口实例
    protected WebSocketSession ws;           // 网关连接
    protected ReschedulableTimer timer;      // 心跳 / 断线重连定时器
    protected TextView logView;              // 日志
    protected PluginManager plugins;         // TXT / JS / web 插件
    protected JsDownloadBridge downloads;    // 网页下载插件的桥

    @Override
    protected boolean onInitAndroidActivity()
    {
        // If the base set-up fails, nothing is set up here and the failure is passed on.
        if(!super.onInitAndroidActivity())
        {
            return false;
        }
        setContentView(R.layout.main);
        logView = findViewById(R.id.log);
        findViewById(R.id.start).setOnClickListener(v -> startBot());
        DictionaryEngine.initDirectories();
        GlobalState.calcHolder.setActivity(this);
        // Three calculators are created up front and kept in GlobalState.calcViews.
        for(int i = 0; i < 3; i++)
        {
            GlobalState.calcViews.add(GlobalState.calcHolder.createCalc());
        }
        return true;
    }

    /**
     * 追加一行日志，任意线程可调用。level：-1 失败，0 信息，1 成功，2 发出的消息
     */
    public void appendLog(String text, int level, int flag)
    {
        // The line reaches Logcat at once, at error level only for levels below 0.
        Log.println(level < 0 ? Log.ERROR : Log.INFO, "MainActivity", text);
        AppContext.sRunOnUiThread(() -> {
            // logView is null until onInitAndroidActivity has run, for example in an instance made
            // with the no-argument constructor, and then the line reaches only Logcat.
            if(logView != null)
            {
                logView.append(text + "\n");
            }
        });
    }

    protected void startBot()
    {
        String appId = ((EditText)findViewById(R.id.app_id)).getText().toString().trim();
        String token = ((EditText)findViewById(R.id.token)).getText().toString().trim();
        // Checked after trimming, so an id made only of spaces counts as empty.
        if(appId.isEmpty() || token.isEmpty())
        {
            appendLog("请先填写机器人的 AppID 和 Token", -1, 0);
            return;
        }
        // 请求头为 "Bot " + accessToken + "." + appId，即 "Bot <AppID>.<Token>"
        QqBotConfig.accessToken = appId;
        QqBotConfig.appId = token;
        // The API client must exist before startPlugins, which passes it to the plugin manager.
        api = new QqBotApi();
        api.setListener(this);
        DictionaryEngine.loadPlugins();
        // The timer must exist before connecting: Hello schedules heartbeats on it and
        // onGatewayClosed schedules reconnects on it.
        timer = new ReschedulableTimer();
        timer.setDispatcher(this::onTimer, 0);
        startPlugins();
        appendLog("正在连接网关…", 0, 0);
        // The gateway lookup and the connect run off the UI thread, because Android forbids
        // network calls on it.
        new Thread(this::connectGateway).start();
    }

    protected void connectGateway()
    {
        QqBotConfig.gatewayUrl = api.getGatewayUrl();
        // A null URL means the lookup failed, so no socket is opened.
        if(QqBotConfig.gatewayUrl == null)
        {
            // 再请求一次以便把平台的拒绝原因显示出来
            appendLog("获取网关失败>>" + api.request(QqBotConfig.gatewayPath, 0, ""), -1, 0);
            return;
        }
        // One session object per start; later reconnects call connect again on this same object
        // from onTimer.
        ws = new WebSocketSession();
        ws.setTextDispatcher(this::onGatewayFrame, 0);
        ws.setCloseDispatcher(this::onGatewayClosed, 0);
        ws.setErrorDispatcher((socket, tag, e) -> {
            appendLog("网关连接出错>>" + e, -1, 0);
            return 0;
        }, 0);
        ws.connect(URI.create(QqBotConfig.gatewayUrl), null, 10000);
    }

    /** 心跳（arg 为 null）或断线重连 */
    protected int onTimer(ReschedulableTimer caller, int tag, Object reconnect, Object unused)
    {
        // A null argument means a heartbeat; onGatewayClosed passes the closed socket, which is
        // never null, to ask for a reconnect.
        if(reconnect == null)
        {
            api.sendHeartbeat(ws);
        }
        else
        {
            // Reconnects to the gateway URL fetched at start, not a newly looked-up one.
            ws.connect(URI.create(QqBotConfig.gatewayUrl), null, 10000);
        }
        return 0;
    }

    protected int onGatewayFrame(WebSocketSession socket, int tag, String text)
    {
        // Frames that fail to parse are ignored.
        JSONObject frame = SafeJsonObject.parse(text);
        if(frame == null)
        {
            return 0;
        }
        // Frames without "s" keep the previous sequence, which a later resume sends back.
        QqBotConfig.lastSequence = frame.optInt("s", QqBotConfig.lastSequence);
        JSONObject d = frame.optJSONObject("d");
        String t = frame.optString("t");
        // Frames without "op" get -1, match no case and are ignored.
        switch(frame.optInt("op", -1))
        {
            case 10: // Hello：鉴权（有会话时恢复），之后按间隔心跳
                QqBotConfig.heartbeatInterval = d.optInt("heartbeat_interval");
                String auth = "\"token\":\"Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId + "\"";
                if(QqBotConfig.sessionId.isEmpty())
                {
                    // An empty session id means a fresh identify (op 2) with the intents and
                    // shard, otherwise a resume (op 6) with the session id and last sequence. The
                    // shard count is appSecret as an int, at least 1, so a non-numeric appSecret
                    // gives shard [0,1].
                    socket.sendText("{\"op\":2,\"d\":{" + auth + ",\"intents\":" + computeIntents() + ",\"shard\":[0,"
                            + Math.max(1, ParseUtil.parseIntOrZero(QqBotConfig.appSecret)) + "],\"properties\":{}}}");
                }
                else
                {
                    socket.sendText("{\"op\":6,\"d\":{" + auth + ",\"session_id\":\"" + QqBotConfig.sessionId
                            + "\",\"seq\":" + QqBotConfig.lastSequence + "}}");
                }
                // The heartbeat interval serves as both the first delay and the period, and each
                // Hello schedules it again on the same timer.
                timer.scheduleDispatch(QqBotConfig.heartbeatInterval, QqBotConfig.heartbeatInterval, null, null);
                break;
            case 0:
                if("READY".equals(t))
                {
                    JSONObject user = d.optJSONObject("user");
                    // The session id is kept so a later Hello after a reconnect resumes instead of
                    // identifying again.
                    QqBotConfig.sessionId = d.optString("session_id");
                    AppConfig.botId = user.optString("id");
                    AppConfig.botName = user.optString("username");
                    AppConfig.botAvatar = user.optString("avatar");
                    QqBotConfig.connected = true;
                    // A successful login resets the reconnect count, so the next drop waits 1
                    // second again.
                    QqBotConfig.reconnectCount = 0;
                    appendLog("机器人登录成功>>" + AppConfig.botName + "（" + AppConfig.botId + "）", 1, 0);
                }
                else if("RESUMED".equals(t))
                {
                    QqBotConfig.connected = true;
                    QqBotConfig.reconnectCount = 0;
                    appendLog("会话已恢复", 1, 0);
                }
                else
                {
                    dispatchEvent(text);
                }
                break;
            case 1: // 服务端要求立即心跳
                api.sendHeartbeat(socket);
                break;
            case 7: // 要求重连：断开后恢复会话
                appendLog("网关要求重新连接", 0, 0);
                // Closing runs onGatewayClosed, which schedules the reconnect; the session id is
                // kept, so the next Hello resumes.
                socket.close();
                break;
            case 9: // 会话失效：清空会话，重连后重新鉴权
                appendLog("会话失效，重新鉴权>>" + text, -1, 0);
                // Clearing the session and sequence makes the next Hello send a fresh identify.
                QqBotConfig.sessionId = "";
                QqBotConfig.lastSequence = 0;
                socket.close();
                break;
        }
        return 0;
    }

    /**
     * 每个事件（op 0，READY/RESUMED 除外）都经此交给后续处理；在网关读线程上调用
     */
    protected void dispatchEvent(String frame)
    {
        // Plugins get the raw frame first, on the gateway reader thread, so slow plugin work holds
        // up the next frames.
        plugins.handOnEvent(frame);
        appendLog("收到事件>>" + frame, 0, 0);
        // Dictionary handling runs on a new thread for each event, so it does not block the
        // reader.
        new Thread(() -> DictionaryEngine.dispatchMessage(frame)).start();
    }

    /** 插件目录与默认文件，加载开关打开的 TXT、JS 插件与全部 web 插件（UI 线程）；下载桥 */
    protected void startPlugins()
    {
        plugins = new PluginManager();
        // The one CacheStore is stored in TextCommandProcessor.cache and also given to the plugin
        // manager, so both work on the same map.
        plugins.init(TextCommandProcessor.cache = new CacheStore(), this, api);
        plugins.createDirs();
        plugins.createDefaultFiles();  // 含 createWebPluginDemo
        plugins.createPointDir();
        plugins.loadTxtPlugins();
        plugins.loadJsPlugins();
        plugins.loadWebPlugins();
        downloads = new JsDownloadBridge();
        downloads.attach(this);
    }

    protected int onGatewayClosed(WebSocketSession socket, int tag, int code, String reason, boolean remote)
    {
        QqBotConfig.connected = false;
        // The delay doubles with each attempt and stops at 32 seconds: counts 0, 1, 2 give 1, 2
        // and 4 seconds, and 5 or more give 32 seconds.
        int delay = 1000 << Math.min(QqBotConfig.reconnectCount++, 5);
        appendLog("网关连接已断开（" + code + " " + reason + "），" + delay / 1000 + " 秒后重连", -1, 0);
        // The socket goes in as the argument, so onTimer reconnects instead of sending a
        // heartbeat.
        timer.scheduleDispatch(Integer.MAX_VALUE, delay, socket, null);
        return 0;
    }

    /** 订阅事件：permissionsJson 中开关为 "1" 的各组的 1 << 目的 之和 */
    protected static int computeIntents()
    {
        // Each enabled item adds the bit for its "目的" value: items with 0 and 9 switched on give 1
        // | 512 = 513, and the same value enabled twice adds its bit only once.
        int intents = 0;
        JSONObject all = SafeJsonObject.parse(QqBotConfig.permissionsJson);
        for(Iterator<String> groups = all.keys(); groups.hasNext();)
        {
            JSONObject group = all.optJSONObject(groups.next());
            for(Iterator<String> keys = group.keys(); keys.hasNext();)
            {
                JSONObject item = group.optJSONObject(keys.next());
                // The switch is compared as the text "1", so a number 1 in the JSON also counts,
                // since optString turns it into "1".
                if("1".equals(item.optString("开关")))
                {
                    intents |= 1 << item.optInt("目的");
                }
            }
        }
        return intents;
    }
}
