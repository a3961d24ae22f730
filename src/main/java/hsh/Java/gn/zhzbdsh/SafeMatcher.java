/*
 * Regex group access that turns every failure into an empty string, so callers can use the result
 * without null or state checks.
 */
package hsh.Java.gn.zhzbdsh;

import java.util.regex.Matcher;

public class SafeMatcher {

    /**
     * Never throws: no match yet, a group past groupCount() or a group that took no part gives "".
     */
    public static String groupAt(Matcher aMatcher, int aIndex) {
        try {
            // group returns null for a group that took no part in the match, for example group 1
            // of (a)|b matched against b.
            String objText = aMatcher.group(aIndex);

            return objText == null ? "" : objText;
        }
        catch (Exception objEx) {
            return "";
        }
    }

    public static String group(Matcher aMatcher) {
        return groupAt(aMatcher, 0);
    }
}
