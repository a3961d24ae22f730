/*
 * Rewrites inline ± markers in a message into platform syntax: ±at=id± becomes <@!id>, or
 * @everyone when the id is "0"; ±emoji=x± becomes <emoji:x>; and ±channelID=digits± becomes
 * <#digits>.
 */
package teltalix.com;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.ParseUtil;

import java.util.regex.Matcher;

public class MessageFormatter {

    public static String formatMentions(String data, String message, String type) {
        Matcher matcher = SafePattern.compile("±at=([\\s\\S]*?)±", 0).matcher(message);
        // The matcher keeps scanning the original text while each replace removes every copy of
        // the marker from the new string, so a repeated marker is rewritten on its first find and
        // later finds change nothing.
        while (matcher.find()) {
            if (ParseUtil.equalsMaybeIgnoreCase("0", SafeMatcher.groupAt(matcher, 1), false)) {
                message = message.replace(SafeMatcher.groupAt(matcher, 0), "@everyone");
            } else {
                message = message.replace(SafeMatcher.groupAt(matcher, 0), "<@!" + SafeMatcher.groupAt(matcher, 1) + ">");
            }
        }
        return message;
    }

    public static String formatEmoji(String data, String message, String type) {
        Matcher matcher = SafePattern.compile("±emoji=([\\s\\S]*?)±", 0).matcher(message);
        while (matcher.find()) {
            message = message.replace(SafeMatcher.groupAt(matcher, 0), "<emoji:" + SafeMatcher.groupAt(matcher, 1) + ">");
        }
        return message;
    }

    public static String formatChannels(String data, String message, String type) {
        // Only all-digit ids match, so a marker such as ±channelID=abc± is left in the message
        // unchanged.
        Matcher matcher = SafePattern.compile("±channelID=([0-9]+)±", 0).matcher(message);
        while (matcher.find()) {
            message = message.replace(SafeMatcher.groupAt(matcher, 0), "<#" + SafeMatcher.groupAt(matcher, 1) + ">");
        }
        return message;
    }

}
