/*
 * Sets up and runs a chat bot's file-based plugins, all kept in folders under miniRobot in the
 * storage root. It creates the folder layout and sample files, loads three kinds of plugin into
 * shared tables in QqBotConfig, and forwards each incoming gateway frame to them. The three kinds
 * are text-line games (.txt), JavaScript files (.js) and HTML pages (main.html). init must run
 * before the loaders, because they read the cache, robot and api fields it sets. Static helpers
 * read and write per-channel switches, rule values and points in INI files, and PluginSwitch.ini
 * entries decide which TXT and JS files are loaded.
 */
package teltalix.com;

import android.content.ContentValues;

import app.text.StringUtils;
import app.image.ImageLoader;
import app.file.FileUtils;
import app.file.IniFile;
import app.file.StoragePaths;

import hsh.Java.jb.FileIO;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StringCollectionUtil;
import hsh.Java.jb.ObjectCollectionUtil;
import hsh.anzh.hcwjgjl.CacheStore;
import app.ui2.DebugLog;
import app.util.JsonPath;
import hsh.anzh.zj.llk.WebViewSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PluginManager {

    /**
     * Set by init. loadTxtPlugins writes one entry into it per kept text line, so calling that
     * loader before init fails on a null field.
     */
    protected CacheStore cache;
    /**
     * Handed to the init method of every MiniApiBridge that loadJsPlugins and loadWebPlugins
     * create.
     */
    protected MainActivity robot;
    /**
     * Starts as GlobalState.sender when the object is built and is replaced by the argument to
     * init. It is also the sender given to each bridge, and handOnEvent uses it to tell message
     * frames apart and pull out their text.
     */
    protected QqBotApi api = GlobalState.sender;

    // 图标
    protected static final int iconRes = R.drawable.log;
    protected String text = "";


    // 频道开关设置(参数1：节名；参数2：键名；参数3：开关状态)
    public static void setChannelSwitch(String channel,String subChannelID,String status){
        // Every channel shares the single file 频道开关.ini: the channel is the section and the
        // sub-channel ID is the key. The status is stored exactly as the string passed in.
        IniFile.writeValue(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件/频道开关.ini", channel, subChannelID,status, "UTF-8");
    }
    // 获取频道开关(参数1：节名；参数2：键名)，默认 false
    public static String getChannelSwitch(String channel,String subChannelID){
        // Returns the stored string, not a boolean, so callers compare text. A missing file,
        // section or key gives "false".
        return IniFile.readValue(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件/频道开关.ini", channel,subChannelID, "false", "UTF-8");
    }
    // 频道规则值设置(参数1：规则文件名；参数2：节名；参数3：键名；参数4：值)
    public static void setRuleValue(String channel,String path,String course,String value){
        // Here the channel names the INI file itself, so each channel gets its own rules file,
        // with path as the section and course as the key.
        IniFile.writeValue(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件/" + channel+".ini", path, course,value, "UTF-8");
    }
    // 获取频道规则值(参数1：规则文件名；参数2：节名；参数3：键名；参数4：默认值)
    public static String getRuleValue(String channel,String path,String course,String _default){
        return IniFile.readValue(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件/" + channel+".ini", path, course,_default, "UTF-8");
    }
    // 频道积分设置(参数1：积分文件名；参数2：节名；参数3：积分值)
    public static void setPointValue(String channel,String course,String value){
        // One points file per channel, one section per course, and always the fixed key 积分. The
        // value is stored as text, and no arithmetic happens here.
        IniFile.writeValue(StoragePaths.getRootPath() + "miniRobot/频道积分文件/"+channel+".ini", course,"积分",value, "UTF-8");
    }
    //获取频道积分(参数1：积分文件名；参数2：节名)，默认 0
    public static String getPointValue(String channel,String course){
        // Returns "0" when the channel has no entry for that section, so callers can parse the
        // result as a number without a separate missing-value check.
        return IniFile.readValue(StoragePaths.getRootPath() + "miniRobot/频道积分文件/"+channel+".ini", course,"积分","0", "UTF-8");
    }


    //初始化

    public boolean init(CacheStore cache,MainActivity arobot,QqBotApi api){
        // Always returns true. The robot and api stored here are handed to every plugin
        // bridge, and cache is used by loadTxtPlugins.
        this.cache = cache;
        robot = arobot;
        this.api = api;
        return true;
    }
    //创建文件夹
    public void createDirs() {
        // Each folder is created only when it is absent, so repeated calls do nothing more.
        // createDefaultFiles writes into four of these folders: the game folder, 机器人插件, 图片数据 and
        // 机器人web插件. The points folder is made separately by createPointDir.
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里");
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/频道规则设置文件");
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/机器人插件")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人插件");
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/插件数据")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/插件数据");
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/图片数据")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/图片数据");
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/机器人web插件")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人web插件");
        }
    }
    //创建默认文件
    public void createDefaultFiles() {
        // Each sample is written only when its file is missing, so edits made by users survive
        // restarts. Each line of a game file holds a trigger before its first space and a reply
        // after its last space, as loadTxtPlugins reads it.
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里/测试.txt")) {
            FileIO.writeText(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里/测试.txt",
                    "测试    $当前时间$ 【换行】$当前时间年$【换行】$当前时间月$【换行】$当前时间日$【换行】$当前时间时$【换行】$当前时间分$ 【换行】$当前时间秒$【换行】$当前星期几$\n\n" +
                            "测试2    $财富总额$\n\n" +
                            "频道详情  频道ID：【频道ID】 频道名称：【频道名称】 频道头像地址：【频道头像地址】 创建人用户ID：【创建人用户ID】 频道成员数：【频道成员数】 频道最大成员数：【频道最大成员数】 频道描述：【频道描述】 频道加入时间：【频道加入时间】", false, "UTF-8");

        }
        //JS文件处理
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/机器人插件/event.js")) {
            // The sample message_receive takes its parameters in the same order as the call string
            // handOnEvent builds: text, d.id, d.author.id, d.channel_id and d.guild_id. A change
            // to either side must keep them aligned.
            FileIO.writeText(StoragePaths.getRootPath() + "miniRobot/机器人插件/event.js",
                    "/**\n" +
                            " * 事件 - 消息接收\n" +
                            " * \n" +
                            " * @param {string} msg 消息内容\n" +
                            " * @param {string} msgid 消息ID\n" +
                            " * @param {string} uid 用户ID\n" +
                            " * @param {string} subid 子频道ID\n" +
                            " * @param {string} cid 频道ID\n" +
                            " */\n" +
                            "\n" +
                            "function message_receive(msg, msgid, uid, subid, cid) {\n" +
                            "\t// 消息需要做一下替换\n" +
                            "    // encode以后后面多一个%00\n" +
                            "    msg = encodeURI(msg)\n" +
                            "    msg = msg.replace(\"%00\", \"\")\n" +
                            "    msg = decodeURI(msg)  \n" +
                            "\tconsole.log('命令: ' + msg)\n" +
                            "    var reply = ''\n" +
                            "    var image = ''\n" +
                            "    switch (msg) {\n" +
                            "        case '文本':\n" +
                            "            reply = \"这是一条文本消息\"\n" +
                            "            break\n" +
                            "        default:\n" +
                            "           // reply = '未知命令'\n" +
                            "    }\n" +
                            "    /**\n" +
                            "     * 创建消息\n" +
                            "     * reply: 消息内容\n" +
                            "     * subid: 子频道ID\n" +
                            "\t * msgid: 消息ID\n" +
                            "     */\n" +
                            "     miniApi.sendMessage(reply, subid,msgid)\n" +
                            "    return 0\n" +
                            "}", false, "UTF-8");
        }
        // Stores the app's own log drawable as robot.png under 图片数据, and only when that file does
        // not exist yet.
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/图片数据/robot.png")) {
            FileIO.writeBytes(StoragePaths.getRootPath() + "miniRobot/图片数据/robot.png",
                    ImageLoader.loadCompressed(R.drawable.log, 1), false);
        }
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/机器人插件/messageEvent.js")) {
            // The sample messageEvent parses its argument as JSON. That matches handOnEvent, which
            // passes the whole raw frame string quoted as a script literal.
            FileIO.writeText(StoragePaths.getRootPath() + "miniRobot/机器人插件/messageEvent.js",
                    "/**\n" +
                            " * @param {Object} data 收到的全部消息事件\n" +
                            " */\n" +
                            "function messageEvent(data) {\n" +
                            "\tconst {\n" +
                            "\t\top, //操作吗码\n" +
                            "\t\tt, //消息类型\n" +
                            "\t\tid, //消息事件ID\n" +
                            "\t\ts, //\n" +
                            "\t\td //数据内容对象\n" +
                            "\t} = JSON.parse(data)\n" +
                            "\t//主要操作 op为0时\n" +
                            "\tif ('0' == op) {\n" +
                            "\t\tswitch (t) {\n" +
                            "\t\t\tcase 'GUILD_CREATE':\n" +
                            "\t\t\t\t// 当机器人加入新guild时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'GUILD_UPDATE':\n" +
                            "\t\t\t\t// 当guild资料发生变更时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_UPDATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'GUILD_DELETE':\n" +
                            "\t\t\t\t// 当机器人退出guild时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'CHANNEL_CREATE':\n" +
                            "\t\t\t\t// 当channel被创建时\n" +
                            "\t\t\t\tminiApi.log('[CHANNEL_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'CHANNEL_UPDATE':\n" +
                            "\t\t\t\t// 当channel被更新时\n" +
                            "\t\t\t\tminiApi.log('[CHANNEL_UPDATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'CHANNEL_DELETE':\n" +
                            "\t\t\t\t// 当channel被删除时\n" +
                            "\t\t\t\tminiApi.log('[CHANNEL_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'GUILD_MEMBER_ADD':\n" +
                            "\t\t\t\t// 当成员加入时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_MEMBER_ADD] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'GUILD_MEMBER_UPDATE':\n" +
                            "\t\t\t\t// 当成员资料变更时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_MEMBER_UPDATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'GUILD_MEMBER_REMOVE':\n" +
                            "\t\t\t\t// 当成员被移除时\n" +
                            "\t\t\t\tminiApi.log('[GUILD_MEMBER_REMOVE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_CREATE':\n" +
                            "\t\t\t\t// 发送消息事件，代表频道内的全部消息，而不只是 at 机器人的消息。内容与 AT_MESSAGE_CREATE 相同\n" +
                            "\t\t\t\t//仅 *私域* 机器人能够设置此 intents\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_DELETE':\n" +
                            "\t\t\t\t// 删除（撤回）消息事件\n" +
                            "\t\t\t\t//仅 *私域* 机器人能够设置此 intents\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_REACTION_ADD':\n" +
                            "\t\t\t\t// 为消息添加表情表态\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_REACTION_ADD] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_REACTION_REMOVE':\n" +
                            "\t\t\t\t// 为消息删除表情表态\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_REACTION_REMOVE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'DIRECT_MESSAGE_CREATE':\n" +
                            "\t\t\t\t// 当收到用户发给机器人的私信消息时\n" +
                            "\t\t\t\tminiApi.log('[DIRECT_MESSAGE_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'DIRECT_MESSAGE_DELETE':\n" +
                            "\t\t\t\t// 删除（撤回）消息事件\n" +
                            "\t\t\t\tminiApi.log('[DIRECT_MESSAGE_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'INTERACTION_CREATE':\n" +
                            "\t\t\t\t// 互动事件创建时\n" +
                            "\t\t\t\tminiApi.log('[INTERACTION_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_AUDIT_PASS':\n" +
                            "\t\t\t\t// 消息审核通过\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_AUDIT_PASS] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'MESSAGE_AUDIT_REJECT':\n" +
                            "\t\t\t\t// 消息审核不通过\n" +
                            "\t\t\t\tminiApi.log('[MESSAGE_AUDIT_REJECT] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_THREAD_CREATE':\n" +
                            "\t\t\t\t// 当用户创建主题时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_THREAD_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_THREAD_UPDATE':\n" +
                            "\t\t\t\t// 当用户更新主题时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_THREAD_UPDATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_THREAD_DELETE':\n" +
                            "\t\t\t\t// 当用户删除主题时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_THREAD_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_POST_CREATE':\n" +
                            "\t\t\t\t// 当用户创建帖子时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_POST_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_POST_DELETE':\n" +
                            "\t\t\t\t// 当用户删除帖子时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_POST_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_REPLY_CREATE':\n" +
                            "\t\t\t\t// 当用户回复评论时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_REPLY_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_REPLY_DELETE':\n" +
                            "\t\t\t\t// 当用户删除评论时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_REPLY_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'FORUM_PUBLISH_AUDIT_RESULT':\n" +
                            "\t\t\t\t// 当用户发表审核通过时\n" +
                            "\t\t\t\tminiApi.log('[FORUM_PUBLISH_AUDIT_RESULT] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'AUDIO_START':\n" +
                            "\t\t\t\t// 音频开始播放时\n" +
                            "\t\t\t\tminiApi.log('[AUDIO_START] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'AUDIO_FINISH':\n" +
                            "\t\t\t\t// 音频播放结束时\n" +
                            "\t\t\t\tminiApi.log('[AUDIO_FINISH] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'AUDIO_ON_MIC':\n" +
                            "\t\t\t\t// 上麦时\n" +
                            "\t\t\t\tminiApi.log('[AUDIO_ON_MIC] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'AUDIO_OFF_MIC':\n" +
                            "\t\t\t\t// 下麦时\n" +
                            "\t\t\t\tminiApi.log('[AUDIO_OFF_MIC] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'AT_MESSAGE_CREATE':\n" +
                            "\t\t\t\t// 当收到@机器人的消息时\n" +
                            "\t\t\t\t// 消息事件，此为公域的消息事件\n" +
                            "\t\t\t\tminiApi.log('[AT_MESSAGE_CREATE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t\tcase 'PUBLIC_MESSAGE_DELETE':\n" +
                            "\t\t\t\t// 当频道的消息被删除时\n" +
                            "\t\t\t\t// 消息事件，此为公域的消息事件\n" +
                            "\t\t\t\tminiApi.log('[PUBLIC_MESSAGE_DELETE] 事件接收 :' + data, 0)\n" +
                            "\t\t\t\tbreak;\n" +
                            "\t\t}\n" +
                            "\n" +
                            "\t}\n" +
                            "}", false, "UTF-8");
        }
        //web插件demo处理
        createWebPluginDemo();

    }


    //web插件demo处理
    public void createWebPluginDemo() {
        // The three assets are read before anything else. If any of them is null, the method
        // returns without creating folders or writing files.
        byte[] css_content = AssetReader.readAssetBytes("demo/css/demo.css");
        byte[] img_content = AssetReader.readAssetBytes("demo/images/st.png");
        byte[] html_content = AssetReader.readAssetBytes("demo/main.html");
        if (css_content == null || img_content == null || html_content == null) {
            return;
        }
        // An existing demo folder is left untouched, even if it is edited or partly deleted.
        // Removing the whole folder lets the next call write the demo again.
        if (StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo")) {
            return;
        }
        StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo");
        StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/css");
        StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/js");
        StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/images");
        FileIO.writeBytes(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/css/demo.css",
                css_content, true);
        FileIO.writeBytes(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/images/st.png",
                img_content, true);
        // Writing main.html directly inside demo matches what loadWebPlugins accepts. The relative
        // part "demo" holds no slash, so the demo loads as a web plugin.
        FileIO.writeBytes(StoragePaths.getRootPath() + "miniRobot/机器人web插件/demo/main.html",
                html_content, true);

    }

    //加载TXT脚本
    public void loadTxtPlugins(){
        ArrayList<String> txt_files = new ArrayList<String>();
        FileUtils.listFilePaths(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里", "txt", true,
                txt_files, true, true, false);
        // Both tables are emptied before the reload, so commands from deleted or disabled files do
        // not survive a reload. txtReplies gets one entry per kept line, repeats included.
        StringCollectionUtil.clearStrings(QqBotConfig.txtReplies);
        // Both tables are emptied before the reload, so nothing from a deleted or disabled file
        // stays active.
        QqBotConfig.txtTriggers.clear();
        for (int i = 0; i < txt_files.size(); i++) {
            // The switch key is the path after the game folder, such as 测试.txt, in the section
            // TXT开关配置. A missing entry reads as "false", so a new file, including the sample
            // 测试.txt, stays off until a value other than "false" is written for it.
            if (ParseUtil.equalsMaybeIgnoreCase("false", getPluginSwitchTxt("TXT开关配置",
                    StringUtils.substringAfter(txt_files.get(i), "miniRobot/更多小游戏文件可放这里/", -1, false),
                    "false"), false)) {
                continue;
            }
            DebugLog.dbg_log(txt_files.get(i), "");
            byte[] bytes = FileIO.readBytes(txt_files.get(i));
            //按编码转换为文本
            String text = ParseUtil.bytesToStringWithCharset(bytes, "UTF-8");
            //分割方法
            String[] lines = StringUtils.split(text, "\n");
            for (int j = 0; j < lines.length; j++) {

                // The reply is the part after the last space. A line where that part is empty,
                // such as a blank line, adds nothing to either table.
                String reply = StringUtils.substringAfterLast(lines[j], " ", 1, false);
                if (ParseUtil.equalsMaybeIgnoreCase("", reply, false)) {
                    continue;
                }
                StringCollectionUtil.addString(QqBotConfig.txtReplies, reply);
                // The trigger is the part before the first space, trimmed. For "测试2    $财富总额$",
                // the trigger is 测试2 and the reply is $财富总额$.
                String triggers = StringUtils.substringBefore(lines[j], " ", 0, false).trim();
                // txtTriggers is keyed by the reply, not the trigger. Lines "a X" and "b X" leave
                // txtTriggers["X"] as "a【晨星分割用】b", while txtReplies holds X twice. answerTxt
                // splits the joined value on the same separator.
                if (QqBotConfig.txtTriggers.containsKey(reply)) {
                    triggers = QqBotConfig.txtTriggers.getAsString(reply) + "【晨星分割用】" + triggers;
                }
                QqBotConfig.txtTriggers.put(reply, triggers);
                // Records the file a reply came from, as its name without .txt. For
                // .../更多小游戏文件可放这里/测试.txt the stored value is 测试. When the same reply appears in
                // several files, the file processed last wins.
                cache.put("【续梦缓存工具】" + reply, StringUtils.substringBetween(txt_files.get(i),"更多小游戏文件可放这里/", ".txt", 0));
            }
        }

    }

    //加载JS脚本
    public void loadJsPlugins(){
        // The table is cleared first, so a reload replaces every loaded JS bridge instead of
        // adding more.
        ObjectCollectionUtil.clearObjects(QqBotConfig.jsPlugins);
        ArrayList<String> js_files = new ArrayList<String>();
        FileUtils.listFilePaths(StoragePaths.getRootPath() + "miniRobot/机器人插件", "js", true,
                js_files, true, true, false);
        for (int i = 0; i < js_files.size(); i++) {
            // Uses the same rule as TXT files but a separate PluginSwitch.ini in 机器人插件, with
            // section JS开关配置. The default event.js and messageEvent.js therefore stay off until
            // switched on.
            if (ParseUtil.equalsMaybeIgnoreCase("false", getPluginSwitchJs("JS开关配置",
                    StringUtils.substringAfter(js_files.get(i), "miniRobot/机器人插件/", -1, false),
                    "false"), false)) {
                continue;
            }
            // Each enabled script gets its own bridge. The bridge receives the robot and the
            // sender before the script is loaded into it.
            MiniApiBridge bridge = new MiniApiBridge();
            byte[] bytes = FileIO.readBytes(js_files.get(i));
            String script = ParseUtil.bytesToStringWithCharset(bytes, "UTF-8");
            bridge.init(robot);
            bridge.setMessageSender(api);
            // i is the file's position in the full listing, skipped files included, so the indexes
            // passed to loaded bridges can have gaps.
            bridge.loadHtmlWithScript(script, i);
            ObjectCollectionUtil.addObject(QqBotConfig.jsPlugins, bridge);
        }

    }

    //加载web脚本
    public void loadWebPlugins(){
        // Web plugins have no switch: every plugin folder whose main.html passes the checks below
        // is loaded on each reload.
        ObjectCollectionUtil.clearObjects(QqBotConfig.webPlugins);
        ArrayList<String> web_files = new ArrayList<String>();
        FileUtils.listFilePaths(StoragePaths.getRootPath() + "miniRobot/机器人web插件", "html", true,
                web_files, true, true, false);
        for (int i = 0; i < web_files.size(); i++) {
            // 只加载插件目录下一级的 main.html
            if (web_files.get(i).indexOf("main.html", 0) == -1) {
                continue;
            }
            // For .../机器人web插件/demo/main.html, pluginDir is "demo" and the page loads. For
            // .../机器人web插件/a/b/main.html, pluginDir is "a/b", which holds a slash, so the page is
            // skipped.
            String pluginDir = StringUtils.substringBetween(web_files.get(i), "miniRobot/机器人web插件/", "/main.html", 0);

            if (pluginDir.indexOf("/", 0) != -1) {
                continue;
            }
            MiniApiBridge bridge = new MiniApiBridge();
            bridge.init(robot);
            bridge.setMessageSender(api);
            bridge.loadFile(web_files.get(i));
            ObjectCollectionUtil.addObject(QqBotConfig.webPlugins, bridge);
        }

    }

    //事件交给插件：每个JS/web插件运行 messageEvent(data)；消息事件另运行 message_receive，并匹配TXT小游戏
    public void handOnEvent(String frame){
        // text stays null for frames the api does not class as messages, and that null turns off
        // message_receive and the TXT matching below. JSONObject.quote makes each value a script
        // string literal, so quotes or line breaks in a message cannot break the call.
        String text = api.isMessageEvent(frame) ? api.parseMessage(frame) : null;
        String receive = "message_receive(" + JSONObject.quote(text) + "," + JSONObject.quote(JsonPath.getString(frame, "d.id")) + ","
                + JSONObject.quote(JsonPath.getString(frame, "d.author.id")) + "," + JSONObject.quote(JsonPath.getString(frame, "d.channel_id")) + ","
                + JSONObject.quote(JsonPath.getString(frame, "d.guild_id")) + ")";
        // Iterates over a new list holding the JS bridges first and then the web bridges. The cast
        // relies on the loaders adding only MiniApiBridge objects to both tables.
        ArrayList<Object> bridges = new ArrayList<Object>(QqBotConfig.jsPlugins);
        bridges.addAll(QqBotConfig.webPlugins);
        for (int i = 0; i < bridges.size(); i++) {
            WebViewSession view = ((MiniApiBridge) bridges.get(i)).getWebView();
            // Every bridge gets the raw frame through messageEvent, and for message frames it then
            // also gets message_receive, in that order per bridge.
            view.runScript("messageEvent(" + JSONObject.quote(frame) + ")");
            if (text != null) {
                view.runScript(receive);
            }
        }
        if (text != null) {
            // TXT games are matched only after every bridge has been handed the frame's scripts.
            answerTxt(frame, text);
        }
    }

    //TXT小游戏：消息正文是某行的触发词时，回复该行文本（先查宝物要求，再限时间间隔，后填各标签）；同一触发词取第一条满足要求的行
    public void answerTxt(String frame, String text){
        // Only the author ID is filled into the MessageAuthor. The same guild ID and author are
        // passed to every tag step below.
        String guildId = JsonPath.getString(frame, "d.guild_id");
        MessageAuthor info = new MessageAuthor();
        info.userId = JsonPath.getString(frame, "d.author.id");
        // Walks replies in load order, so when several lines share a trigger, the earliest kept
        // line that passes its checks answers. At most one reply is sent per message.
        ArrayList<String> lines = new ArrayList<String>(QqBotConfig.txtReplies);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // The whole message text must equal one trigger exactly. A message "测试2" matches only
            // lines whose trigger list contains 测试2, not a line triggered by 测试.
            if (!Arrays.asList(StringUtils.split(QqBotConfig.txtTriggers.getAsString(line), "【晨星分割用】")).contains(text)) {
                continue;
            }
            // The exclusion check runs first, and its leftover text feeds the requirement check. A
            // line is used only when both report 条件 as true; otherwise the search moves on to the
            // next reply.
            ContentValues without = TextCommandProcessor.extractTreasureExclusions(guildId, info, line);
            ContentValues with = TextCommandProcessor.extractTreasureRequirements(guildId, info, without.getAsString("待处理文本"));
            if (!without.getAsBoolean("条件") || !with.getAsBoolean("条件")) {
                continue;
            }
            // Receives the processed text and also the original line. Each later step takes the
            // previous step's output, so reordering the steps changes which tags are still present
            // when each one runs.
            String reply = TextCommandProcessor.applyIntervalLimit(guildId, info, with.getAsString("待处理文本"), line);
            reply = TextCommandProcessor.fillRobotInfo(reply);
            reply = TextCommandProcessor.fillSubChannelInfo(guildId, JsonPath.getString(frame, "d.channel_id"), reply);
            reply = TextCommandProcessor.fillUserInfo(guildId, info, reply);
            reply = TextCommandProcessor.applyRewardTag(guildId, info, reply);
            reply = TextCommandProcessor.applyDeductTag(guildId, info, reply);
            reply = TextCommandProcessor.applySetPoints(guildId, info, reply);
            reply = TextCommandProcessor.applyMathTag(guildId, info, reply);
            reply = TextCommandProcessor.applyMuteTag(guildId, info, reply);
            reply = TextCommandProcessor.replaceAtTags(guildId, info, reply);
            reply = TextCommandProcessor.applyNetworkAccess(guildId, info, reply);
            reply = TextCommandProcessor.applyGiftTag(guildId, info, reply);
            reply = TextCommandProcessor.applyDestroyTag(guildId, info, reply);
            // The reply goes to the frame's channel_id and refers to the triggering message's ID.
            // The return then ends the search after this first reply.
            MessageDispatcher.dispatch(reply, JsonPath.getString(frame, "d.channel_id"), JsonPath.getString(frame, "d.id"), false);
            return;
        }
    }

    //自动创建频道积分文件夹
    public void createPointDir(){
        // Kept apart from createDirs. setPointValue and getPointValue keep their per-channel files
        // in this folder.
        if (!StoragePaths.pathExists(StoragePaths.getRootPath() + "miniRobot/频道积分文件")) {
            StoragePaths.createDir(StoragePaths.getRootPath() + "miniRobot/频道积分文件");
        }
    }
    //设置TXT开关
    public boolean setPluginSwitchTxt(String channel,String fileName,String state){
        // Returns the result of the INI write. loadTxtPlugins reads the section TXT开关配置 with the
        // file's path relative to the game folder as key, so only writes using those names change
        // what gets loaded.
        return IniFile.writeValue(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里/PluginSwitch.ini", channel, fileName,state, "UTF-8");
    }
    //获取TXT开关
    public String getPluginSwitchTxt(String channel,String fileName,String _default){
        return IniFile.readValue(StoragePaths.getRootPath() + "miniRobot/更多小游戏文件可放这里/PluginSwitch.ini", channel,fileName, _default, "UTF-8");
    }
    //设置JS开关
    public boolean setPluginSwitchJs(String channel,String fileName,String state){
        // loadJsPlugins reads the section JS开关配置 keyed by the path relative to 机器人插件. A changed
        // value takes effect on the next loadJsPlugins call.
        return IniFile.writeValue(StoragePaths.getRootPath() + "miniRobot/机器人插件/PluginSwitch.ini", channel, fileName,state, "UTF-8");
    }
    //获取JS开关
    public String getPluginSwitchJs(String channel,String fileName,String _default){
        // With _default set to "false", a file with no entry counts as switched off, which is how
        // loadJsPlugins calls it.
        return IniFile.readValue(StoragePaths.getRootPath() + "miniRobot/机器人插件/PluginSwitch.ini", channel,fileName, _default, "UTF-8");
    }
}
