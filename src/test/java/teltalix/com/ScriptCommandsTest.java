/*
 * Runs dictionary scripts through DictionaryFixture. start writes a script and logs the bot in
 * against an in-process platform, and run feeds one message and returns the reply text. A script
 * is made of rules, each a trigger line followed by command and reply lines, with a blank line
 * between rules. The tests check the reply text and also what each command did on the platform, in
 * local HTTP calls and in files under the fixture's folder.
 */
package teltalix.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static teltalix.com.DictionaryFixture.run;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptCommandsTest
{
    private final DictionaryFixture fx = new DictionaryFixture();

    @After
    public void tearDown()
    {
        fx.stop();
    }

    @Test
    public void scriptLinesRunGuildTextAndWebCommands() throws Exception
    {
        // The echo server answers with the method, a colon and the body, so a GET gives "GET:" and
        // a POST of a=1 gives "POST:a=1".
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            byte[] b = (ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/x";
        // Lists members 3001 and 3002 as administrators, which the 管理员 commands check.
        fx.write("root.ini", "[SG]\n管理员=3001,3002\n");
        fx.start("demo.txt", "管理 ([0-9]+)\n$禁 1001 3002 60$$全禁 1001 30$$全解 1001$\n"
                + "$创建频道身份组成员 1001 3003 10001$$删除频道身份组成员 1001 3003 1$$创建频道身份组 1001 新组 1 0$$删除频道身份组 1001 2$\n"
                + "$发表表情表态 2001 %括号1% 1 4$\n"
                + "$获取频道详情 1001 频道名称$|$用户取昵称 3003$|$在线成员数 2001$|$管理员 3001$|$管理员 3003$|%主人%\n"
                + "$撤回 2001 %括号1% false$$踢 1001 3001 false 0$$日志 管理完成 1$\n\n"
                + "文本\n$取整数 3.6$ $随机数 5-5$|%随机数7-7%|$字符串长 abc$|$字符包含 abc b$|$替换 # a-b#-#+$|"
                + "$正则 # abc#b.$|$取中间 # <a>#<#>$|$URLEncoder a b$|$数组处理 len [\"x\",\"y\"]$|%时间yyyy%\n\n"
                + "访问\n$访问 " + url + "$|$访问 POST " + url + " a=1$");
        // The message from member 3003 gives an id that %括号1% carries into the reaction and recall
        // commands.
        String msg = fx.platform.say("1001", "2001", "3003", "随便说说", false);
        // Requests sent before this point are skipped when the request paths are compared.
        int from = fx.platform.sent().size();

        // Trace: the guild name, 3003's nickname 小红, 4 online members, 3001 because 3001 is an
        // administrator, 0 because 3003 is not, then 3001 for %主人%.
        assertEquals("晨星测试频道|小红|4|3001|0|3001", run("管理 " + msg));
        assertTrue(Long.parseLong(new org.json.JSONObject(fx.platform.get("guilds/1001/members/3002")).getString("mute_end_timestamp"))
                > System.currentTimeMillis() / 1000);
        // Requests go out in script order; mute all and unmute all both use PATCH on
        // guilds/1001/mute.
        assertEquals(Arrays.asList("PATCH guilds/1001/members/3002/mute", "PATCH guilds/1001/mute", "PATCH guilds/1001/mute",
                "PUT guilds/1001/members/3003/roles/10001", "DELETE guilds/1001/members/3003/roles/1",
                "POST guilds/1001/roles", "DELETE guilds/1001/roles/2",
                "PUT channels/2001/messages/" + msg + "/reactions/1/4", "DELETE guilds/1001/members/3001",
                "DELETE channels/2001/messages/" + msg), paths(from));
        assertTrue(fx.platform.get("guilds/1001/members/3003").contains("\"roles\":[\"10001\"]"));
        assertTrue(fx.platform.get("guilds/1001/roles").contains("新组") && !fx.platform.get("guilds/1001/roles").contains("管理员"));
        assertTrue(fx.platform.get("channels/2001/messages/" + msg).contains("10004"));
        assertTrue(fx.platform.get("guilds/1001/members/3001").contains("10004"));
        fx.waitFor(() -> ((android.widget.TextView)fx.activity.findViewById(R.id.log)).getText().toString().contains("管理完成"));

        String year = new SimpleDateFormat("yyyy").format(new Date());
        // 3.6 gives 4 and the ranges 5-5 and 7-7 can only give 5 and 7; # splits the arguments, so
        // the replacement turns a-b into a+b, and the URL encoding of "a b" is a+b.
        assertEquals("4 5|7|3|true|a+b|abc|a|a+b|2|" + year, run("文本"));
        assertEquals("GET:|POST:a=1", run("访问"));
        echo.stop(0);
    }

    @Test
    public void fileCommandsKeepValuesUnderDataAndRefuseOtherPaths() throws Exception
    {
        fx.start("demo.txt", "记住 (\\S+)\n$写 备忘 %ID% %括号1%$$写 别处 k v$\n记住了：%括号1%\n\n我的备忘\nm:$读 备忘 %ID% 无$\n你的备忘是：%m%\n\n"
                + "两个\n$读 备忘 %ID% 无$/$读 备忘 nobody 空$\n\n"
                + "越界\n$写 ../越界 k v$$写配置 ../越界.ini s k v$$排行榜写 ../越界.json 榜 x 1$$读 ../root.ini 管理员 拒绝$\n\n"
                + "配置\n$写配置 cfg/a.ini 段 键 值$\n$读配置 cfg/a.ini 段 键 无$|$读配置 cfg/a.ini 段 别的 无$\n\n"
                + "排行\n$排行榜写 榜 总榜 小明 30$$排行榜写 榜 总榜 小红 50$$排行榜读 榜 总榜 参数 0$=$排行榜读 榜 总榜 值 0$\n\n"
                + "忘掉\n$删除 备忘$好的");
        assertEquals("你的备忘是：无", run("我的备忘"));
        assertEquals("记住了：苹果", run("记住 苹果"));
        // The data file starts with a # header line holding a four-digit year, then a blank line,
        // then entries keyed by member id.
        assertTrue(fx.read("data/备忘"), fx.read("data/备忘").matches("#\\d{4}年.*\n\n3002=苹果"));
        assertTrue(fx.read("data/别处").endsWith("\n\nk=v"));
        assertEquals("你的备忘是：苹果", run("我的备忘"));
        // A key that was never written, here nobody, reads as its default.
        assertEquals("苹果/空", run("两个"));

        assertEquals("拒绝", run("越界"));
        assertNull(fx.read("越界"));
        assertNull(fx.read("越界.ini"));
        assertNull(fx.read("越界.json"));

        // A key missing from an existing section also falls back to its default.
        assertEquals("值|无", run("配置"));
        // With 参数 and 值 at position 0, the read returns the top entry's name and value; 小红 with 50
        // ranks above 小明 with 30.
        assertEquals("小红=50", run("排行"));
        assertEquals("好的", run("忘掉"));
        // 删除 removes the whole data file.
        assertNull(fx.read("data/备忘"));

        // The value names %m%, the variable it is stored into, so expansion would repeat; it stops
        // after a few rounds and leaves %m% unfilled.
        fx.write("data/备忘", "3002=记得%m%"); // a value naming its own variable is filled a few times, then left
        String[] reply = new String[1];
        Thread worker = new Thread(() -> reply[0] = run("我的备忘"));
        worker.start();
        // The five-second join keeps a runaway expansion from hanging the test.
        worker.join(5000);
        assertTrue(String.valueOf(reply[0]), String.valueOf(reply[0]).matches("你的备忘是：(记得)+%m%"));
    }

    @Test
    public void aCallbackRunsItsRuleOnceAndAnInvokedRuleRunsOnceAndReplies() throws Exception
    {
        // [内部] marks a rule that is only run through 回调 or 调用, not by a message; the \n in 帮助's
        // reply stays as literal backslash-n.
        fx.start("demo.txt", "帮助\n可用指令\\n\n$回调 签名$\n\n[内部]签名\n——小助手——\n\n叫 (\\S+)\n$调用 10 %括号1%$\n\n"
                + "安静地\n$发送 x 2001 null 安静地发$");
        assertEquals("可用指令\\n——小助手——", run("帮助"));

        // Invoked rules send their replies on their own, so run returns an empty reply.
        assertEquals("", run("叫 安静地"));
        assertEquals("", run("叫 签名"));
        // The sleep after the wait would let a duplicate send arrive; sorting makes the check
        // independent of arrival order.
        fx.waitFor(() -> fx.platform.sent().size() >= 2);
        Thread.sleep(300);
        java.util.List<String> sent = fx.contents();
        sent.sort(null);
        assertEquals(Arrays.asList("——小助手——", "安静地发"), sent);
    }

    private java.util.List<String> paths(int from)
    {
        // Keeps each request's method and path and drops any query string, so paths with changing
        // query values compare exactly.
        java.util.List<String> out = fx.sentFrom(from);
        out.replaceAll(s -> s.split(" ")[0] + " " + s.split(" ")[1].replaceAll("\\?.*", ""));
        return out;
    }
}
