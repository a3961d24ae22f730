/*
 * Expands dollar-delimited script tokens inside a reply text, for example $随机数 1 6$ or $读 file key
 * default$. Each static method handles one token form: it finds every match with a regex, computes
 * a value or performs a side effect, and substitutes the result (often an empty string) back into
 * the text. The methods share no state and each returns the rewritten string, so a caller chains
 * them. Because several patterns overlap, the chaining order decides which handler claims a token.
 * File commands stay under the data directory on external storage through isInsideDataDir, and
 * guild actions go through GlobalState.sender. $调用 is handed to runCommand and handleCommand,
 * which re-run the dictionary engine later on a pool thread.
 */
package teltalix.com;

import app.text.StringUtils;
import app.file.IniFile;
import app.file.StoragePaths;
import anzh.mmmk.wlcz.BlockingHttp;
import app.util.CodecUtil;
import app.util.JsonPath;
import app.util.TimeUtils;
import hsh.Java.gn.JSON.SafeJsonArray;
import hsh.Java.gn.JSON.SafeJsonObject;
import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.DispatchTask;
import hsh.Java.jb.FileUtils;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StreamUtil;
import hsh.Java.jb.ThreadPoolUtil;
import hsh.Java.jb.ThreadUtil;
import app.ui2.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the static token handlers and two instance methods. An instance exists only so runCommand
 * can install a dispatcher callback that reaches handleCommand.
 */
public class ScriptCommands {

    /**
     * Resolves both the data base directory and base+name to canonical paths, which removes ".."
     * segments and follows links, then compares them. For example "../x" resolves to a path
     * outside the base and returns false. If the path cannot be resolved, the IOException also
     * yields false, so the caller refuses the name.
     */
    private static boolean isInsideDataDir(String name) {
        String base = StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/";
        try {
            String b = new File(base).getCanonicalPath();
            String p = new File(base + name).getCanonicalPath();
            // The separator after the base prefix is required; without it a sibling such as
            // ".../data_old/f" would pass a plain startsWith check against ".../data". The base
            // directory itself is accepted through the equals test.
            return p.equals(b) || p.startsWith(b + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles $随机字母 count mode$ and replaces it with count random letters from
     * StringUtils.randomLetters. The matcher keeps scanning the original input even after text is
     * reassigned, so every occurrence present at the start is visited once.
     */
    public static String replaceRandomLetters(String filename, String text, String r) {
        DebugLog.dbg_log("函数_随机字母" + text, "");
        Pattern pattern = SafePattern.compile("\\$随机字母 ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int count = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));
            int i1 = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 2));

            // Clamps the mode so that any value above 1 becomes 2, while 0 and 1 pass through
            // unchanged. For example $随机字母 5 7$ asks for 5 letters in mode 2. The group holds
            // digits only, so no negative mode can reach this point from the regex.
            if (i1 > 1) {
                i1 = 2;
            } else if (i1 == 1) {
                i1 = 1;
            } else if (i1 == 0) {
                i1 = 0;
            }
            String mS = StringUtils.randomLetters(count, i1);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), mS, "", "", "", "", "", "", "", "");

        }
        return text;

    }

    /**
     * Handles $随机汉字 count flag$. A count of 0 is raised to 1. A flag of 0 passes false to
     * randomChinese, and any other digits pass true. For example $随机汉字 0 3$ becomes a one-count
     * request with the flag set.
     */
    public static String replaceRandomChinese(String filename, String text, String r) {
        DebugLog.dbg_log("函数_随机汉字" + text, "");
        Pattern pattern = SafePattern.compile("\\$随机汉字 ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int count = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));
            int i1 = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 2));
            if (count <= 0) {
                count = 1;
            }

            Boolean isRandomCount;
            if (i1 == 0) {
                isRandomCount = false;
            } else {
                isRandomCount = true;
            }
            String mS = StringUtils.randomChinese(count, isRandomCount);
            DebugLog.dbg_log("随机汉字" + mS, "");
            // Newlines in the generated text become a literal backslash followed by n, so the
            // substituted value stays on one line of the reply.
            mS = mS.replace("\n", "\\n");
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), mS, "", "", "", "", "", "", "", "");

        }

        return text;

    }

    /**
     * Handles $随机IP n$. Zero gives false to randomIp and any nonzero number gives true, so $随机IP
     * 0$ and $随机IP 6$ take different branches.
     */
    public static String replaceRandomIp(String filename, String text, String r) {
        DebugLog.dbg_log("函数_随机IP" + text, "");
        Pattern pattern = SafePattern.compile("\\$随机IP ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            boolean ipv6 = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1)) != 0;
            String ip = StringUtils.randomIp(ipv6);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), ip, "", "", "", "", "", "", "", "");
        }
        return text;

    }

    /**
     * Handles $取整数 x$, where the lazy group runs up to the next $. The value is rounded with
     * Math.round, which rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2. The
     * result is a long, so the text has no decimal point.
     */
    public static String replaceRounded(String filename, String text, String r) {
        DebugLog.dbg_log("函数_取整数" + text, "");
        Pattern pattern = SafePattern.compile("\\$取整数 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            double v = ParseUtil.parseDoubleOrZero(SafeMatcher.groupAt(matcher, 1));
            long lv = Math.round(v);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), String.valueOf(lv), "", "", "", "", "", "", "", "");
        }
        return text;

    }

    /**
     * Handles $随机英文数字 n$. Any count below 1 is raised to 1, so $随机英文数字 0$ still produces one
     * character from randomAlphanumeric.
     */
    public static String replaceRandomAlphanumeric(String filename, String text, String r) {
        DebugLog.dbg_log("函数_随机英文数字" + text, "");
        Pattern pattern = SafePattern.compile("\\$随机英文数字 ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int count = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));
            if (count < 1) {
                count = 1;
            }
            String mS = StringUtils.randomAlphanumeric(count);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), mS, "", "", "", "", "", "", "", "");
        }
        return text;

    }

    /**
     * Handles the hyphen form $随机数 min-max$, for example $随机数 1-6$. The bounds are passed to
     * randomNumber exactly as parsed; they are not swapped when min is greater than max.
     */
    public static String replaceRandomNumberRange(String filename, String text, String r) {

        Pattern pattern = SafePattern.compile("\\$随机数 ([0-9]+)-([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int min = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));
            int max = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 2));
            String mS = StringUtils.randomNumber(min, max);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), mS, "", "", "", "", "", "", "", "");
        }
        return text;

    }

    /**
     * Handles the space-separated form $随机数 min max$. It coexists with the hyphen form because the
     * two regexes differ only in the separator, so one text can hold both forms and each handler
     * claims its own tokens.
     */
    public static String replaceRandomNumberPair(String filename, String text, String r) {

        Pattern pattern = SafePattern.compile("\\$随机数 ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        DebugLog.dbg_log(SafeMatcher.groupAt(matcher, 1), "");
        while (matcher.find()) {
            int min = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));
            int max = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 2));
            String mS = StringUtils.randomNumber(min, max);
            text = StringUtils.replaceToken(text, SafeMatcher.groupAt(matcher, 0), mS, "", "", "", "", "", "", "", "");
        }
        return text;

    }

    /**
     * Handles $读配置 file a b c$ and replaces it with IniFile.readValue on the file under the data
     * directory. Groups 2 to 4 are passed through in order. Each lazy group ends at the first
     * space, so only the last field may contain spaces. For example "$读配置 x.ini s k d e$" gives t1
     * "x.ini", t2 "s", t3 "k" and t4 "d e".
     */
    public static String replaceConfigRead(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$读配置 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            // A file name that resolves outside the data directory makes the whole token disappear
            // from the text, and nothing is read.
            if (!isInsideDataDir(t1)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);
            // The directory that cutAt derives from t1 is created before the read when it does not
            // exist yet, so nested names such as "sub/x.ini" have a parent folder.
            if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false))) {
                StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false));
            }
            String c = IniFile.readValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + t1, t2, t3, t4, "UTF-8");
            // String.replace substitutes every identical copy of the token, so two equal tokens in
            // one text both get the value from the first read.
            text = text.replace(SafeMatcher.groupAt(matcher, 0), c);
        }
        return text;
    }

    /**
     * Handles $发送私信 _ user msg guild content$. Group 1 is read but not passed on. Groups 2 to 4
     * are user id, message id and source guild id, and group 5 is the content, which alone may
     * contain spaces. createDmSession returns a response string, and success is detected only by
     * the substring "guild_id" in it.
     */
    public static String replaceSendPrivateMessage(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$发送私信 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            SafeMatcher.groupAt(matcher, 1);
            String userId = SafeMatcher.groupAt(matcher, 2);
            String content = SafeMatcher.groupAt(matcher, 5);
            String msgId = SafeMatcher.groupAt(matcher, 3);
            String sourceGuildId = SafeMatcher.groupAt(matcher, 4);
            String session = GlobalState.sender.createDmSession(sourceGuildId, userId);
            if (session.indexOf("guild_id", 0) != -1) {
                // The direct-message guild id is taken from the session response, and the content
                // goes out through MessageDispatcher with the flag set to true. The token is then
                // removed from the text.
                String guildId = JsonPath.getString(session, "guild_id");
                DebugLog.dbg_log("局_私信数据局_频道ID" + guildId, "");
                MessageDispatcher.dispatch(content, guildId, msgId, true);
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            // A session response without "guild_id" leaves the failure text 发送私信失败 in place of the
            // token, so the script output shows the error.
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "发送私信失败");
        }
        return text;
    }

    /**
     * Handles $发送 _ channel msg content$ and dispatches group 4 to channel group 2, with group 3
     * as the message id and the flag set to false. The token is always removed, whatever the
     * dispatch does.
     */
    public static String replaceSendMessage(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$发送 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            SafeMatcher.groupAt(matcher, 1);
            String channelId = SafeMatcher.groupAt(matcher, 2);
            MessageDispatcher.dispatch(SafeMatcher.groupAt(matcher, 4), channelId, SafeMatcher.groupAt(matcher, 3), false);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $写配置 file a b c$ and writes through IniFile.writeValue under the data directory. It
     * creates the parent folder first, and the token is always removed. Path checking and field
     * splitting follow replaceConfigRead, so the value field alone may hold spaces.
     */
    public static String replaceConfigWrite(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$写配置 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            if (!isInsideDataDir(t1)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);
            if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false))) {
                StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false));
            }
            IniFile.writeValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + t1, t2, t3, t4, "UTF-8");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $排行榜读 file key kind index$. The file holds a JSON object whose member at key is an
     * array of single-member objects, such as {"score":[{"a":5},{"b":9}]}. The array is sorted by
     * numeric value, largest first, and the entry at index is chosen. With kind 参数 the token
     * becomes the entry's name; with 值 it becomes the entry's value; any other kind gives an empty
     * string. In the example, index 0 with 参数 gives "b".
     */
    public static String replaceRankingRead(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$排行榜读 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String name = SafeMatcher.groupAt(matcher, 1);
            if (!isInsideDataDir(name)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            String sort = SafeMatcher.groupAt(matcher, 2);
            String type = SafeMatcher.groupAt(matcher, 3);
            String idx = SafeMatcher.groupAt(matcher, 4);
            String c = FileUtils.readText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + name, "UTF-8");
            JSONArray array = new JSONArray();
            JSONObject obj0;
            JSONObject obj1;
            JSONObject obj2;
            JSONArray array2 = new JSONArray();
            JSONObject obj = SafeJsonObject.parseObject(c);
            // A missing or unparsable file falls back to an empty object, and a missing key falls
            // back to an empty array. Both cases then reach the index check and remove the token.
            if (obj == null) obj = SafeJsonObject.parseObject("{}");
            JSONArray jsonArray = obj.optJSONArray(sort);
            if (jsonArray == null) jsonArray = SafeJsonArray.parseArray("[]");
            // The index must be at most length-1. With two entries, index 2 fails because 1 < 2,
            // and the token is removed.
            if ((jsonArray.length() - 1) < ParseUtil.parseIntOrZero(idx)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            // Bubble sort by the first value of each entry, largest first
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each outer pass pushes the smallest remaining value to the end, so the inner
                // bound shrinks by i. Values are compared through parseLongOrZero applied to each
                // entry's first value.
                for (int j = 0; j < jsonArray.length() - 1 - i; j++) {
                    obj1 = jsonArray.optJSONObject(j + 1);
                    obj2 = jsonArray.optJSONObject(j);
                    String[] values1 = JsonPath.valuesOf(obj1);
                    String[] values2 = JsonPath.valuesOf(obj2);
                    long n1 = ParseUtil.parseLongOrZero(values1[0]);
                    long n2 = ParseUtil.parseLongOrZero(values2[0]);
                    DebugLog.dbg_log("比较" + n1 + "  " + n2, "");
                    if (n2 < n1) {
                        // obj is reused as the swap temporary. The parsed root object is no longer
                        // needed here because jsonArray was already taken from it.
                        obj = jsonArray.optJSONObject(j);
                        SafeJsonArray.setObjectAt(jsonArray, j, jsonArray.optJSONObject(j + 1));
                        SafeJsonArray.setObjectAt(jsonArray, j + 1, obj);
                    }
                }
            }
            DebugLog.dbg_log("配许文本" + SafeJsonArray.toStringIndented(jsonArray, 0), "");
            obj0 = new JSONObject();
            obj0 = jsonArray.optJSONObject(ParseUtil.parseIntOrZero(idx));
            if (ParseUtil.equalsMaybeIgnoreCase("参数", type, false)) {
                String[] keys = JsonPath.keysOf(obj0);
                text = text.replace(SafeMatcher.groupAt(matcher, 0), keys[0]);
            } else if (ParseUtil.equalsMaybeIgnoreCase("值", type, false)) {
                String[] values = JsonPath.valuesOf(obj0);
                text = text.replace(SafeMatcher.groupAt(matcher, 0), values[0]);
            } else {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
            }
        }
        return text;
    }

    /**
     * Handles $排行榜写 file key name value$, which upserts the entry {name: value} into the array at
     * key and rewrites the whole file as JSON. For example, {"score":[{"a":5}]} with "$排行榜写 r.json
     * score a 7$" removes index 0 and appends {"a":7}. Entries are stored in insertion order;
     * sorting happens only on read.
     */
    public static String replaceRankingWrite(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$排行榜写 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String name = SafeMatcher.groupAt(matcher, 1);
            if (!isInsideDataDir(name)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            String sort = SafeMatcher.groupAt(matcher, 2);
            String type = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);
            if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(name, "/", -1, false))) {
                StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(name, "/", -1, false));
            }
            String c = FileUtils.readText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + name, "UTF-8");

            JSONArray array = new JSONArray();
            JSONObject obj1 = new JSONObject();
            JSONObject obj2 = new JSONObject();
            JSONObject obj0 = new JSONObject();
            JSONObject obj = SafeJsonObject.parseObject(c);
            if (obj == null) obj = SafeJsonObject.parseObject("{}");
            JSONArray jsonArray = obj.optJSONArray(sort);
            if (jsonArray == null) jsonArray = SafeJsonArray.parseArray("[]");
            int remove = 0;
            int q = 0;
            // q ends at the last index whose object has the name. Only that one entry is removed
            // before the new entry is appended.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.optJSONObject(i).has(type)) {
                    q = i;
                    remove = 1;
                }
            }
            if (remove != 0) {
                jsonArray.remove(q);
            }
            // The value is stored as a long parsed by parseLongOrZero, which lets the reader
            // compare entries numerically.
            SafeJsonObject.putLong(obj0, type, ParseUtil.parseLongOrZero(t4));
            SafeJsonArray.addObject(jsonArray, obj0);
            app.file.FileUtils.writeText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + name,
                    SafeJsonObject.toStringIndented(SafeJsonObject.putObject(obj, sort, jsonArray), 0), "UTF-8", false);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $写 file key value$ for a plain key=value text file. Existing lines that contain "="
     * are copied, the line whose key equals the given key is replaced, and a new line is appended
     * when no key matched. The result is written with a "#" timestamp header. For example
     * "a=1\nb=2" with "$写 f.txt b 3$" builds c as "\na=1\nb=3".
     */
    public static String replaceFileWrite(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$写 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String c = "";
            String l = "";
            int bl = 0;
            String t1 = SafeMatcher.groupAt(matcher, 1);
            if (!isInsideDataDir(t1)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t0 = FileUtils.readText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + t1, "UTF-8");
            if (t0 != null) {
                // Lines without "=", including an earlier "#" timestamp header, are not copied
                // into c, so each write carries only one header.
                String[] lines = StringUtils.split(t0, "\n");
                for (int i = 0; i < lines.length; i++) {
                    l = lines[i];
                    if (l.indexOf("=", 0) != -1) {
                        // The key is the text before the first "=". The value part is computed but
                        // the line is rebuilt from t2 and t3, so only the key takes part in the
                        // match.
                        String sz = StringUtils.substringBeforeFirst(l, "=", 1, false);
                        String nz = StringUtils.substringAfterLast(l, "=", -1, false);
                        if (ParseUtil.equalsMaybeIgnoreCase(t2, sz, false)) {
                            l = t2 + "=" + t3;
                            bl = 1;
                        }
                        // Every kept line is prefixed with "\n", so c always starts with a newline
                        // that separates it from the header.
                        c = c + "\n" + l;
                    }
                }
            }
            if (bl == 0) {
                c = c + "\n" + t2 + "=" + t3;
                bl = 0;
            }

            if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false))) {
                StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + StringUtils.cutAt(t1, "/", -1, false));
            }
            // The header is "#" plus the current time in a Chinese date pattern with the weekday
            // (E), placed above the rebuilt lines. Both parts go through StringUtils.sanitize
            // before writing.
            FileUtils.writeText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + t1, StringUtils.sanitize("#" + TimeUtils.formatNow("yyyy年MM月dd日 HH时mm分ss秒 E")) + "\n" + StringUtils.sanitize(c), true, "UTF-8");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $下载 name url$. The name cannot contain spaces, and the URL takes the rest up to the
     * first $. After the path check, the name is made absolute before cutAt, so the folder created
     * here is the full parent path. The downloaded bytes go to that file and the token is removed.
     */
    public static String replaceDownload(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$下载 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String name = SafeMatcher.groupAt(matcher, 1);
            String url = SafeMatcher.groupAt(matcher, 2);
            if (!isInsideDataDir(name)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                continue;
            }
            name = StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + name;
            if (!StoragePaths.pathExists(StringUtils.cutAt(name, "/", -1, false))) {
                StoragePaths.createDir(StringUtils.cutAt(name, "/", -1, false));
            }
            byte[] data = BlockingHttp.download(url, 0, "", "", "", false, "", "", false, null, null, null, null, false, true);
            FileUtils.writeBytes(name, data, true);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $URLEncoder text$ through CodecUtil.urlEncode. The lazy group ends at the first $,
     * so the text to encode cannot itself contain a $.
     */
    public static String replaceUrlEncode(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$URLEncoder ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String c = CodecUtil.urlEncode(t1, true);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), c);
        }
        return text;
    }

    /**
     * Handles $URLDecoder text$ through CodecUtil.urlDecode. It has the same first-$ limit as the
     * encoder, so an encoded %24 survives until it is decoded here.
     */
    public static String replaceUrlDecode(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$URLDecoder ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String c = CodecUtil.urlDecode(t1, true);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), c);
        }
        return text;
    }

    /**
     * Handles $删除 name$. The target must pass isInsideDataDir and exist before deleteRecursive
     * runs. The token is removed only when the delete reports success; otherwise it stays in the
     * text unchanged.
     */
    public static String replaceFileDelete(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$删除 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + SafeMatcher.groupAt(matcher, 1);
            boolean b0 = isInsideDataDir(SafeMatcher.groupAt(matcher, 1)) && new File(t1).exists();
            if (b0) {
                boolean rc = app.file.FileUtils.deleteRecursive(t1);
                if (rc) {
                    text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                }
            }
        }
        return text;
    }

    /**
     * Handles $读 file key default$. It returns the value of the first line whose key matches, and
     * returns default when the path is outside the data directory, the file cannot be read, or no
     * key matches. The key is the text before the first "=" and the value is the text after the
     * last "=", so "k=a=b" read with key k gives "b".
     */
    public static String replaceFileRead(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$读 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String c;
        while (matcher.find()) {
            boolean bl = false;
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            if (!isInsideDataDir(t1)) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), t3);
                continue;
            }
            c = FileUtils.readText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data/" + t1, "UTF-8");
            if (c != null) {
                String[] lines = StringUtils.split(c, "\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line.indexOf("=", 0) != -1) {
                        String k = StringUtils.substringBeforeFirst(line, "=", 1, false);
                        String v = StringUtils.substringAfterLast(line, "=", -1, false);
                        if (ParseUtil.equalsMaybeIgnoreCase(t2, k, false)) {
                            text = text.replace(SafeMatcher.groupAt(matcher, 0), v);
                            bl = true;
                            // Stops at the first matching line, so a duplicated key later in the
                            // file is never consulted.
                            break;
                        }
                    }
                }
            }
            if (!bl) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), t3);
            }
            DebugLog.dbg_log("读到的文本" + text + "*****************************", "");
        }
        return text;
    }

    /**
     * Evaluates every [...] segment with no double quote in it. The segment is wrapped as
     * 计算("...") with JSONObject.quote, which escapes it as a string literal, and is run on a
     * shared CalcWebView. All double quotes are then stripped from the result. Segments that
     * contain a quote are left exactly as written. For example "[1+2]" is sent as 计算("1+2") and
     * replaced by whatever getResult returns.
     */
    public static String replaceCalculate(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\[([\\s\\S]*?)\\]", 0);
        Matcher matcher = pattern.matcher(text);
        DebugLog.dbg_log("计算前文本样子+++++++++++++" + text, "");
        while (matcher.find()) {
            String text1 = SafeMatcher.groupAt(matcher, 1);
            DebugLog.dbg_log("局_待计算文本" + text1, "");
            int i;
            if (text1.indexOf("\"", 0) == -1) {
                CalcWebView webView = new CalcWebView();
                boolean b = false;
                // Wait until one of the shared evaluators is idle
                while (!b) {
                    // Each pass scans GlobalState.calcViews from index 0 and takes the first view
                    // whose evaluating flag is false. The outer loop repeats the scan until one is
                    // found.
                    for (i = 0; i < GlobalState.calcViews.size(); i++) {
                        webView = (CalcWebView) GlobalState.calcViews.get(i);
                        if (!webView.evaluating) {
                            b = true;
                            break;
                        }
                    }

                }
                String expr = "计算(" + JSONObject.quote(text1) + ")";
                // The result is read right after evaluate on the same view, so the two calls must
                // stay in this order for that view.
                webView.evaluate(expr, 1);
                String text2 = webView.getResult();
                text2 = text2.replace("\"", "");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), text2);


            }
            DebugLog.dbg_log("计算后文本样子+++++++++++++" + text, "");

        }
        return text;
    }

    /**
     * Handles $用户取field id$, where the alternation fixes which fields are accepted. getMember is
     * called with the data parameter and the id, and the chosen field is read by a dotted JsonPath
     * such as user.username. String.valueOf turns a null lookup into the text "null". For example
     * "$用户取昵称 123$" becomes the username of member 123.
     */
    public static String replaceUserInfo(String groupId, String content, String row, String data) {

        Pattern pattern = SafePattern.compile("\\$用户取(昵称|身份组|加入频道时间|ID|头像地址|是否是机器人|union_openid|union_user_account) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String id = SafeMatcher.groupAt(matcher, 2);
            String key = SafeMatcher.groupAt(matcher, 1);
            String json = GlobalState.sender.getMember(data, id);
            String value = "null";
            if (ParseUtil.equalsMaybeIgnoreCase("昵称", key, false)) {
                value = JsonPath.getString(json, "user.username");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("身份组", key, false)) {
                value = JsonPath.getString(json, "roles");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));

            } else if (ParseUtil.equalsMaybeIgnoreCase("加入频道时间", key, false)) {
                value = JsonPath.getString(json, "joined_at");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("ID", key, false)) {
                value = JsonPath.getString(json, "user.id");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("头像地址", key, false)) {
                value = JsonPath.getString(json, "user.avatar");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("是否是机器人", key, false)) {
                value = JsonPath.getString(json, "user.bot");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("union_openid", key, false)) {
                value = JsonPath.getString(json, "user.union_openid");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("union_user_account", key, false)) {
                value = JsonPath.getString(json, "user.union_user_account");
                content = content.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else {
                content = content.replace(SafeMatcher.groupAt(matcher, 0), "null");
            }
        }
        return content;
    }

    /**
     * Handles $访问 url$ with a GET through BlockingHttp.request. After substitution, every newline
     * in the whole text is removed, not only in the response. A token like "$访问 POST u b$" also
     * matches here with url "POST u b", so replaceVisitPost has to run first to claim POST tokens.
     */
    public static String replaceVisit(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$访问 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String c;
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            c = BlockingHttp.request(t1, 0, "", "", "", false, "UTF-8", "", "", false, null, null, null, null, false, true);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), c).replace("\n", "");
        }
        return text;
    }

    /**
     * Handles $访问 POST url body$, sending body as a POST (method argument 1). The URL cannot
     * contain spaces but the body can. Unlike the GET form, newlines in the response are kept.
     */
    public static String replaceVisitPost(String filename, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$访问 POST ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String c;
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            c = BlockingHttp.request(t1, 1, t2, "", "", false, "UTF-8", "", "", false, null, null, null, null, false, true);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), c);
        }
        return text;
    }

    /**
     * Handles $回调 name$ by looking up a dictionary rule first as name, then as "[内部]"+name, then
     * as "#内部#"+name. A two-element list counts as a hit, and element 1 replaces the token. If
     * none of the three hits, the token stays in the text.
     */
    public static String replaceCallback(String filename, String text, String r) {

        ArrayList<String> list = new ArrayList<>();
        Pattern pattern = SafePattern.compile("\\$回调 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            list = new ArrayList<>();
            list = DictionaryEngine.findMatchingRule(t1);
            if (list.size() != 2) {
                list = new ArrayList<>();
                list = DictionaryEngine.findMatchingRule("[内部]" + t1);
                if (list.size() != 2) {
                    list = new ArrayList<>();
                    list = DictionaryEngine.findMatchingRule("#内部#" + t1);
                    if (list.size() == 2) {
                        text = text.replace(SafeMatcher.groupAt(matcher, 0), list.get(1));
                    }
                } else {
                    text = text.replace(SafeMatcher.groupAt(matcher, 0), list.get(1));
                }
            } else {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), list.get(1));
            }

        }
        return text;
    }

    /**
     * Handles $调用 delay command$. The token is removed at once, and each command is handed to a
     * new ScriptCommands instance that runs it later. The reply therefore does not contain the
     * command's output; handleCommand sends that separately for message events. The command may
     * contain spaces, and data is the raw event passed through.
     */
    public static String replaceInvokeCommand(String filename, String text, String r, String data) {

        Pattern pattern = SafePattern.compile("\\$调用 ([0-9]+) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        ScriptCommands scriptCommands;
        while (matcher.find()) {
            String delay = SafeMatcher.groupAt(matcher, 1);
            String command = SafeMatcher.groupAt(matcher, 2);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
            scriptCommands = new ScriptCommands();
            scriptCommands.runCommand(delay, command, data);
        }
        return text;
    }

    /**
     * Handles $禁 a b c$ by calling muteMember with the three fields and an empty fourth argument.
     * Only the last field may contain spaces, and the token is always removed.
     */
    public static String replaceBanUser(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$禁 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            GlobalState.sender.muteMember(t1, t2, t3, "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $全禁 a b$ through muteGuild with the two fields and two empty strings, then removes
     * the token.
     */
    public static String replaceBanAll(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$全禁 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            GlobalState.sender.muteGuild(t1, t2, "", "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $全解 id$ with the same muteGuild call, fixing the second argument to "0". Lifting a
     * guild-wide mute is expressed as a mute with value "0".
     */
    public static String replaceUnbanAll(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$全解 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            GlobalState.sender.muteGuild(t1, "0", "", "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $踢 guild user flag message$. The flag becomes true only when equalsMaybeIgnoreCase
     * matches "true"; anything else is false. The message may contain spaces.
     */
    public static String replaceKickUser(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$踢 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String guildId = SafeMatcher.groupAt(matcher, 1);
            String userId = SafeMatcher.groupAt(matcher, 2);
            boolean isBanned = ParseUtil.equalsMaybeIgnoreCase("true", SafeMatcher.groupAt(matcher, 3), false);
            String message = SafeMatcher.groupAt(matcher, 4);
            GlobalState.sender.banMember(guildId, userId, isBanned, message);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $撤回 a b flag$ through recallMessage. As in the kick handler, only "true" in the
     * third field sets the boolean.
     */
    public static String replaceRevokeMessage(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$撤回 ([\\s\\S]*?) ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            boolean isBanned = ParseUtil.equalsMaybeIgnoreCase("true", SafeMatcher.groupAt(matcher, 3), false);
            GlobalState.sender.recallMessage(t1, t2, isBanned);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $字符串长 s$ with String.length, which counts UTF-16 units. "abc" gives 3, while a
     * character outside the Basic Multilingual Plane counts 2.
     */
    public static String replaceStringLength(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$字符串长 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String data = SafeMatcher.groupAt(matcher, 1);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(data.length()));
        }
        return text;
    }

    /**
     * Handles $字符包含 text tag$. The searched text ends at the first space and the tag is the rest,
     * so "$字符包含 hello ell$" gives "true". The result is the literal "true" or "false".
     */
    public static String replaceStringContains(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$字符包含 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String data = SafeMatcher.groupAt(matcher, 1);
            String tag = SafeMatcher.groupAt(matcher, 2);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(data.contains(tag)));
        }
        return text;
    }

    /**
     * Handles $替换 sep text$. The script picks the separator sep, and text is split on it into
     * source, find and replacement; exactly three parts are required or the token is left
     * untouched. For example "$替换 | abc|b|x$" gives "axc". String.replace is literal, not regex,
     * and replaces all occurrences.
     */
    public static String replaceText(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$替换 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 3) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), array[0].replace(array[1], array[2]));
            }
        }
        return text;
    }

    /**
     * Same sep/text layout as $替换, but the three parts are the source and the two boundary markers
     * passed to substringBetween. Tokens that do not split into exactly three parts are left for
     * another handler.
     */
    public static String replaceMiddleText(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$取中间 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 3) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), StringUtils.substringBetween(array[0], array[1], array[2], 0));
            }
        }
        return text;
    }

    /**
     * Uses the same $取中间 pattern, but expects two parts: a source and a delimiter. It turns them
     * into a JSON array of the pieces. For example "$取中间 | a,b|,$" becomes an array of "a" and
     * "b". Since replaceMiddleText skips two-part tokens, the two handlers split tokens between
     * them by part count, whichever runs first.
     */
    public static String replaceMiddleToArray(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$取中间 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 2) {
                JSONArray jsonArray = new JSONArray();
                String[] temp = StringUtils.split(array[0], array[1]);
                for (int i = 0; i < temp.length; i++) {
                    SafeJsonArray.addString(jsonArray, temp[i]);
                }
                text = text.replace(SafeMatcher.groupAt(matcher, 0), SafeJsonArray.toStringIndented(jsonArray, 0));
            }
        }
        return text;
    }

    /**
     * Handles $正则 sep text$, where text splits into data and regex. When the regex finds a match
     * anywhere in data, the token becomes the whole data string, not the matched part; otherwise
     * it becomes empty. For example "$正则 | abc123|[0-9]+$" yields "abc123".
     */
    public static String replaceRegexMatch(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$正则 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 2) {
                String regex = array[1];
                String data = array[0];
                Pattern p = SafePattern.compile(regex, 0);
                Matcher m = p.matcher(data);
                if (m.find()) {
                    text = text.replace(SafeMatcher.groupAt(matcher, 0), array[0]);
                } else {
                    text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
                }
            }
        }
        return text;
    }

    /**
     * Handles $数组处理 del sep text$, where text splits into JSON array text and a value. The first
     * element equal to the value is removed and the array is printed back. Rewrites build up in
     * result, a copy of text, while the matcher scans the original. For example ["a","b","a"] with
     * value a becomes ["b","a"].
     */
    public static String replaceArrayDelete(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$数组处理 del ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String result = text;
        String t1, t2;
        boolean bl;
        JSONArray jsonArray0, jsonArray1;
        while (matcher.find()) {
            DebugLog.dbg_log("数组处理_删除++++++" + text, "");
            t1 = SafeMatcher.groupAt(matcher, 1);
            t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 2) {
                DebugLog.dbg_log("数组处理_删除++++++555" + text, "");
                jsonArray0 = new JSONArray();
                jsonArray1 = new JSONArray();
                jsonArray0 = JsonPath.getArray(array[0], "");
                // An input that JsonPath.getArray cannot read as an array becomes the text "null".
                if (jsonArray0 == null) {
                    result = result.replace(SafeMatcher.groupAt(matcher, 0), "null");
                    continue;
                }
                bl = false;
                for (int i = 0; i < jsonArray0.length(); i++) {
                    String data = jsonArray0.optString(i, "");
                    if (ParseUtil.equalsMaybeIgnoreCase(data, array[1], false)) {
                        // bl limits deletion to the first match, so duplicates after it are kept.
                        if (!bl) {
                            bl = true;
                            jsonArray0.remove(i);
                        }
                    }
                }
                result = result.replace(SafeMatcher.groupAt(matcher, 0), SafeJsonArray.toStringIndented(jsonArray0, 0));
            }
        }
        return result;
    }

    /**
     * Handles $数组处理 add sep text$. The value is appended as a string element, so adding 5 to [1]
     * gives [1,"5"]. Unreadable array input becomes "null".
     */
    public static String replaceArrayAdd(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$数组处理 add ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String t1, t2;
        JSONArray jsonArray0, jsonArray1;
        while (matcher.find()) {
            t1 = SafeMatcher.groupAt(matcher, 1);
            t2 = SafeMatcher.groupAt(matcher, 2);

            String[] array = StringUtils.split(t2, t1);
            if (array.length == 2) {
                jsonArray0 = new JSONArray();
                jsonArray1 = new JSONArray();
                jsonArray0 = JsonPath.getArray(array[0], "");
                if (jsonArray0 == null) {
                    text = text.replace(SafeMatcher.groupAt(matcher, 0), "null");
                    continue;
                }
                SafeJsonArray.addString(jsonArray0, array[1]);
                text = text.replace(SafeMatcher.groupAt(matcher, 0), SafeJsonArray.toStringIndented(jsonArray0, 0));
            }
        }
        return text;
    }

    /**
     * Handles $数组处理 len json$. An input that getArray cannot read as an array reports "0" rather
     * than "null", unlike the del and add forms.
     */
    public static String replaceArrayLength(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$数组处理 len ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String t1;
        JSONArray jsonArray0;
        while (matcher.find()) {
            t1 = SafeMatcher.groupAt(matcher, 1);
            jsonArray0 = new JSONArray();
            jsonArray0 = JsonPath.getArray(t1, "");
            if (jsonArray0 == null) {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "0");
                continue;
            }
            text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(jsonArray0.length()));

        }
        return text;
    }

    /**
     * Handles $日志 msg$ at level 0. This pattern also matches "$日志 msg 2$" with the whole "msg 2"
     * as the message, so replaceLogWriteLevel must run first for the two-field form to get its
     * level.
     */
    public static String replaceLogWrite(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$日志 ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            GlobalState.sender.logInfo(t1, 0);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;

    }

    /**
     * Handles $在线成员数 id$. It logs the raw getOnlineNums response and substitutes its online_nums
     * field; a missing field shows as "null".
     */
    public static String replaceOnlineMemberCount(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$在线成员数 ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String data = GlobalState.sender.getOnlineNums(t1);
            GlobalState.sender.logInfo("获取在线成员数>>" + data, 0);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(JsonPath.getString(data, "online_nums")));
        }
        return text;

    }

    /**
     * Handles $日志 msg level$. The message ends at the first space and the rest is parsed by
     * parseIntOrZero as the level passed to logInfo.
     */
    public static String replaceLogWriteLevel(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$日志 ([\\s\\S]*?) ([\\s\\S]*?)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            GlobalState.sender.logInfo(t1, ParseUtil.parseIntOrZero(t2));
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;

    }

    /**
     * Handles the three-number form of $创建频道身份组成员$ and passes an empty fourth argument. A
     * four-number token cannot match here, because \$ must follow the third number directly, so
     * this handler and the four-number one never claim the same token.
     */
    public static String replaceCreateRoleMember(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$创建频道身份组成员 ([0-9]+) ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            GlobalState.sender.addChannelRoleMember(t1, t2, t3, "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Four-number form; every field is passed straight to addChannelRoleMember.
     */
    public static String replaceCreateRoleMemberFour(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$创建频道身份组成员 ([0-9]+) ([0-9]+) ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);
            GlobalState.sender.addChannelRoleMember(t1, t2, t3, t4);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Three-number form of $删除频道身份组成员$ with an empty fourth argument. It is kept apart from the
     * four-number form by the same \$ anchoring as the create variant.
     */
    public static String replaceDeleteRoleMember(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$删除频道身份组成员 ([0-9]+) ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            GlobalState.sender.removeChannelRoleMember(t1, t2, t3, "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Four-number form; every field is passed straight to removeChannelRoleMember.
     */
    public static String replaceDeleteRoleMemberFour(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$删除频道身份组成员 ([0-9]+) ([0-9]+) ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);
            GlobalState.sender.removeChannelRoleMember(t1, t2, t3, t4);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $创建频道身份组$ in two passes. The first takes the full form id, name, number and a 0-or-1
     * flag; the lazy name may hold spaces, so "1 my role 255 1" gives name "my role". The second
     * pass rescans the rewritten text for the id-only form and calls createRole with three empty
     * strings.
     */
    public static String replaceCreateRole(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$创建频道身份组 ([0-9]+) ([\\s\\S]*?) ([0-9]+) ([0-1])\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);

            GlobalState.sender.createRole(t1, t2, t3, t4);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        pattern = SafePattern.compile("\\$创建频道身份组 ([0-9]+)\\$", 0);
        matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);

            GlobalState.sender.createRole(t1, "", "", "");
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $删除频道身份组 a b$ and passes both numbers to deleteRole. Non-numeric tokens are ignored
     * by the regex.
     */
    public static String replaceDeleteRole(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$删除频道身份组 ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        String roleId;
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            roleId = SafeMatcher.groupAt(matcher, 2);
            GlobalState.sender.deleteRole(t1, roleId);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $发表表情表态 a b c d$. The second field is alphanumeric and the rest are digits, all
     * passed in order to addReaction.
     */
    public static String replaceEmojiPublish(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$发表表情表态 ([0-9]+) ([A-Za-z0-9]+) ([0-9]+) ([0-9]+)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String t3 = SafeMatcher.groupAt(matcher, 3);
            String t4 = SafeMatcher.groupAt(matcher, 4);

            GlobalState.sender.addReaction(t1, t2, t3, t4);
            text = text.replace(SafeMatcher.groupAt(matcher, 0), "");
        }
        return text;
    }

    /**
     * Handles $获取频道详情 id label$, mapping each allowed label to a field of the getGuild response;
     * for example 成员数 reads member_count. A response whose name is missing or the text "null"
     * counts as a failure: the raw data is logged and the token becomes "null".
     */
    public static String replaceChannelDetail(String group, String text, String r) {
        Pattern pattern = SafePattern.compile("\\$获取频道详情 ([0-9]+) (频道ID|频道名称|频道头像地址|创建人用户ID|当前人是否是创建人|成员数|最大成员数|描述|加入时间)\\$", 0);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String t1 = SafeMatcher.groupAt(matcher, 1);
            String t2 = SafeMatcher.groupAt(matcher, 2);
            String data = GlobalState.sender.getGuild(t1);
            String value = "null";
            if (JsonPath.getString(data, "name") == null || ParseUtil.equalsMaybeIgnoreCase("null", JsonPath.getString(data, "name"), false)) {
                GlobalState.sender.logInfo("获取频道详情>>" + data, 0);
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "null");
                continue;
            }
            if (ParseUtil.equalsMaybeIgnoreCase("频道ID", t2, false)) {
                value = JsonPath.getString(data, "id");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("频道名称", t2, false)) {
                value = JsonPath.getString(data, "name");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("频道头像地址", t2, false)) {
                value = JsonPath.getString(data, "icon");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("描述", t2, false)) {
                value = JsonPath.getString(data, "description");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("创建人用户ID", t2, false)) {
                value = JsonPath.getString(data, "owner_id");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("成员数", t2, false)) {
                value = JsonPath.getString(data, "member_count");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("加入时间", t2, false)) {
                value = JsonPath.getString(data, "joined_at");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("最大成员数", t2, false)) {
                value = JsonPath.getString(data, "max_members");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else if (ParseUtil.equalsMaybeIgnoreCase("当前人是否是创建人", t2, false)) {
                value = JsonPath.getString(data, "owner");
                text = text.replace(SafeMatcher.groupAt(matcher, 0), String.valueOf(value));
            } else {
                text = text.replace(SafeMatcher.groupAt(matcher, 0), "null");
            }
        }
        return text;
    }


    /**
     * Packs command and delay into one string joined by a fixed delimiter and passes data as the
     * second argument. It then installs a dispatcher with id 1 that forwards to handleCommand and
     * submits the task to a pool obtained from createPool for this call.
     */
    public void runCommand(String delay, String command, String data) {
        DispatchTask task = new DispatchTask();
        DebugLog.dbg_log(delay + "----", "");
        // The command must not contain the delimiter. Otherwise the split in handleCommand yields
        // more than two parts and the command is dropped without running.
        task.setArgs(command + "♛✌◉✌㊣◉✌✌◉✌◉㊣✌◉✌✌◉✌㊣◉✌♛" + delay, data);
        task.setDispatcher(new DispatchTask.TaskDispatcher() {
            @Override
            public int dispatch(DispatchTask task, int cmd, Object args1, Object args2) {
                return handleCommand(task, cmd, args1, args2);
            }
        }, 1);
        ThreadPoolUtil.submitTask(ThreadPoolUtil.createPool(), task);
    }

    /**
     * Acts only on cmd 1. It splits the packed string, sleeps for the delay on the pool thread,
     * and runs the command through DictionaryEngine.executeCommand. It then replies in the event's
     * channel when there is a result. Any other cmd value does nothing, and the method always
     * returns 0.
     */
    protected int handleCommand(DispatchTask task, int cmd, Object args1, Object args2) {
        switch (cmd) {
            case 1: {
                String[] array = StringUtils.split(StreamUtil.toText(args1), "♛✌◉✌㊣◉✌✌◉✌◉㊣✌◉✌✌◉✌㊣◉✌♛");
                if (array.length == 2) {
                    String delay = array[1];
                    String cmd0 = array[0];
                    // The sleep runs on the pool thread, so the caller that expanded $调用 never
                    // waits for the delay.
                    ThreadUtil.sleep(ParseUtil.parseIntOrZero(delay));
                    String data = StreamUtil.toText(args2);
                    String result;
                    DebugLog.dbg_log("调用指令-------------" + cmd0, "");

                    result = DictionaryEngine.executeCommand(cmd0, true, data);
                    // A result equal to the rule-match failure marker triggers retries with the
                    // "[内部]" and then "#内部#" prefixes, the same fallback order that
                    // replaceCallback uses.
                    if (ParseUtil.equalsMaybeIgnoreCase("✍规则匹配失败，无法继续往下操作✍", result, false)) {
                        result = DictionaryEngine.executeCommand("[内部]" + cmd0, true, data);
                        if (ParseUtil.equalsMaybeIgnoreCase("✍规则匹配失败，无法继续往下操作✍", result, false)) {
                            result = DictionaryEngine.executeCommand("#内部#" + cmd0, true, data);
                        }
                    }
                    // The result is sent only for message events, to channel d.channel_id with
                    // d.id as the message id. For other events, or when all three attempts return
                    // the failure marker, the result is discarded.
                    if (GlobalState.sender.isMessageEvent(data)) {
                        if (!ParseUtil.equalsMaybeIgnoreCase("✍规则匹配失败，无法继续往下操作✍", result, false)) {
                            String messageId = JsonPath.getString(data, "d.id");
                            String channelId = JsonPath.getString(data, "d.channel_id");
                            MessageDispatcher.dispatch(result, channelId, messageId, false);
                        }
                    }

                }
                break;
            }
        }

        return 0;
    }

}
