/*
 * Exercises the dictionary rule engine with the app started through DictionaryFixture. Each test
 * writes rule files, switches them on and starts the app, then feeds text to executeCommand
 * through run or gateway frames to dispatchMessage, and checks the replies or the requests the
 * platform recorded. The rules cover whole-input key matching, field and marker filling, system
 * rules for other events, bracket expressions evaluated by a calculator web view, encrypted
 * copies, and lines that branch, loop, jump and return.
 */
package teltalix.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltalix.com.DictionaryFixture.frame;
import static teltalix.com.DictionaryFixture.run;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DictionaryEngineTest
{
    /**
     * The text executeCommand returns when no rule matches the input.
     */
    private static final String FAIL = "✍规则匹配失败，无法继续往下操作✍";
    private final DictionaryFixture fx = new DictionaryFixture();

    @After
    public void tearDown()
    {
        fx.stop();
    }

    @Test
    public void startLoadsTheSwitchedOnFilesAndAnAtMessageGetsTheReplyInItsChannel() throws Exception
    {
        fx.write("plugins/off.txt", "关着的\n不该回复");
        // Only on.txt and sub/more.txt get entries in the switch file; off.txt is written
        // beforehand without one.
        fx.start("on.txt", "你好\n你好，%昵称%！", "sub/more.txt", "子目录\n子目录的回复");
        assertTrue(fx.read("plugins/dic.txt").startsWith("签到\n"));
        // Starting also writes a default plugins/dic.txt and fills the admin list.
        assertEquals("100000000000000000", GlobalState.admins.get(0));

        String id = fx.platform.say("1001", "2001", "3002", "你好", true);
        // Files in subfolders of plugins are loaded too, and the leading slash still matches the
        // key.
        String id2 = fx.platform.say("1001", "2002", "3003", "/子目录", true);
        fx.waitFor(() -> fx.platform.sent().size() == 2);
        List<String> sent = fx.sentFrom(0);
        // Each reply goes to its message's channel with that message's id, and the nickname field
        // is filled from the author.
        assertTrue(sent.toString(), sent.contains("POST channels/2001/messages {\"content\":\"你好，小明！\",\"msg_id\":\"" + id + "\"}"));
        assertTrue(sent.toString(), sent.contains("POST channels/2002/messages {\"content\":\"子目录的回复\",\"msg_id\":\"" + id2 + "\"}"));

        assertEquals(FAIL, run("关着的"));
        // With no entry for off.txt the supplied default comes back; switching it on and reloading
        // makes its rule answer while the others keep working.
        assertEquals("false", DictionaryEngine.getPluginSwitch("SG开关配置", "off.txt", "false"));
        DictionaryEngine.setPluginSwitch("SG开关配置", "off.txt", "true");
        DictionaryEngine.loadPlugins();
        assertEquals("不该回复", run("关着的"));
        assertEquals("你好，小明！", run("你好"));
    }

    @Test
    public void aReplyFillsTheFieldsAndMarkersAndNoMatchSendsNothing() throws Exception
    {
        fx.write("pic.png", "PNGDATA");
        fx.start("demo.txt", "你好\n你好，%昵称%！\\n你的ID是%ID%\n\n查询 (\\S+) (\\S+)\n%括号1%-%参数2%-%参数5%\n\n"
                + "信息\n%频道名%|%AT0%|%子频道ID%|%消息ID%|%消息ID-1%|%消息ID-0%|%IMG0%|%身份组%|%Type%\n\n"
                + "图\n±img=file://" + fx.dir + "pic.png±看图\n\n卡片\njson:{\"content\":\"卡片%ID%\"}");
        // Keys must match the whole text, so "你好啊" and "查询 北京" get no reply and only five of these
        // seven send a request.
        for(String text : new String[]{"你好", "查询 北京 天气", "信息", "图", "卡片", "你好啊", "查询 北京"})
        {
            DictionaryEngine.dispatchMessage(frame("AT_MESSAGE_CREATE", "<@!4001> " + text));
        }
        // Only one of these two plain messages gets a reply, the sixth request below.
        DictionaryEngine.dispatchMessage(frame("MESSAGE_CREATE", "你好"));
        DictionaryEngine.dispatchMessage(frame("MESSAGE_CREATE", "<@!4001> 你好"));
        // An unmatched group such as %参数5% becomes null, %消息ID-0% stays as written, and %IMG0% is
        // null with no image. The image marker becomes a file_image upload of the 7-byte file with
        // the text after it, and a json: reply is sent as its own body with no msg_id.
        assertEquals(Arrays.asList(
                "POST channels/2001/messages {\"content\":\"你好，小明！\\n你的ID是3002\",\"msg_id\":\"m1\"}",
                "POST channels/2001/messages {\"content\":\"北京-天气-null\",\"msg_id\":\"m1\"}",
                "POST channels/2001/messages {\"content\":\"晨星测试频道|4001|2001|m1|m1|%消息ID-0%|null|[\\\"1\\\"]|AT_MESSAGE_CREATE\",\"msg_id\":\"m1\"}",
                "POST channels/2001/messages {\"msg_id\":\"m1\",\"content\":\"看图\",\"file_image\":{\"filename\":\"1.png\",\"size\":7}}",
                "POST channels/2001/messages {\"content\":\"卡片3002\"}",
                "POST channels/2001/messages {\"content\":\"你好，小明！\\n你的ID是3002\",\"msg_id\":\"m1\"}"), fx.sentFrom(0));
    }

    @Test
    public void otherEventsRunTheSystemRuleWhichSendsWithItsCommands() throws Exception
    {
        fx.start("demo.txt", "[系统]\n如果:\"%Type%\"==\"GUILD_MEMBER_ADD\"\n$发送 x 2001 null newMsgID:欢迎新成员%昵称%$\n"
                + "$发送私信 x %ID% null 1001 私信你好$\n如果尾");
        // An @-message with no matching key sends nothing, so the three requests awaited below all
        // come from the member-join event.
        DictionaryEngine.dispatchMessage(frame("AT_MESSAGE_CREATE", "<@!4001> 没有这条"));
        fx.platform.event("GUILD_MEMBER_ADD", "{\"guild_id\":\"1001\",\"user\":{\"id\":\"3005\",\"username\":\"李四\",\"bot\":false}}");
        fx.waitFor(() -> fx.platform.sent().size() == 3);
        // Another event type fails the rule's condition, so the count stays at three.
        DictionaryEngine.dispatchMessage("{\"op\":0,\"s\":9,\"t\":\"CHANNEL_CREATE\",\"id\":\"E2\",\"d\":{\"id\":\"2009\"}}");
        List<String> sent = fx.sentFrom(0);
        assertEquals(3, sent.size());
        assertEquals("POST channels/2001/messages {\"content\":\"欢迎新成员李四\",\"msg_id\":\"m1\"}", sent.get(0));
        // The private-message command first opens a DM session for the new member in guild 1001,
        // then posts to the dms channel it returns, with the msg id sent as the string "null".
        assertEquals("POST users/@me/dms {\"recipient_id\":\"3005\",\"source_guild_id\":\"1001\"}", sent.get(1));
        assertTrue(sent.get(2), sent.get(2).matches("POST dms/\\d+/messages \\{\"content\":\"私信你好\",\"msg_id\":\"null\"}"));
    }

    @Test
    public void anExpressionInBracketsIsEvaluatedByACalculatorOfThePool() throws Exception
    {
        fx.start("demo.txt", "算 (\\S+)\n结果是[%括号1%]");
        String[] reply = new String[1];
        // run blocks until the calculator answers, so it runs on its own thread while the test
        // finds the busy calculator in GlobalState.calcViews and answers it.
        Thread worker = new Thread(() -> reply[0] = run("算 '1'+2"));
        worker.start();
        CalcWebView[] calc = new CalcWebView[1];
        fx.waitFor(() -> {
            for(Object o : GlobalState.calcViews)
            {
                calc[0] = ((CalcWebView)o).evaluating ? (CalcWebView)o : calc[0];
            }
            return calc[0] != null && shadowOf(calc[0].webView.getView()).getLastEvaluatedJavascript() != null;
        });
        ShadowWebView web = shadowOf(calc[0].webView.getView());
        // The page loaded into the calculator defines the function that evals its argument and
        // returns the result as a string.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function 计算(str){\n\t\t return eval(str)+''"));
        // The bracket's text, with %括号1% filled as '1'+2, is passed quoted as that function's
        // argument.
        assertEquals("计算(\"'1'+2\")", web.getLastEvaluatedJavascript());
        // Answering with the JSON string "12", which is what '1'+2 evaluates to, releases the
        // worker; the quotes are gone in the reply.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"12\"");
        worker.join(5000);
        assertEquals("结果是12", reply[0]);
    }

    @Test
    public void anEncryptedCopyHidesTheBodiesAndGivesTheSameReplies() throws Exception
    {
        // Three blocks: a key under a comment line, a key with an empty reply, and a catch-all
        // pattern that echoes what it captured.
        String plain = "&& 开头的注释\n你好\n你好，%昵称%！\n\n安静\n\n(.*)\n收到：%括号1%";
        fx.start("demo.txt", plain);
        String[] inputs = {"你好", "安静", "天气"};
        String[] replies = new String[inputs.length];
        for(int i = 0; i < inputs.length; i++)
        {
            replies[i] = run(inputs[i]);
        }
        assertArrayEquals(new String[]{"你好，小明！", "", "收到：天气"}, replies);

        DictionaryEngine.encryptDictionaryFile(fx.dir + "plugins/demo.txt", fx.dir + "plugins/");
        String copy = new File(fx.dir + "plugins").list((d, n) -> n.startsWith("demo_Encrypt_"))[0];
        String text = fx.read("plugins/" + copy);
        // The copy keeps the comment, the keys and the empty reply readable but no reply body.
        assertTrue(text, text.startsWith("&& 开头的注释\n") && text.contains("\n\n安静\n\n(.*)\n"));
        assertFalse(text, text.contains("%昵称%") || text.contains("收到"));
        DictionaryEngine.setPluginSwitch("SG开关配置", "demo.txt", "false");
        // The plain file is switched off and the copy on, so the replies checked below can only
        // come from the copy.
        DictionaryEngine.setPluginSwitch("SG开关配置", copy, "true");
        DictionaryEngine.loadPlugins();
        for(int i = 0; i < inputs.length; i++)
        {
            assertEquals(replies[i], run(inputs[i]));
        }
    }

    @Test
    public void keysMatchTheWholeInputAndInternalKeysOnlyFromRules() throws Exception
    {
        fx.start("demo.txt", "你好\n你好呀\n// 块尾的注释\n\n签\n签到了\n\n## 块首的注释\n菜单\n1.签到\n\n"
                + "[内部]暗号\n暗号对了\n\n#内部#口令\n口令对了");
        // Comments starting with // at the end of a block or ## at its start are not part of the
        // reply.
        assertEquals("你好呀", run("你好"));
        assertEquals(FAIL, run("你好啊"));
        assertEquals("签到了", run("签"));
        assertEquals("1.签到", run("菜单"));
        // Keys marked [内部] or #内部#, and the [系统] block, can't be reached by a user message.
        assertEquals(FAIL, run("[内部]暗号"));
        assertEquals(FAIL, run("#内部#口令"));
        assertEquals(FAIL, run("[系统]"));
        // With the flag set to true internal keys match, and a trailing word after the [内部] key
        // still matches.
        assertEquals("暗号对了", DictionaryEngine.executeCommand("[内部]暗号 多余的", true, frame("AT_MESSAGE_CREATE", "x")));
        assertEquals("口令对了", DictionaryEngine.executeCommand("#内部#口令", true, frame("AT_MESSAGE_CREATE", "x")));
    }

    @Test
    public void ifBranchLoopJumpAndReturnSteerTheLines() throws Exception
    {
        fx.start("demo.txt", "比较 ([0-9]+)\n如果:%括号1%>2\n大于2\n返回\n如果尾\n$jump 7$\n跳过的行\n不大于2\n。\n\n"
                + "猜 ([0-9]+)\n分支:%括号1%\n情况:1\n一等奖\n$写 奖池 %ID% 一$\n返回\n情况:2\n二等奖\ndefault:\n谢谢参与\n分支尾\n\\n(结束)\n\n"
                + "数数\ns:\n循环:\"%s%\".length<3\ns:%s%a\n$发送 x 2001 null 第%s%次$\n结束\n共%s%\n\n"
                + "是吗 (\\S+)\n如果:'%括号1%'=='是'\n是的\n返回\n如果尾\nt:\n循环:'%t%'!='bb'\nt:%t%b\n结束\n%t%");
        // For 5 the condition holds, so 大于2 is output and 返回 stops there; for 1 the jump skips one
        // line and the remaining output lines are joined with nothing between them.
        assertEquals("大于2", run("比较 5"));
        assertEquals("不大于2。", run("比较 1"));
        // 分支 runs only the lines of the matching 情况 or of default, then carries on after 分支尾.
        assertEquals("二等奖\\n(结束)", run("猜 2"));
        assertEquals("谢谢参与\\n(结束)", run("猜 3"));
        // Case 1, which holds the write command, has not run yet, so data/奖池 doesn't exist.
        assertNull(fx.read("data/奖池"));
        // 返回 inside case 1 ends the rule, so neither the rest of the block nor the (结束) line is
        // output.
        assertEquals("一等奖", run("猜 1"));
        assertNotNull(fx.read("data/奖池"));

        // The loop appends an a while the length is under 3 and sends a message on each pass, so
        // it runs three times and ends with aaa.
        assertEquals("共aaa", run("数数"));
        assertEquals("是的", run("是吗 是"));
        // 否 fails the if, so the loop builds t up to bb and returns it.
        assertEquals("bb", run("是吗 否"));
        // Only the loop's sends went out as messages in this test, in order.
        assertEquals(Arrays.asList("第a次", "第aa次", "第aaa次"), fx.contents());
    }
}
