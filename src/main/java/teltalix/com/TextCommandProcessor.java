/*
 * Expands inline tags in bot message text into live values and side effects: bot, channel and
 * member details fetched through the shared static apiClient, point balances, mutes, mentions,
 * HTTP fetches, cooldowns and treasure flags. Each method takes the message text, looks for its
 * own tag syntax, performs any API call or PluginManager read or write, and returns the rewritten
 * text, so a caller can pass the text through several of them in turn. Points are stored per
 * guildId and user ID, and treasure flags under guildId plus ".频道数据". The two treasure-check
 * methods instead return a ContentValues holding the stripped text under "待处理文本" and a Boolean
 * under "条件". The static cache must be assigned before applyIntervalLimit runs, because that
 * method dereferences it.
 */
package teltalix.com;

import android.content.ContentValues;

import app.text.IntOps;
import app.text.TextTools;
import app.util.JsonPath;
import app.util.TimeUtils;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StreamUtil;
import hsh.anzh.hcwjgjl.CacheStore;
import app.ui2.DebugLog;
import hsh.anzh.wl.OKHTTPfw.OkHttpRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 功能: 处理消息内联标签
 * 描述: 禁言、机器人信息、子频道信息、用户信息、财富奖励/扣除、艾特、网络访问、
 * 时间间隔、赠予、销毁、宝物要求、积分设置与 <a,b> 数值计算。
 */
public class TextCommandProcessor {
    /**
     * 机器人 API 客户端实例。
     */
    protected static QqBotApi apiClient = new QqBotApi();

    /**
     * 缓存存储实例引用。
     */
    public static CacheStore cache;

    // ------------------------------------------------------- 机器人与频道信息

    /**
     * 替换文本中的机器人信息占位符。
     *
     * <p>若文本包含 {@code 【机器人openid】}、{@code 【机器人编号】}、
     * {@code 【机器人头像】} 或 {@code 【机器人昵称】} 占位符，
     * 则调用 API 获取机器人信息并替换。
     *
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String fillRobotInfo(String inputText) {
        String resultText = inputText;
        // The bot-info request is made only when at least one of the four placeholders is present,
        // so plain text costs no API call.
        if (inputText.indexOf("【机器人openid】", 0) != -1
                || inputText.indexOf("【机器人编号】", 0) != -1
                || inputText.indexOf("【机器人头像】", 0) != -1
                || inputText.indexOf("【机器人昵称】", 0) != -1) {
            String botInfo = apiClient.getBotInfo();
            DebugLog.dbg_log(botInfo + "  文本", "");
            resultText = inputText;
            // Each placeholder maps to one field of the returned JSON; the trailing empty pairs
            // fill the unused slots of replacePairs.
            resultText = TextTools.replacePairs(resultText, "【机器人openid】", JsonPath.getString(botInfo, "union_openid"),
                    "【机器人编号】", JsonPath.getString(botInfo, "id"),
                    "【机器人头像】", JsonPath.getString(botInfo, "avatar"),
                    "【机器人昵称】", JsonPath.getString(botInfo, "username"),
                    "", "");
        }
        return resultText;
    }

    /**
     * 替换文本中的子频道信息占位符。
     *
     * <p>若文本包含 {@code 【子频道ID】}、{@code 【子频道名称】}、
     * {@code 【子频道类型】} 等占位符，则调用 API 获取频道信息并替换。
     *
     * @param guildId   服务器 ID
     * @param channelId 频道 ID
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String fillSubChannelInfo(String guildId, String channelId, String inputText) {
        String resultText = inputText;
        // One channel request serves every placeholder; if none is present the text is returned
        // unchanged.
        if (inputText.indexOf("【子频道ID】", 0) != -1
                || inputText.indexOf("【子频道名称】", 0) != -1
                || inputText.indexOf("【子频道类型】", 0) != -1
                || inputText.indexOf("【子频道子类型】", 0) != -1
                || inputText.indexOf("【子创建人用户ID】", 0) != -1
                || inputText.indexOf("【子频道排序值】", 0) != -1
                || inputText.indexOf("【子频道子类型】", 0) != -1
                || inputText.indexOf("【子频道所属分组】", 0) != -1
                || inputText.indexOf("【子频道描述】", 0) != -1
                || inputText.indexOf("【子频道私密类型】", 0) != -1
                || inputText.indexOf("【子频道用户拥有的权限】", 0) != -1) {
            String channelInfo = apiClient.getChannel(channelId);
            DebugLog.dbg_log(channelInfo + "  文11本", "");
            // The inner replacePairs handles the first five placeholders and the outer call the
            // remaining five, because one call takes five pairs.
            resultText = TextTools.replacePairs(TextTools.replacePairs(inputText,
                    "【子频道ID】", JsonPath.getString(channelInfo, "id"),
                    "【子频道名称】", JsonPath.getString(channelInfo, "name"),
                    "【子频道类型】", JsonPath.getString(channelInfo, "type"),
                    "【子频道子类型】", JsonPath.getString(channelInfo, "sub_type"),
                    "【子创建人用户ID】", JsonPath.getString(channelInfo, "owner_id")),
                    "【子频道排序值】", JsonPath.getString(channelInfo, "position"),
                    "【子频道所属分组】", JsonPath.getString(channelInfo, "parent_id"),
                    "【子频道私密类型】", JsonPath.getString(channelInfo, "private_type"),
                    "【子频道用户拥有的权限】", JsonPath.getString(channelInfo, "permissions"),
                    "【子频道描述】", JsonPath.getString(channelInfo, "description"));
        }
        return resultText;
    }

    /**
     * 替换文本中的用户信息占位符。
     *
     * <p>若文本包含 {@code 【用户openid】} 或 {@code 【用户加入时间】} 占位符，
     * 则调用 API 获取用户信息并替换。
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息（包含用户 ID）
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String fillUserInfo(String guildId, MessageAuthor info, String inputText) {
        String resultText = inputText;
        // The member lookup is skipped unless one of the two user placeholders appears.
        if (inputText.indexOf("【用户openid】", 0) != -1
                || inputText.indexOf("【用户加入时间】", 0) != -1) {
            // info.userId is used as the member ID here and as the per-user key in every method
            // below.
            String memberInfo = apiClient.getMember(guildId, info.userId);
            DebugLog.dbg_log(memberInfo + "  文22本", "");
            resultText = inputText;
            // The openid is read from the nested path user.union_openid, while the join time is a
            // top-level field of the member JSON.
            resultText = TextTools.replacePairs(resultText, "【用户openid】",
                    JsonPath.getString(memberInfo, "user.union_openid"),
                    "【用户加入时间】", JsonPath.getString(memberInfo, "joined_at"),
                    "", "", "", "", "", "");
        }
        return resultText;
    }

    // -------------------------------------------------------- 财富/积分系统

    /**
     * 处理财富奖励标签。
     *
     * <p>支持三种格式：
     * <ul>
     *   <li>{@code $奖励金额$} - 给当前用户增加财富</li>
     *   <li>{@code $奖励用户ID 金额$} - 给指定用户增加财富</li>
     *   <li>{@code $财富总额$} - 显示当前用户总财富</li>
     * </ul>
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息（包含用户 ID）
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String applyRewardTag(String guildId, MessageAuthor info, String inputText) {
        String resultText = inputText;
        // Each element of matchGroups is used below both as the text to replace and as input to
        // substringBetween with "$奖励", so it holds the whole tag, dollar signs included; only the
        // first element is processed.
        ArrayList<String> matchGroups = TextTools.findAllGroups(inputText, "\\$奖励([\\s\\S]*?)\\$");
        int rewardType;
        String targetId;
        String rewardAmount;
        if (matchGroups.size() > 0) {
            rewardType = RewardTextParser.isRewardText(matchGroups.get(0));
            // Only type 1 from isRewardText credits the current user, since the first test adds
            // nothing once the second holds.
            if (rewardType != 0 && rewardType == 1) {
                // The tag keeps its text but loses its dollar signs, e.g. "$奖励100$" becomes
                // "奖励100", so the targeted pattern below cannot match it again.
                resultText = TextTools.replacePairs(inputText, matchGroups.get(0), TextTools.substringBetween(matchGroups.get(0), "$", "$", 0), "", "", "", "", "", "", "", "");
                // Stored and added amounts go through parseIntOrZero; e.g. a stored "250" plus
                // "$奖励100$" is saved as "350".
                String newTotal = String.valueOf(ParseUtil.parseIntOrZero(PluginManager.getPointValue(guildId, info.userId)) + ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$奖励", "$", 0)));
                PluginManager.setPointValue(guildId, info.userId, newTotal);
            }
        }

        // 处理给指定用户奖励的情况，例如 $奖励用户ID 金额$
        Matcher matcher = SafePattern.compile("\\$奖励([0-9]*?) ([0-9]*?)\\$", 0).matcher(resultText);
        // The targeted form "$奖励<id> <amount>$" runs on the already rewritten text, and only its
        // first match is applied; e.g. "$奖励123 50$" adds 50 to user 123 and is replaced by "50".
        if (matcher.find()) {
            targetId = SafeMatcher.groupAt(matcher, 1);
            rewardAmount = SafeMatcher.groupAt(matcher, 2);
            resultText = TextTools.replacePairs(resultText, SafeMatcher.group(matcher), rewardAmount, "", "", "", "", "", "", "", "");
            String newTotal = String.valueOf(ParseUtil.parseIntOrZero(PluginManager.getPointValue(guildId, targetId)) + ParseUtil.parseIntOrZero(rewardAmount));
            PluginManager.setPointValue(guildId, targetId, newTotal);
        }
        // The total is read after both updates, so "$财富总额$" shows the balance that includes any
        // reward in the same message.
        return TextTools.replacePairs(resultText,
                "$财富总额$", PluginManager.getPointValue(guildId, info.userId),
                "", "", "", "", "", "", "", "");
    }

    /**
     * 处理财富扣除标签。
     *
     * <p>支持两种格式：
     * <ul>
     *   <li>{@code $扣除金额$} - 从当前用户扣除财富</li>
     *   <li>{@code $扣除用户ID 金额$} - 从指定用户扣除财富</li>
     * </ul>
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息（包含用户 ID）
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String applyDeductTag(String guildId, MessageAuthor info, String inputText) {
        String resultText = inputText;
        ArrayList<String> matchGroups = TextTools.findAllGroups(inputText, "\\$扣除([\\s\\S]*?)\\$");
        int deductType;
        String targetId;
        String deductAmount;
        String newTotal;
        if (matchGroups.size() > 0) {
            // Only a result of 1 from isDeductionText subtracts from the current user; other
            // values leave the text unchanged here.
            deductType = RewardTextParser.isDeductionText(matchGroups.get(0));
            if (deductType != 0 && deductType == 1) {
                resultText = TextTools.replacePairs(inputText, matchGroups.get(0), TextTools.substringBetween(matchGroups.get(0), "$", "$", 0), "", "", "", "", "", "", "", "");
                // e.g. a stored "500" and "$扣除30$" give "470"; the balance is not clamped, so it
                // may go negative.
                newTotal = String.valueOf(ParseUtil.parseIntOrZero(PluginManager.getPointValue(guildId, info.userId)) - ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$扣除", "$", 0)));
                PluginManager.setPointValue(guildId, info.userId, newTotal);
            }
        }

        // 处理从指定用户扣除的情况，例如 $扣除用户ID 金额$
        Matcher matcher = SafePattern.compile("\\$扣除([0-9]*?) ([0-9]*?)\\$", 0).matcher(resultText);
        // The targeted form "$扣除<id> <amount>$" is rewritten to "扣除<amount>" and that amount is
        // subtracted from the target user's stored value.
        if (matcher.find()) {
            targetId = SafeMatcher.groupAt(matcher, 1);
            deductAmount = SafeMatcher.groupAt(matcher, 2);
            resultText = TextTools.replacePairs(resultText, SafeMatcher.group(matcher), "扣除" + deductAmount, "", "", "", "", "", "", "", "");
            newTotal = String.valueOf(ParseUtil.parseIntOrZero(PluginManager.getPointValue(guildId, targetId)) - ParseUtil.parseIntOrZero(deductAmount));
            PluginManager.setPointValue(guildId, targetId, newTotal);
        }
        return resultText;
    }

    /**
     * 处理积分设置标签。
     *
     * <p>支持两种格式：
     * <ul>
     *   <li>{@code $设置积分金额$} - 设置当前用户积分</li>
     *   <li>{@code $设置积分用户ID 金额$} - 设置指定用户积分</li>
     * </ul>
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息（包含用户 ID）
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String applySetPoints(String guildId, MessageAuthor info, String inputText) {
        Pattern pattern = SafePattern.compile("\\$设置积分([0-9]*?)\\$", 0);
        String resultText = inputText;
        Matcher matcher = pattern.matcher(inputText);
        String points;
        // The lazy digit group followed directly by "$" cannot match the targeted form, because
        // the space between ID and amount is not a digit.
        if (matcher.find()) {
            points = SafeMatcher.groupAt(matcher, 1);
            resultText = TextTools.replacePairs(inputText, SafeMatcher.group(matcher), "现有积分" + points, "", "", "", "", "", "", "", "");
            // The captured digits replace the stored value outright rather than being added; an
            // empty capture stores an empty string.
            PluginManager.setPointValue(guildId, info.userId, points);
        }

        Matcher matcher2 = SafePattern.compile("\\$设置积分([0-9]*?) ([0-9]*?)\\$", 0).matcher(resultText);
        // Runs on the text after the first rewrite, so a tag already turned into "现有积分..." is not
        // matched again.
        if (matcher2.find()) {
            String targetId = SafeMatcher.groupAt(matcher2, 1);
            points = SafeMatcher.groupAt(matcher2, 2);
            resultText = TextTools.replacePairs(resultText, SafeMatcher.group(matcher2), "现有积分" + points, "", "", "", "", "", "", "", "");
            PluginManager.setPointValue(guildId, targetId, points);
        }
        return resultText;
    }


    // --------------------------------------------------------- 通用计算

    /**
     * 执行内联 {@code <a,b>} 数值计算。
     *
     * <p>标签格式为 {@code <数字1,数字2>}，标签被替换为两数的计算结果。</p>
     */
    public static String applyMathTag(String guildId, MessageAuthor info, String inputText) {
        DebugLog.dbg_log("99955533322", "");
        Pattern pattern = SafePattern.compile("<([\\s\\S]*?),([\\s\\S]*?)>", 0);
        String resultText = inputText;
        Matcher matcher = pattern.matcher(inputText);
        // The matcher scans the unchanged inputText while replacements go to resultText, so
        // rewrites never shift the match positions.
        while (matcher.find()) {
            DebugLog.dbg_log("局_匹配器1.取子匹配组 (1)" + SafeMatcher.groupAt(matcher, 1), "");
            String a = SafeMatcher.groupAt(matcher, 1);
            String b = SafeMatcher.groupAt(matcher, 2);
            // Both parts pass through parseIntOrZero before IntOps.randomInt, and the value it
            // returns replaces the whole "<a,b>" tag.
            resultText = TextTools.replacePairs(resultText, SafeMatcher.group(matcher),
                    String.valueOf(IntOps.randomInt(ParseUtil.parseIntOrZero(a), ParseUtil.parseIntOrZero(b))), "", "", "", "", "", "", "", "");
        }

        return resultText;
    }

    // ------------------------------------------------------- 禁言标签

    /**
     * 处理禁言标签。
     *
     * <p>支持单独禁言和全员禁言：
     * <ul>
     *   <li>{@code $禁言N分钟$} / {@code $禁言N时$} - 禁言当前用户</li>
     *   <li>{@code $禁言全员N分钟$} / {@code $禁言全员N时$} - 全员禁言</li>
     * </ul>
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息（包含用户 ID）
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String applyMuteTag(String guildId, MessageAuthor info, String inputText) {
        String resultText = inputText;
        // Only the first "$禁言...$" tag is examined, and parseTimeUnit decides whether it is read
        // as minutes (1) or hours (2).
        ArrayList<String> matchGroups = TextTools.findAllGroups(inputText, "\\$禁言([\\s\\S]*?)\\$");
        int unitCode;
        int muteTime;
        if (matchGroups.size() > 0) {
            unitCode = RewardTextParser.parseTimeUnit(matchGroups.get(0), "禁言");
            if (unitCode != 0) {
                if (unitCode == 1) {
                    // Minutes are converted to seconds before the API call, e.g. "$禁言5分钟$" mutes
                    // for 300 seconds.
                    muteTime = ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$禁言", "分钟$", 0)) * 60;
                    apiClient.muteMember(guildId, info.userId, String.valueOf(muteTime), "");
                } else if (unitCode == 2) {
                    // Hours use a factor of 3600, e.g. "$禁言2时$" mutes for 7200 seconds.
                    muteTime = ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$禁言", "时$", 0)) * 3600;
                    apiClient.muteMember(guildId, info.userId, String.valueOf(muteTime), "");
                }

                // The tag is removed only when parseTimeUnit returns a non-zero unit; otherwise it
                // stays in the text.
                resultText = TextTools.replacePairs(inputText, matchGroups.get(0), "", "", "", "", "", "", "", "", "");
            }
        }

        // The guild-wide form is searched in the text left by the single-user step, and only its
        // first tag is used.
        matchGroups = TextTools.findAllGroups(resultText, "\\$禁言全员([\\s\\S]*?)\\$");
        if (matchGroups.size() > 0) {
            unitCode = RewardTextParser.parseTimeUnit(matchGroups.get(0), "禁言全员");
            DebugLog.dbg_log(unitCode + " " + TextTools.substringBetween(matchGroups.get(0), "$禁言全员", "分钟$", 0), "");
            if (unitCode != 0) {
                if (unitCode == 1) {
                    muteTime = ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$禁言全员", "分钟$", 0)) * 60;
                    // The whole guild is muted with the same minute-to-second conversion, e.g.
                    // "$禁言全员10分钟$" becomes 600 seconds.
                    apiClient.muteGuild(guildId, String.valueOf(muteTime), "", "");
                } else if (unitCode == 2) {
                    muteTime = ParseUtil.parseIntOrZero(TextTools.substringBetween(matchGroups.get(0), "$禁言全员", "时$", 0)) * 3600;
                    apiClient.muteGuild(guildId, String.valueOf(muteTime), "", "");
                }

                resultText = TextTools.replacePairs(resultText, matchGroups.get(0), "", "", "", "", "", "", "", "", "");
            }
        }

        return resultText;
    }

    // ------------------------------------------------------ @ 艾特标签

    /**
     * 将 {@code $艾特艾特用户ID$} 替换为 {@code <@!用户ID>} 格式。
     *
     * @param guildId   服务器 ID
     * @param info      消息更新信息
     * @param inputText 原始消息文本
     * @return 替换后的文本
     */
    public static String replaceAtTags(String guildId, MessageAuthor info, String inputText) {
        // 匹配 $艾特艾特数字$ 格式，捕获其中的用户 ID
        Pattern pattern = SafePattern.compile("\\$艾特艾特([0-9]*?)\\$", 0);
        Matcher matcher = pattern.matcher(inputText);
        String resultText = inputText;
        // As in applyMathTag, matching runs over the original input and each "$艾特艾特<digits>$" is
        // rewritten in resultText to "<@!digits>".
        while (matcher.find()) {
            String attContent = SafeMatcher.groupAt(matcher, 0);

            resultText = TextTools.replacePairs(resultText, attContent, "<@!" + SafeMatcher.groupAt(matcher, 1) + ">", "", "", "", "", "", "", "", "");

        }

        return resultText;
    }

    // --------------------------------------------------- 网络访问/值

    /**
     * 访问网址并替换数据占位。
     *
     * <p>格式：{@code $网络访问:网址=URL$} 与 {@code $数据:解析路径$}</p>
     * <p>响应文本中的换行符被转义；若不指定解析路径，则替换为整个响应文本。</p>
     */
    public static String applyNetworkAccess(String guildId, MessageAuthor info, String inputText) {
        // 匹配 $网络访问: 开头的标签
        Pattern netPattern = SafePattern.compile("\\$网络访问:([\\s\\S]*?)\\$", 0);
        String resultText = inputText;
        Matcher matcher = netPattern.matcher(inputText);
        // Only the first "$网络访问:...$" tag is processed; without one, "$数据:...$" tags are left
        // untouched.
        if (matcher.find()) {
            // The tag body is split on spaces, and the token carrying "网址=" supplies the URL; if
            // several do, the last one wins.
            String[] split = TextTools.split(SafeMatcher.groupAt(matcher, 1), " ", false);

            DebugLog.dbg_log(SafeMatcher.groupAt(matcher, 1), "");
            String requestUrl = "";
            for (int i = 0; i < split.length; i++) {
                if (!ParseUtil.equalsMaybeIgnoreCase("", TextTools.substringAfter(split[i], "网址=", -1, false), false)) {
                    // The request tag is removed from the text as soon as a URL token is found.
                    resultText = TextTools.replacePairs(resultText, SafeMatcher.groupAt(matcher, 0), "", "", "", "", "", "", "", "", "");
                    requestUrl = TextTools.substringAfter(split[i], "网址=", -1, false);

                }
            }

            // 匹配 $数据:解析路径$ 格式
            Pattern dataPattern = SafePattern.compile("\\$数据:([\\s\\S]*?)\\$", 0);
            String responseText = "";

            // For each "$数据:path$" tag, the body fetches the URL and the update step then replaces
            // the tag, so one request is made per data tag and none when there is none.
            for (Matcher dataMatcher = dataPattern.matcher(resultText); dataMatcher.find(); resultText = TextTools.replacePairs(resultText, SafeMatcher.groupAt(dataMatcher, 0), ParseUtil.equalsMaybeIgnoreCase("", SafeMatcher.groupAt(dataMatcher, 1), false) ? responseText : JsonPath.getString(responseText, SafeMatcher.groupAt(dataMatcher, 1)), "", "", "", "", "", "", "", "")) {

                // Newlines in the response body become the two characters backslash and n before
                // being substituted.
                responseText = TextTools.replacePairs(StreamUtil.bodyToString(new OkHttpRequest().execute(requestUrl, 0, new HttpParams(), new HttpHeaders(), -1, -1, null, false, false, null, null, null, null).body()),
                        "\n", "\\n", "", "", "", "", "", "", "", "");

            }

            DebugLog.dbg_log(requestUrl + "  " + responseText, "");
        }
        DebugLog.dbg_log("网络访问>> " + resultText, "");
        return resultText;

    }

    // ------------------------------------------------ 时间间隔

    /**
     * 时间间隔限制。
     *
     * <p>格式：{@code %时间间隔要求N单位%} 或 {@code %时间间隔要求N单位（提示）%}。
     * 单位为「分钟」时按分钟计，否则按秒计。</p>
     */
    public static String applyIntervalLimit(String guildId, MessageAuthor info, String inputText, String keyword) {
        // 基本形式：%时间间隔要求{数字}{单位}%，未到间隔时整段文本替换为默认提示
        Pattern timePattern = SafePattern.compile("\\%时间间隔要求([0-9]*?)([\\u4e00-\u9fa5]*?)\\%", 0);
        // The fullwidth parentheses of the hint form fall outside the CJK range in this pattern,
        // so only the plain "%时间间隔要求N单位%" form matches here.
        String resultText = inputText;
        Matcher matcher = timePattern.matcher(inputText);
        if (matcher.find()) {
            DebugLog.dbg_log("分钟 " + SafeMatcher.groupAt(matcher, 0), "");

            // Only the unit "分钟" multiplies by 60; any other unit keeps the number as seconds,
            // e.g. "5分钟" gives 300 and "30秒" gives 30.
            int intervalSeconds = ParseUtil.equalsMaybeIgnoreCase("分钟", SafeMatcher.groupAt(matcher, 2), false)
                    ? ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1)) * 60
                    : ParseUtil.parseIntOrZero(SafeMatcher.groupAt(matcher, 1));

            // The timestamp key is whatever cache holds for this prefix plus the keyword, so each
            // keyword keeps its own cooldown per user.
            String cacheLookupKey = "【续梦缓存工具】" + keyword;
            String lastUsedTime = PluginManager.getRuleValue(guildId, info.userId, cache.get(cacheLookupKey), "0");
            long currentTime = TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss");
            // Time values are treated as milliseconds, since the interval is multiplied by 1000; a
            // missing timestamp defaults to "0", so the first use always passes.
            if (currentTime - ParseUtil.parseLongOrZero(lastUsedTime) >= ParseUtil.parseIntOrZero(String.valueOf(intervalSeconds)) * 1000) {
                resultText = TextTools.replacePairs(inputText, SafeMatcher.groupAt(matcher, 0), "", "", "", "", "", "", "", "", "");

                // On success the tag is removed and the current time is stored as the new last-use
                // time.
                PluginManager.setRuleValue(guildId, info.userId, cache.get(cacheLookupKey), String.valueOf(TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss")));
            } else {
                // While still cooling down, the whole text is replaced; e.g. last use 1,000,000,
                // interval 300 s and now 1,200,000 give (1,000,000 + 300,000 - 1,200,000) / 1000 =
                // 100 seconds left.
                resultText = "每" + intervalSeconds + "秒只能一次哦~(还剩"
                        + String.valueOf((ParseUtil.parseLongOrZero(lastUsedTime) + ParseUtil.parseIntOrZero(String.valueOf(intervalSeconds)) * 1000
                        - TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss")) / 1000L) + "秒)";
            }
        }
        // 带提示形式：%时间间隔要求{数字}{单位}（{提示文本}）%，未到间隔时整段文本替换为提示文本
        Pattern bracketPattern = SafePattern.compile("\\%时间间隔要求([0-9]*?)([\\u4e00-\\u9fa5]*?)（([\\s\\S]*?)）\\%", 0);
        // The hint form is searched in resultText, so if the plain form already replaced the text
        // with its cooldown notice, this step finds nothing.
        Matcher bracketMatcher = bracketPattern.matcher(resultText);
        if (bracketMatcher.find()) {
            int intervalSeconds = !ParseUtil.equalsMaybeIgnoreCase("分钟", SafeMatcher.groupAt(bracketMatcher, 2), false)
                    ? ParseUtil.parseIntOrZero(SafeMatcher.groupAt(bracketMatcher, 1))
                    : ParseUtil.parseIntOrZero(SafeMatcher.groupAt(bracketMatcher, 1)) * 60;

            String lastUsedTime = PluginManager.getRuleValue(guildId, info.userId, cache.get("【续梦缓存工具】" + keyword), "0");
            String timerValue2 = String.valueOf(intervalSeconds);
            long currentTime = TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss");
            // Same cooldown test and shared timestamp key as the plain form, so both forms with
            // one keyword share one cooldown.
            if (currentTime - ParseUtil.parseLongOrZero(lastUsedTime) >= ParseUtil.parseIntOrZero(timerValue2) * 1000) {
                resultText = TextTools.replacePairs(resultText, SafeMatcher.groupAt(bracketMatcher, 0), "", "", "", "", "", "", "", "", "");

                PluginManager.setRuleValue(guildId, info.userId, cache.get("【续梦缓存工具】" + keyword), String.valueOf(TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss")));
            } else {
                String remainingSeconds = String.valueOf((ParseUtil.parseLongOrZero(lastUsedTime) + ParseUtil.parseIntOrZero(timerValue2) * 1000 - TimeUtils.parseTime("", "yyyy-MM-dd HH:mm:ss")) / 1000L);
                // While cooling down the text becomes only the hint captured inside the fullwidth
                // parentheses; the remaining seconds computed above do not appear in it.
                resultText = SafeMatcher.groupAt(bracketMatcher, 3);
            }
        }
        DebugLog.dbg_log("时间间隔处理完>> " + resultText, "");
        return resultText;

    }

    // --------------------------------- 赠予/销毁/宝物要求

    /**
     * 处理赠予标签。
     *
     * <p>格式：{@code $赠予宝物名$}</p>
     * <p>将指定宝物的频道值设为 1。</p>
     */
    public static String applyGiftTag(String guildId, MessageAuthor info, String inputText) {

        // The matcher keeps the original text, so reassigning inputText inside the loop does not
        // disturb matching.
        Matcher matcher = SafePattern.compile("\\$赠予([\\s\\S]*?)\\$", 0).matcher(inputText);
        while (matcher.find()) {
            // Gift flags live under the guild ID plus ".频道数据" and are keyed by user and treasure
            // name, the same store the treasure-check methods read.
            PluginManager.setRuleValue(guildId + ".频道数据", info.userId, SafeMatcher.groupAt(matcher, 1), "1");
            // String.replace rewrites every identical tag at once, leaving just the treasure name
            // in the text.
            inputText = inputText.replace(SafeMatcher.groupAt(matcher, 0), SafeMatcher.groupAt(matcher, 1));

        }
        return inputText;
    }

    /**
     * 处理销毁标签。
     *
     * <p>格式：{@code $销毁宝物名$}</p>
     * <p>将指定宝物的频道值设为 0。</p>
     */
    public static String applyDestroyTag(String guildId, MessageAuthor info, String inputText) {

        Matcher matcher = SafePattern.compile("\\$销毁([\\s\\S]*?)\\$", 0).matcher(inputText);
        while (matcher.find()) {
            // Sets the flag to "0", which makes extractTreasureRequirements fail and
            // extractTreasureExclusions pass for that treasure.
            PluginManager.setRuleValue(guildId + ".频道数据", info.userId, SafeMatcher.groupAt(matcher, 1), "0");
            inputText = inputText.replace(SafeMatcher.groupAt(matcher, 0), SafeMatcher.groupAt(matcher, 1));

        }
        return inputText;
    }

    /**
     * 处理宝物要求。
     *
     * <p>格式：{@code %宝物要求X%} 或 {@code %宝物要求X+Y%}。
     * 所列宝物的频道值拼接后不含 "0" 时条件为真。</p>
     */
    public static ContentValues extractTreasureRequirements(String guildId, MessageAuthor info, String inputText) {
        ContentValues result = new ContentValues();
        Pattern pattern = SafePattern.compile("%宝物要求([\\s\\S]*?)%", 0);
        String conditionResult = "";
        // Every "%宝物要求...%" tag is read, and the update step strips it from inputText, which is
        // returned under "待处理文本".
        for (Matcher m = pattern.matcher(inputText); m.find(); inputText = inputText.replace(SafeMatcher.groupAt(m, 0), "")) {
            // A "+" list checks each named treasure; e.g. "%宝物要求A+B%" with A set to 1 and B unset
            // concatenates "10", which contains "0", so the condition is false.
            if (SafeMatcher.groupAt(m, 1).indexOf("+", 0) != -1) {
                String[] array = TextTools.splitPlain(SafeMatcher.groupAt(m, 1), "+");
                for (int i = 0; i < array.length; i++) {
                    String r = PluginManager.getRuleValue(guildId + ".频道数据", info.userId, array[i], "0");
                    conditionResult = conditionResult + r;
                }
            } else {
                String r2 = PluginManager.getRuleValue(guildId + ".频道数据", info.userId, SafeMatcher.groupAt(m, 1), "0");
                conditionResult = conditionResult + r2;

            }
        }
        result.put("待处理文本", inputText);
        // With no tag, conditionResult stays empty and the condition is true; a "%宝物要求无Y%" tag
        // also matches this pattern, with "无" taken as part of the name.
        result.put("条件", Boolean.valueOf(conditionResult.indexOf("0", 0) == -1));
        return result;
    }

    /**
     * 处理宝物排除要求。
     *
     * <p>格式：{@code %宝物要求无Y%}。所列宝物的频道值拼接后不含 "1" 时条件为真。</p>
     */
    public static ContentValues extractTreasureExclusions(String guildId, MessageAuthor info, String inputText) {
        ContentValues result = new ContentValues();
        Pattern pattern = SafePattern.compile("%宝物要求无([\\s\\S]*?)%", 0);
        String conditionResult = "";
        // Each "%宝物要求无Y%" tag appends Y's flag (default "0") and is removed from the text.
        for (Matcher m = pattern.matcher(inputText); m.find(); inputText = inputText.replace(SafeMatcher.groupAt(m, 0), "")) {
            String r3 = PluginManager.getRuleValue(guildId + ".频道数据", info.userId, SafeMatcher.groupAt(m, 1), "0");
            conditionResult = conditionResult + r3;
        }
        result.put("待处理文本", inputText);
        // True only when no listed treasure is flagged "1"; with no tag the string is empty and
        // the result is true.
        result.put("条件", Boolean.valueOf(conditionResult.indexOf("1", 0) == -1));
        return result;
    }

}
