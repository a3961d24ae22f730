/*
 * Expands placeholder tags in a script's output template: each static method takes the template
 * text and returns it with one family of tags replaced. The fill methods work on the template
 * (conOri) against the triggering line (conN1) and, for bracket groups, a rule in conLine; they
 * cover regex groups, space-separated parameters, time, random numbers, JSON lookups and stored
 * one-character variables. The replace methods put in context values such as user, guild, message,
 * channel and admin data, reading the shared lists in GlobalState and the bot details in
 * AppConfig. parseVariable builds keyed pairs in the 〖var〗 format that fillVariables later looks
 * up, so the two must stay in step. Many tags that have no value become the literal text "null".
 */
package teltalix.com;

import android.content.ContentValues;

import app.text.StringUtils;
import app.util.JsonPath;
import app.util.TimeUtils;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StringCollectionUtil;
import hsh.Java.jb.ObjectCollectionUtil;
import app.ui2.DebugLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MessageTemplate {
    // region 模版函数
    public static String fillBracketVars(String conLine, String conOri, String conN1) {
        // 从内容中获取标记数据
        Pattern patternbracketm;
        // Runs only when the template holds at least one %括号N% tag; otherwise the template comes
        // back unchanged and conLine is never compiled.
        patternbracketm = SafePattern.compile("%括号([0-9]+)%", 0);
        // 先看是否符合规则
        if (patternbracketm.matcher(conOri).find()) {
            // Strips the internal marker before matching; the count passed to stripMarker equals
            // the length of the marker being searched for.
            if ((conN1.indexOf("[内部]", 0) != -1) || (conN1.indexOf("#内部#", 0) != -1)) {
                conN1 = StringUtils.stripMarker(conN1, 4, false);
            }
            if (conLine.indexOf("\\[内部\\]", 0) != -1) {
                conLine = StringUtils.stripMarker(conLine, 6, false);
            } else if (conLine.indexOf("#内部#", 0) != -1) {
                conLine = StringUtils.stripMarker(conLine, 4, false);
            }
            // 从模版这里拿到括号规则
            Pattern tempPattern4;
            // The cleaned conLine is used as a regular expression, and its capture groups supply
            // the values for the %括号N% tags.
            tempPattern4 = SafePattern.compile(conLine, 0);
            // 用该规则匹配这行内容
            Matcher m4 = tempPattern4.matcher(conN1);
            DebugLog.dbg_log("括号正则" + conLine + "  这行内容" + conN1, "");
            // Only the first match of the rule in conN1 fills anything: the inner loop replaces
            // every tag during that match, so on later matches no tag is left and the inner check
            // fails at once.
            while (m4.find()) {
                // The group number comes from the first %括号N% tag still in the template, not from
                // the order of the groups in the rule.
                int groupIndex = ParseUtil.parseIntOrZero(StringUtils.substringBetween(conOri, "%括号", "%", 0));
                DebugLog.dbg_log("括号替换前文本" + String.valueOf(groupIndex) + "   " + conOri, "");
                String value;
                // Worked trace: template "a %括号1% b %括号2%", rule "(\d+)-(\d+)", line "3-4": group
                // 1 gives "a 3 b %括号2%", the next tag yields 2 and gives "a 3 b 4", and with no
                // tag left the loop ends.
                while (conOri.indexOf("%括号" + String.valueOf(groupIndex) + "%", 0) != -1) {
                    // An empty group is written as the text "null", so the tag never vanishes
                    // silently.
                    if (ParseUtil.equalsMaybeIgnoreCase("", SafeMatcher.groupAt(m4, groupIndex), false)) {
                        value = "null";
                    } else {
                        value = SafeMatcher.groupAt(m4, groupIndex);
                    }
                    conOri = StringUtils.replaceWith(conOri, "%括号" + String.valueOf(groupIndex) + "%", value, "", "", "", "", "", "", "", "");
                    // 自动匹配
                    groupIndex = ParseUtil.parseIntOrZero(StringUtils.substringBetween(conOri, "%括号", "%", 0));
                    DebugLog.dbg_log("括号替换后文本" + String.valueOf(groupIndex) + "   " + conOri + "  " + value, "");
                }
            }
        }
        return conOri;
    }
    // 文本参数
    public static String fillParams(String conLine,String conOri,String conN1){
        // Splits the triggering line on spaces so that %参数N% picks the N-th word, counting from 0.
        String[] spaces;
        int sx;
        spaces = StringUtils.split(conN1, " ");
        sx = spaces.length;
        // 正则从文本结果找出标签内容
        Pattern pattern4;
        pattern4 = SafePattern.compile("%参数(-?[0-9]+)%",0);
        Matcher m;
        m = pattern4.matcher(conOri);
        String tag = "";
        // The matcher scans the template as it was before any replacement, while each replacement
        // is applied to the updated copy in conOri.
        while (m.find()) {
            int index = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(m,1));
            String value = "";
            // A negative index stands for the whole line; for the line "ban 123", %参数-1% gives
            // "ban 123", %参数1% gives "123" and %参数5% gives "null".
            if (index<=-1){
                value = conN1;
                tag= SafeMatcher.groupAt(m,0);

            }
            else {
                if (index<sx){
                    value = spaces[index];
                }else{
                    value= "null";
                }
                tag = SafeMatcher.groupAt(m,0);
            }

            conOri = StringUtils.replaceWith(conOri, tag, value, "", "", "", "", "", "", "", "");
        }
        return conOri;
    }
    // 时间
    public static String fillTime(String conLine,String conOri,String conN1){
        // %Time% and %NDTime% both receive the same timestamp form, and the clock is read again
        // for every match.
        Pattern pattern7;
        pattern7 = SafePattern.compile("%Time%", 0);
        Matcher matcher7;
        matcher7 = pattern7.matcher(conOri);
        while (matcher7.find()) {
            String timeAl = TimeUtils.getNowTimestampString(true);
            // String.replace swaps every occurrence at once, so later matches of the same tag find
            // nothing left to change.
            conOri = conOri.replace(SafeMatcher.groupAt(matcher7, 0), timeAl);
        }
        Pattern pattern7a = SafePattern.compile("%NDTime%", 0);
        Matcher matcher7a = pattern7a.matcher(conOri);
        while (matcher7a.find()) {
            String timeAl = TimeUtils.getNowTimestampString(true);
            conOri = conOri.replace(SafeMatcher.groupAt(matcher7a, 0), timeAl);
        }
        return conOri;
    }
    // 时间
    public static String fillFormattedTime(String conLine,String conOri,String conN1){
        Pattern pattern9;
        // The lazy group stops at the first following percent sign, so the format between %时间 and
        // % cannot itself contain one; "%时间%" passes an empty format.
        pattern9 = SafePattern.compile("%时间([\\s\\S]*?)%", 0);
        Matcher matcher9;
        matcher9 = pattern9.matcher(conOri);
        while (matcher9.find()) {
            // The captured text is handed to TimeUtils.formatNow as the pattern, e.g. %时间HH:mm%
            // passes "HH:mm".
            String timeAl = TimeUtils.formatNow(SafeMatcher.groupAt(matcher9, 1));
            conOri = StringUtils.replaceWith(conOri, SafeMatcher.groupAt(matcher9, 0), timeAl, "", "", "", "", "", "", "", "");
        }
        return conOri;
    }
    // 随机数
    public static String fillRandom(String conLine,String conOri,String conN1){
        Pattern pattern10;
        // Only unsigned digits match, so bounds are never negative; %随机数1-6% passes 1 and 6 to
        // StringUtils.randomInt.
        pattern10 = SafePattern.compile("%随机数([0-9]+)-([0-9]+)%", 0);
        Matcher matcher10;
        matcher10 = pattern10.matcher(conOri);
        while (matcher10.find()) {
            String tempString13 = StringUtils.randomInt(ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher10, 1)), ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher10, 2)));
            // 替换变长值
            conOri = StringUtils.replaceWith(conOri, SafeMatcher.groupAt(matcher10, 0), tempString13, "", "", "", "", "", "", "", "");
        }
        return conOri;
    }
    // 赋值
    public static ArrayList<Object> parseVariable(String conLine,String conOri,String conN1){
        // Returns a list holding at most one two-element list: the wrapped variable key followed
        // by its value.
        ArrayList<Object> assignments = new ArrayList<Object>();
        ArrayList<String> pair = new ArrayList<String>();
        // 初始化变量赋值表
        // 预处理赋值条件
        ObjectCollectionUtil.clearObjects(assignments);
        StringCollectionUtil.clearStrings(pair);
        // A line without a colon is not an assignment and gives an empty list.
        if (conOri.indexOf(":", 0) != -1) {
            // 判断行内是否包含:
            String name = "";
            name = StringUtils.partAt(conOri, ":", 1, false);
            // 获取变量key
            if ((StringUtils.lengthOf(name) <= 1) && (StringUtils.lengthOf(name) > 0)) {
                DebugLog.dbg_log("赋值的key========" + name, "");
                // 构建变量键
                String value = StringUtils.partFrom(conOri, ":", 0, false);
                // 构建值
                // 构建赋值循环表
                StringCollectionUtil.addString(pair, "〖var〗" + name + "〖/var〗");
                StringCollectionUtil.addString(pair, value);
                ObjectCollectionUtil.addObject(assignments, pair);
            }
        }
        return assignments;
    }
    // 按路径取JSON值
    public static String evalExpressions(String conLine,String conOri,String conN1,ContentValues cv2){
        Pattern pattern8;
        // Group 1 is the JSON source and group 2 the path inside brackets after a space; both are
        // greedy, so two such expressions on one line form a single match running to the last
        // closing bracket.
        pattern8 = SafePattern.compile("@([\\s\\S]+) \\[([\\s\\S]+)\\]", 0);
        Matcher matcher8;
        matcher8 = pattern8.matcher(conOri);
        while (matcher8.find()) {
            if (SafeMatcher.groupAt(matcher8, 1) != null) {
                DebugLog.dbg_log(SafeMatcher.groupAt(matcher8, 1), "");
                DebugLog.dbg_log(SafeMatcher.groupAt(matcher8, 2), "");
                String jsonValue2 = "null";
                // Any failure in the lookup is swallowed, and the whole expression is then
                // replaced by the text "null".
                try {
                    jsonValue2 = JsonPath.getString(SafeMatcher.groupAt(matcher8, 1), SafeMatcher.groupAt(matcher8, 2));
                } catch (Exception che) {
                }
                // String.replace swaps every identical copy of the expression at once.
                conOri = conOri.replace(SafeMatcher.groupAt(matcher8, 0), String.valueOf(jsonValue2));
            }
        }
        return conOri;
    }
    /**
     * Replaces one-character %X% tags with the values stored under the key 〖var〗X〖/var〗, repeating
     * passes while any such tag remains.
     */
    public static String fillVariables(String conLine,String conOri,String conN1,ContentValues variables){
        // 循环替换变量
        String text;
        text = conOri;
        boolean varsLeft = true;
        // A value may hold another variable, so passes repeat; a chain through n stored values
        // ends within n + 1 passes, which also stops a value that refers back to itself.
        for (int pass = 0; varsLeft && pass <= variables.size(); pass++) {
            varsLeft = false;
            // 替换单字符变量
            Pattern tempPattern5;
            // Matches a percent sign, one character that is neither %, a space nor a line break,
            // and a closing percent sign; %a% matches but % % and %% do not.
            tempPattern5 = SafePattern.compile("%((?!%)(?! ).{1})%", 0);
            Matcher m5;
            m5 = tempPattern5.matcher(text);
            // The matcher reads the text as it stood at the start of the pass, so tags brought in
            // by substituted values wait for the next pass.
            while (m5.find()) {
                // A name with no stored value is written as "null", since
                // ContentValues.getAsString returns null for a missing key and String.valueOf
                // turns that into text.
                if (SafeMatcher.groupAt(m5, 1) != null) {
                    // 变量名
                    String name = SafeMatcher.groupAt(m5, 1);
                    // 检查是否符合变量规则
                    if ((StringUtils.lengthOf(name) <= 2) && (StringUtils.lengthOf(name) > 0) && !ParseUtil.equalsMaybeIgnoreCase("%", name, false)) {
                        // 获取内容
                        text = StringUtils.replaceWith(text, SafeMatcher.groupAt(m5, 0), String.valueOf(variables.getAsString("〖var〗" + SafeMatcher.groupAt(m5, 1) + "〖/var〗")), "", "", "", "", "", "", "", "");
                        DebugLog.dbg_log("变量取值---------------" + SafeMatcher.groupAt(m5, 1) + variables.getAsString("〖var〗" + SafeMatcher.groupAt(m5, 1) + "〖/var〗"), "");
                    }
                }
            }
            // 对剩下的变量继续检测
            Pattern tempPattern5a;
            tempPattern5a = SafePattern.compile("%((?!%)(?! ).{1})%", 0);
            Matcher m5a;
            m5a = tempPattern5a.matcher(text);
            // Any tag left after the pass triggers another; with a holding "%b%" and b holding
            // "1", "%a%" becomes "%b%" in pass 0 and "1" in pass 1.
            if (m5a.find()) {
                varsLeft = true;
            }
        }
        return text;
    }
    public static String replaceGuildJoinedAt(String tag, String promptText, String selectedOption, String selectedValue) {
        // Each of these guild replacers swaps the Chinese and English spellings of one tag for
        // selectedValue at every occurrence.
        promptText = promptText.replace("%频道加入时间%", selectedValue);
        promptText = promptText.replace("%GuildJoinedAt%", selectedValue);
        return promptText;
    }

    public static String replaceGuildDesc(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道描述%", selectedValue);
        promptText = promptText.replace("%GuildDesc%", selectedValue);
        return promptText;
    }

    public static String replaceGuildMaxMembers(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道最大成员数%", selectedValue);
        promptText = promptText.replace("%GuildMaxMembers%", selectedValue);
        return promptText;
    }

    public static String replaceGuildMemberCount(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道成员数%", selectedValue);
        promptText = promptText.replace("%GuildMemberCount%", selectedValue);
        return promptText;
    }

    public static String replaceGuildOwner(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道当前是否创始人%", selectedValue);
        promptText = promptText.replace("%GuildOwner%", selectedValue);
        return promptText;
    }

    public static String replaceGuildOwnerId(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道创始人%", selectedValue);
        promptText = promptText.replace("%GuildOwnerId%", selectedValue);
        return promptText;
    }

    public static String replaceGuildIcon(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道头像%", selectedValue);
        promptText = promptText.replace("%GuildIcon%", selectedValue);
        return promptText;
    }

    public static String replaceGuildName(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%频道名%", selectedValue);
        promptText = promptText.replace("%GuildName%", selectedValue);
        return promptText;
    }

    public static String replaceGuildId(String tag, String promptText, String selectedOption, String selectedValue) {
        // Three spellings map to the guild id here, and replaceGuildInfo does not call this method
        // or check for these tags.
        promptText = promptText.replace("%频道号%", selectedValue);
        promptText = promptText.replace("%GuildId%", selectedValue);
        promptText = promptText.replace("%频道ID%", selectedValue);
        return promptText;
    }

    public static String replaceUserBot(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%是否机器人%", selectedValue);
        promptText = promptText.replace("%UserBot%", selectedValue);
        return promptText;
    }
    public static String replaceUserAvatar(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%头像%", selectedValue);
        promptText = promptText.replace("%UserAvatar%", selectedValue);
        return promptText;
    }

    public static String replaceType(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%Type%", selectedValue);
        return promptText;
    }

    public static String replaceUserName(String tag, String promptText, String selectedOption, String selectedValue) {
        promptText = promptText.replace("%昵称%", selectedValue);
        promptText = promptText.replace("%UserName%", selectedValue);
        return promptText;
    }

    public static String replaceUserId(String tag, String promptText, String selectedOption, String selectedValue) {
        // A null value leaves the text untouched; String.replace would otherwise throw
        // NullPointerException for a null replacement.
        if (selectedValue != null) {
            promptText = promptText.replace("%UserId%", selectedValue);
            promptText = promptText.replace("%ID%", selectedValue);
        }
        return promptText;
    }

    /**
     * Fills the bot id, name and avatar from AppConfig's static fields as they stand at call time.
     */
    public static String replaceRobotInfo(String tag, String conOri) {
        // 当前机器人信息
        conOri = conOri.replace("%robot%", AppConfig.botId).replace("%ROBOT%", AppConfig.botId).replace("%robotName%", AppConfig.botName).replace("%机器人昵称%", AppConfig.botName).replace("%robotAvatar%", AppConfig.botAvatar).replace("%机器人头像%", AppConfig.botAvatar);
        return conOri;
    }

    public static String replaceNewMsgId(String tag, String conOri, String conN1, String qjdata) {
        conOri = conOri.replace("%newMsgID%", qjdata);
        return conOri;
    }

    public static String replaceMsgBar(String tag, String conOri, String conN1, String qjdata) {
        // The bare %Msgbar% and %消息ID% tags take qjdata; the indexed forms below take an earlier
        // id from GlobalState.messageIds.
        conOri = conOri.replace("%Msgbar%", qjdata).replace("%消息ID%", qjdata);
        // 正则替换消息id
        Pattern patternMsgbar = null;
        // Only one indexed family is handled per call: if the text contains %消息ID anywhere, any
        // %Msgbar-N% tags are left as they are.
        if (conOri.indexOf("%消息ID", 0) != -1) {
            patternMsgbar = SafePattern.compile("%消息ID(-[0-9]+)%", 0);
        } else {
            patternMsgbar = SafePattern.compile("%Msgbar(-[0-9]+)%", 0);
        }
        Matcher m;
        m = patternMsgbar.matcher(conOri);
        while (m.find()) {
            String jsonValue = SafeMatcher.groupAt(m, 1);
            int xsize = GlobalState.messageIds.size();
            // 先看是否是正数
            if (ParseUtil.parseIntOrZero(jsonValue) < 0 && (ParseUtil.parseIntOrZero(jsonValue) + xsize) > 0) {
                String fen1 = GlobalState.messageIds.get(xsize + ParseUtil.parseIntOrZero(jsonValue));
                conOri = conOri.replace(SafeMatcher.groupAt(m, 0), fen1);
            }
        }
        return conOri;
    }

    public static String replaceRoles(String tag, String conOri, String conN1, String qjdata) {
        conOri = conOri.replace("%身份组%", qjdata).replace("%roles%", qjdata);
        return conOri;
    }

    public static String replaceChannelId(String tag, String conOri, String conN1, String qjdata) {
        conOri = conOri.replace("%子频道号%", qjdata).replace("%子频道ID%", qjdata).replace("%ChannelId%", qjdata);
        return conOri;
    }

    public static String replaceAtMentions(String tag, String conOri, String conN1, String qjdata) {
        // 正则获取At列表
        ArrayList<String> atepList = new ArrayList<String>();
        Pattern patternAT;
        // Each %ATn% takes the n-th entry, from 0, of the ids StringUtils.splitBetween pulls from
        // between "<@!" and ">" in qjdata.
        patternAT = SafePattern.compile("%AT([0-9]+)%", 0);
        Matcher matcherAT;
        matcherAT = patternAT.matcher(conOri);
        while (matcherAT.find()) {
            // 替换
            String atindex = SafeMatcher.groupAt(matcherAT, 1);
            // 获取At列表
            atepList = StringUtils.splitBetween(qjdata, "<@!", ">", 0, "", "", false, false, 0, false);
            // An index at or past the list size, such as %AT2% with two mentions, becomes "null".
            if (ParseUtil.parseIntOrZero(atindex) >= atepList.size()) {
                conOri = conOri.replace(SafeMatcher.groupAt(matcherAT, 0), "null");
            } else {
                // 替换
                conOri = conOri.replace(SafeMatcher.groupAt(matcherAT, 0), atepList.get(ParseUtil.parseIntOrZero(atindex)));
            }
        }
        return conOri;
    }

    // 主人
    public static String replaceOwner(String tag, String conOri, String conN1) {
        // The first admin counts as the owner; an empty list replaces the tag with an empty
        // string.
        conOri = conOri.replace("%主人%", (GlobalState.admins.size() > 0) ? GlobalState.admins.get(0) : "");
        return conOri;
    }
    public static String replaceAdminMentions(String tag, String conOri, String conN1) {
        // 正则替换
        Pattern patternadmin;
        // Each "$管理员 N$" becomes N when N is one of GlobalState.admins and "0" otherwise; with
        // admins 7 and 9, "$管理员 9$" gives "9" and "$管理员 5$" gives "0".
        patternadmin = SafePattern.compile("\\$管理员 ([0-9]+)\\$", 0);
        Matcher matcheradmin;
        matcheradmin = patternadmin.matcher(conOri);
        while (matcheradmin.find()) {
            String item = SafeMatcher.groupAt(matcheradmin, 1);
            int roleIndex = 0;
            // With an empty admin list this loop never runs and the tag stays in the text.
            while (roleIndex < GlobalState.admins.size()) {
                if (ParseUtil.equalsMaybeIgnoreCase(item, GlobalState.admins.get(roleIndex), false)) {
                    // 在主人列表里面就替换为该ID
                    conOri = conOri.replace(SafeMatcher.groupAt(matcheradmin, 0), item);
                    break;
                }
                // 末尾
                if ((GlobalState.admins.size() == ++roleIndex)) {
                    // Reached only after the last admin was checked without a match, because the
                    // size test uses the already incremented index.
                    conOri = conOri.replace(SafeMatcher.groupAt(matcheradmin, 0), "0");
                }
            }
        }
        return conOri;
    }
    public static String replaceGuildInfo(String tag,String conOri,String conN1,String qjdata){
        // Fetches the guild only when at least one of these tags is present, so other lines make
        // no call to GlobalState.sender.
        if ((conOri.indexOf("%频道名%", 0) != -1) || (conOri.indexOf("%GuildName%", 0) != -1) || (conOri.indexOf("%频道头像%", 0) != -1) || (conOri.indexOf("%GuildIcon%", 0) != -1) || (conOri.indexOf("%频道描述%", 0) != -1) || (conOri.indexOf("%GuildDesc%", 0) != -1) || (conOri.indexOf("%频道创始人%", 0) != -1) || (conOri.indexOf("%GuildOwnerId%", 0) != -1) || (conOri.indexOf("%频道成员数%", 0) != -1) || (conOri.indexOf("%GuildMemberCount%", 0) != -1) || (conOri.indexOf("%频道加入时间%", 0) != -1) || (conOri.indexOf("%GuildJoinedAt%", 0) != -1) || (conOri.indexOf("%频道最大成员数%", 0) != -1) || (conOri.indexOf("%GuildMaxMembers%", 0) != -1) || (conOri.indexOf("%频道当前是否创始人%", 0) != -1) || (conOri.indexOf("%GuildOwner%", 0) != -1)) {
            // 获取频道信息并替换
            String guildJson = GlobalState.sender.getGuild(qjdata);
            // qjdata is passed as the guild id, and the returned text is read as JSON, one key per
            // tag; conN1 fills the unused option slot.
            conOri = replaceGuildName(tag, conOri, conN1, JsonPath.getString(guildJson, "name"));
            conOri = replaceGuildIcon(tag, conOri, conN1, JsonPath.getString(guildJson, "icon"));
            conOri = replaceGuildDesc(tag, conOri, conN1, JsonPath.getString(guildJson, "description"));
            conOri = replaceGuildOwnerId(tag, conOri, conN1, JsonPath.getString(guildJson, "owner_id"));
            conOri = replaceGuildMemberCount(tag, conOri, conN1, JsonPath.getString(guildJson, "member_count"));
            conOri = replaceGuildJoinedAt(tag, conOri, conN1, JsonPath.getString(guildJson, "joined_at"));
            conOri = replaceGuildMaxMembers(tag, conOri, conN1, JsonPath.getString(guildJson, "max_members"));
            conOri = replaceGuildOwner(tag, conOri, conN1, JsonPath.getString(guildJson, "owner"));
        }
        return conOri;
    }
    public static String replaceImages(String tag,String conOri,String conN1,String qjdata){
        ArrayList<String> replist = new ArrayList<String>();
        JSONArray rep_array = new JSONArray();
        Pattern patternimg;
        // %IMGn% takes the url of the n-th element, from 0, of the d.attachments array in the
        // qjdata JSON.
        patternimg = SafePattern.compile("%IMG([0-9]+)%", 0);
        Matcher matcherimg;
        matcherimg = patternimg.matcher(conOri);
        while (matcherimg.find()) {
            // 替换
            String atindex = SafeMatcher.groupAt(matcherimg, 1);
            // 获取Json数组
            rep_array = JsonPath.getArray(qjdata, "d.attachments");
            // A missing array is treated as empty, so every tag then becomes "null".
            if (rep_array == null) rep_array = new JSONArray();
            // 判断是否有效下面一个对应序号有无
            if (ParseUtil.parseIntOrZero(atindex) > (rep_array.length() - 1)) {
                conOri = conOri.replace(SafeMatcher.groupAt(matcherimg, 0), "null");
            } else {
                // 获取图片url
                conOri = conOri.replace(SafeMatcher.groupAt(matcherimg, 0), rep_array.optJSONObject(ParseUtil.parseIntOrZero(atindex)).optString("url", ""));
            }
        }
        return conOri;
    }

    public static String replaceJson(String tag,String conOri,String conN1,String qjdata){
        // 转换JSON里面的信息替换
        conOri = conOri.replace("%JSON%", qjdata);
        return conOri;
    }
}
