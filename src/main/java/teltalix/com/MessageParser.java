/*
 * Rewrites a plugin message by running it through the mention formatter, then the emoji formatter,
 * then the channel formatter, each call taking the previous one's output and empty strings for its
 * other two arguments.
 */
package teltalix.com;

/**
 * A plugin's message before it is sent: the ±at=ID± (0 = everyone), ±emoji=ID± and ±channelID=ID± marks become the
 * platform's mention, emoji and channel tokens.
 */
public class MessageParser {

    public static String parse(String message) {
        return MessageFormatter.formatChannels("", MessageFormatter.formatEmoji("", MessageFormatter.formatMentions("", message, ""), ""), "");
    }
}
