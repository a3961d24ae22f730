/*
 * Recognises the control lines of a line-based script and turns each into a flag, a jump target or
 * a branch value. Block markers are whole-line keyword matches, jumps come from a $jump N$ tag,
 * and 如果 and 循环 conditions are run as JavaScript through JsEvaluator. evalIf, evalLoop and
 * matchCase share one code scheme: 1 when the body applies, 2 when it does not, and 3 when the
 * line is not of that kind.
 */
package teltalix.com;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.StreamUtil;
import hsh.Java.jb.ParseUtil;
import app.ui2.DebugLog;
import app.ui.JsEvaluator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ScriptCondition {
    /**
     * Each of these four checks compares the whole line with its keyword, so extra text around the
     * keyword makes the result false.
     */
    public static boolean isReturn(String tag, String conLine, String conN1) {
        if (ParseUtil.equalsMaybeIgnoreCase("返回", conLine, false)) {
            return true;
        }
        return false;
    }

    public static boolean isIfEnd(String tag, String conLine, String conN1) {
        if (ParseUtil.equalsMaybeIgnoreCase("如果尾", conLine, false)) {
            return true;
        }
        return false;
    }

    public static boolean isBranchEnd(String tag, String conLine, String conN1) {
        if (ParseUtil.equalsMaybeIgnoreCase("分支尾", conLine, false)) {
            return true;
        }
        return false;
    }

    public static boolean isEnd(String tag, String conLine, String conN1) {
        if (ParseUtil.equalsMaybeIgnoreCase("结束", conLine, false)) {
            return true;
        }
        return false;
    }

    public static int parseJump(String tag, String conLine, String conN1, int lineCount) {
        // 需要找出跳转语句
        Matcher m;
        DebugLog.dbg_log("条件判断_jump" + conLine, "");
        // 执行循环
        Pattern jpv = SafePattern.compile("\\$jump ([0-9]+)\\$", 0);
        m = jpv.matcher(conLine);
        while (m.find()) {
            // 获取跳转序号
            int target = ParseUtil.parseIntOrZero(SafeMatcher.groupAt(m, 1));
            // 判定是跳转目的
            if (target <= 0) {
                return 1;
            }
            if (lineCount > target) {
                // 跳转到该序号
                return target;
            }
        }
        return -1;
    }

    public static int evalIf(String tag, String conLine, String conN1) {
        Matcher m;
        // 如果：
        Pattern pattern;
        // find is unanchored, so the 如果: prefix with an ASCII colon may sit anywhere in the line,
        // and the expression runs to the end of the line.
        pattern = SafePattern.compile("如果:([\\s\\S].*)", 0);
        m = pattern.matcher(conLine);
        if (m.find()) {
            // JSONObject.quote turns the expression into a quoted string literal for eval, so
            // quotes inside it cannot end the call early; only the exact result "true" counts as
            // met.
            String result = StreamUtil.readString(new JsEvaluator().evaluate("eval(" + JSONObject.quote(SafeMatcher.groupAt(m, 1)) + ")"));
            if (result.equals("true")) {
                // 符合进入内部流程
                return 1;
            }
            return 2;
        }
        return 3;
    }

    public static String parseBranchName(String tag, String conLine, String conN1) {
        Matcher m;
        Pattern pattern;
        pattern = SafePattern.compile("分支:([\\s\\S].*)", 0);

        m = pattern.matcher(conLine);
        // 分支:
        if (m.find()) {
            String branchName = SafeMatcher.groupAt(m, 1);
            return branchName;
        }
        // null marks a line that names no branch.
        return null;
    }

    public static int evalLoop(String tag, String conLine, String conN1) {
        Matcher m;
        // 循环：
        Pattern pattern;
        pattern = SafePattern.compile("循环:([\\s\\S].*)", 0);

        m = pattern.matcher(conLine);
        if (m.find()) {
            // Same scheme as evalIf: 1 when the condition evaluates to "true", 2 otherwise, 3 when
            // the line has no 循环: prefix.
            String result = StreamUtil.readString(new JsEvaluator().evaluate("eval(" + JSONObject.quote(SafeMatcher.groupAt(m, 1)) + ")"));
            if (result.equals("true")) {
                // 符合进入内部流程
                return 1;
            }
            return 2;
        }
        return 3;
    }

    public static int matchCase(String tag, String conLine, String conN1, String branchValue, boolean caseMatched) {
        Pattern pattern;
        Matcher m;
        // 情况：
        pattern = SafePattern.compile("情况:([\\s\\S].*)", 0);
        m = pattern.matcher(conLine);
        // Once caseMatched is set, every later case and default returns 2; otherwise a case equal
        // to branchValue, e.g. 情况:a for "a", returns 1.
        if (m.find() && (branchValue != null)) {
            DebugLog.dbg_log("情况对比》》》》" + branchValue + " | " + SafeMatcher.groupAt(m, 1), "");
            // 是default
            if (caseMatched) {
                return 2;
            } else if (ParseUtil.equalsMaybeIgnoreCase(branchValue, SafeMatcher.groupAt(m, 1), false)) {
                return 1;
            }
            return 2;
        } else if (conLine.equals("default:")) {
            if (caseMatched) {
                return 2;
            }
            return 1;
        }
        return 3;
    }
}
