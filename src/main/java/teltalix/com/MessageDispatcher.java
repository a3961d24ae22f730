/*
 * Routes an outgoing bot message to one GlobalState.sender method by checking inline markers in a
 * fixed order: a newMsgID: marker, a local-file image, any other image, a json: payload, and
 * otherwise plain text. The first image or json match wins, so a message holding both a file image
 * and a URL image takes the local-file path.
 */
package teltalix.com;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import app.ui2.DebugLog;

import java.util.regex.Matcher;

public class MessageDispatcher {

    // Returns 2 for a local image, 1 for an image URL, 3 for a json message and 0 for plain text.
    public static int dispatch(String message, String channelId, String messageId, boolean isPrivate) {
        DebugLog.dbg_log("准备发送消息处理》》++++++" + message, "");
        Matcher newMsgIdMatcher = SafePattern.compile("newMsgID:([\\s\\S]*)", 0).matcher(message);
        // When newMsgID: appears anywhere, the caller's messageId is swapped for
        // GlobalState.newMsgId, and every copy of the marker is removed before the other checks
        // run.
        if (newMsgIdMatcher.find()) {
            messageId = GlobalState.newMsgId;
            message = message.replace("newMsgID:", "");
        }

        GlobalState.sender.logInfo("发送消息处理>>" + message,2);

        Matcher imgMatcher = SafePattern.compile("±img=file:///([\\s\\S]*?)±", 0).matcher(message);
        if (imgMatcher.find()) {
            String imgPath = "/" + SafeMatcher.groupAt(imgMatcher, 1);
            DebugLog.dbg_log(imgPath, "");
            String cleanedMessage = message.replace(SafeMatcher.groupAt(imgMatcher, 0), "");
            GlobalState.sender.replyMessageWithImage(cleanedMessage, imgPath, channelId, messageId, isPrivate);
            return 2;
        }

        Matcher imgHttpMatcher = SafePattern.compile("±img=([\\s\\S]*?)±", 0).matcher(message);
        if (imgHttpMatcher.find()) {
            String imgUrl = SafeMatcher.groupAt(imgHttpMatcher, 1);
            String cleanedMessage = message.replace(SafeMatcher.groupAt(imgHttpMatcher, 0), "");
            GlobalState.sender.sendImageMessage(cleanedMessage, imgUrl, channelId, messageId, isPrivate);
            return 1;
        }

        // json: may appear anywhere; everything after it is sent as the template, while the text
        // before it and messageId are not passed on.
        Matcher templateMatcher = SafePattern.compile("json:([\\s\\S]*)", 0).matcher(message);
        if (templateMatcher.find()) {
            GlobalState.sender.sendTemplateMessage(SafeMatcher.groupAt(templateMatcher, 1), channelId, isPrivate);
            return 3;
        } else {
            GlobalState.sender.sendReplyText(message, channelId, messageId, isPrivate);
            return 0;
        }
    }
}
