/*
 * Compiles a regex with flags and substitutes a never-matching pattern when compiling fails.
 */
package hsh.Java.gn.zhzbdsh;

import java.util.regex.Pattern;

public class SafePattern {

    /**
     * Never null: a regex that does not compile (or bad flags) gives a pattern that matches nothing.
     */
    public static Pattern compile(String aRegex, int aFlags) {
        try {
            return Pattern.compile(aRegex, aFlags);
        }
        catch (Exception objEx) {
            // (?!) is an empty negative lookahead, which fails at every position.
            return Pattern.compile("(?!)");
        }
    }
}
