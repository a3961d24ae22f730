/*
 * Thin script-facing names over StringUtils, plus a regex search that collects every match;
 * split's ignoreCase flag is not read.
 */
package app.text;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextTools
{
    // Every occurrence; a null replacement (a missing JSON field) becomes "null".
    public static String replacePairs(String text, String... pairs)
    {
        return StringUtils.replace(true, text, pairs);
    }

    public static ArrayList<String> findAllGroups(String text, String regex)
    {
        ArrayList<String> ret = new ArrayList<String>();
        if (text == null)
            return ret;
        // The pattern is compiled anew on each call, and a bad regex throws PatternSyntaxException
        // to the caller.
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find())
            ret.add(m.group());
        return ret;
    }

    public static String substringBetween(String text, String left, String right, int start)
    {
        return StringUtils.substringBetween(text, left, right, start);
    }

    public static String substringAfter(String text, String separator, int start, boolean ignoreCase)
    {
        return StringUtils.substringAfter(text, separator, start, ignoreCase);
    }

    public static String[] split(String text, String separator, boolean ignoreCase)
    {
        return StringUtils.split(text, separator);
    }

    public static String[] splitPlain(String text, String separator)
    {
        return StringUtils.split(text, separator);
    }
}
