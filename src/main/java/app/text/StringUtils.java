/*
 * String helpers for scripts that accept null: splitting, cutting around separators, extracting
 * between markers, editing lines, replacing placeholders, random text and AES-GCM encryption. Most
 * cutting methods are thin names over the private find, before and after trio. find gives -1 for
 * null input, and a negative start means the last occurrence; before and after turn -1 into "", so
 * those methods never return null. The replace* names share one loop that differs only in
 * replacing every occurrence or just the first. Random text uses ThreadLocalRandom, while the
 * encryption IV comes from SecureRandom.
 */
package app.text;

import hsh.Java.jb.MathUtils;
import hsh.Java.jb.ParseUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The int arguments are search starts and the trailing booleans ignore-case flags (always false);
// callers pass fixed starts, so only leftOf, rightOf and replaceOccurrence use them.
public class StringUtils
{
    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The split is literal because the separator is quoted, and the -1 limit keeps trailing empty
     * parts, so "a,b," gives a, b and "". Null or empty text gives an empty array, not one empty
     * part.
     */
    public static String[] split(String text, String separator)
    {
        if (ParseUtil.isNullOrEmpty(text))
            return new String[0];
        return text.split(Pattern.quote(separator), -1);
    }

    public static String trim(String text)
    {
        return text == null ? "" : text.trim();
    }

    public static int length(String text)
    {
        return text == null ? 0 : text.length();
    }

    public static int lengthOf(String text)
    {
        return length(text);
    }

    private static int find(String text, String separator, int start)
    {
        // A negative start finds the last separator.
        if (text == null || separator == null)
            return -1;
        return start < 0 ? text.lastIndexOf(separator) : text.indexOf(separator, start);
    }

    private static String before(String text, String separator, int start)
    {
        int i = find(text, separator, start);
        // No match, a null text or a null separator all give "" here, never null.
        return i == -1 ? "" : text.substring(0, i);
    }

    private static String after(String text, String separator, int start)
    {
        int i = find(text, separator, start);
        // The separator itself is skipped: after("a=b=c", "=", 0) is "b=c", and with start -1 it
        // is "c".
        return i == -1 ? "" : text.substring(i + separator.length());
    }

    public static String substringBefore(String text, String separator, int start, boolean ignoreCase)
    {
        return before(text, separator, 0);
    }

    public static String substringBeforeFirst(String text, String separator, int start, boolean ignoreCase)
    {
        return before(text, separator, 0);
    }

    public static String substringAfter(String text, String separator, int start, boolean ignoreCase)
    {
        return after(text, separator, 0);
    }

    public static String substringAfterLast(String text, String separator, int start, boolean ignoreCase)
    {
        return after(text, separator, -1);
    }

    public static String cutAt(String text, String separator, int start, boolean ignoreCase)
    {
        // Unlike partAt this cuts at the last separator: for "a/b/c" and "/" it gives "a/b".
        return before(text, separator, -1);
    }

    public static String partAt(String text, String separator, int start, boolean ignoreCase)
    {
        return before(text, separator, 0);
    }

    public static String partFrom(String text, String separator, int start, boolean ignoreCase)
    {
        return after(text, separator, 0);
    }

    public static String leftOf(String text, String marker, int start, boolean ignoreCase)
    {
        return before(text, marker, start);
    }

    public static String rightOf(String text, String marker, int start, boolean ignoreCase)
    {
        return after(text, marker, start);
    }

    public static ArrayList<String> splitBetween(String text, String left, String right, int start, String a, String b, boolean c, boolean d, int e, boolean f)
    {
        ArrayList<String> ret = new ArrayList<String>();
        // The first left is sought from 0, so start and the trailing arguments don't change the
        // result; a null text gives an empty list.
        int i = find(text, left, 0);
        while (i != -1)
        {
            // The right marker is sought after the left one, and the next left after that right,
            // so pieces never overlap: "[a][b][c" with "[" and "]" gives a and b, and the unclosed
            // c is dropped.
            int j = text.indexOf(right, i + left.length());
            if (j == -1)
                break;
            ret.add(text.substring(i + left.length(), j));
            i = text.indexOf(left, j + right.length());
        }
        return ret;
    }

    public static String[] extractAllBetween(String text, String left, String right, int start, String a, String b, boolean c, boolean d, int e, boolean f)
    {
        return ListUtils.toArray(splitBetween(text, left, right, start, a, b, c, d, e, f));
    }

    public static String substringBetween(String text, String left, String right, int start)
    {
        ArrayList<String> all = splitBetween(text, left, right, start, "", "", false, false, 0, false);
        // Only the first closed piece is kept; "" when there is none.
        return all.size() == 0 ? "" : all.get(0);
    }

    public static String extractBetween(String text, String left, String right, int start)
    {
        return substringBetween(text, left, right, start);
    }

    public static String bracketize(String text, String open, String close)
    {
        int i = text.indexOf(open);
        // The open marker goes in front, and close right before the first open:
        // bracketize("ab(cd", "(", ")") gives "(ab)(cd". Text without open comes back as is.
        return i == -1 ? text : open + text.substring(0, i) + close + text.substring(i);
    }

    public static String dropLeading(String text, int lines)
    {
        // Drops whole lines: a stored rule is its key line, "\n", then the body.
        for (int i = 0; i < lines && text != null; i++)
            text = text.indexOf("\n") == -1 ? "" : text.substring(text.indexOf("\n") + 1);
        // Asking for more lines than exist gives ""; a null text stays null.
        return text;
    }

    public static String trimPrefix(String text, int count, boolean ignoreCase)
    {
        // A count at or past the length gives "" instead of throwing.
        return text.length() <= count ? "" : text.substring(count);
    }

    public static String stripMarker(String text, int count, boolean ignoreCase)
    {
        return trimPrefix(text, count, ignoreCase);
    }

    public static String stripLeading(String text, String marker, int start, boolean ignoreCase)
    {
        // Only a marker at the very start is removed, and only once; start and ignoreCase are not
        // read.
        return text.startsWith(marker) ? text.substring(marker.length()) : text;
    }

    public static String remove(String text, int count, boolean ignoreCase)
    {
        // Drops the last count characters; a count beyond the length gives "".
        return text.substring(0, Math.max(0, text.length() - count));
    }

    public static String replaceOccurrence(String text, String find, int start, boolean ignoreCase)
    {
        // start -1 removes every occurrence, otherwise the first one from start.
        if (start < 0)
            return text.replace(find, "");
        int i = text.indexOf(find, start);
        // Without a match from start, the text comes back unchanged.
        return i == -1 ? text : text.substring(0, i) + text.substring(i + find.length());
    }

    static String replace(boolean all, String text, String... pairs)
    {
        // Pairs are (find, replacement), applied in order to the running result, so a later pair
        // can match what an earlier one inserted. An odd last element is ignored, and a null text
        // returns null.
        for (int i = 0; text != null && i + 1 < pairs.length; i += 2)
        {
            String find = pairs[i];
            String with = String.valueOf(pairs[i + 1]);
            // An empty or null find skips its pair, since indexOf("") would match at 0.
            int at = ParseUtil.isNullOrEmpty(find) ? -1 : text.indexOf(find);
            if (at != -1)
                text = all ? text.replace(find, with) : text.substring(0, at) + with + text.substring(at + find.length());
        }
        return text;
    }

    // Request templates: every occurrence ("\\n" in a reply can occur many times).
    public static String replacePlaceholders(String text, String... pairs)
    {
        return replace(true, text, pairs);
    }

    // Callers replace each regex match in turn: the first occurrence, so repeated random tokens
    // get their own values.
    public static String replaceToken(String text, String... pairs)
    {
        return replace(false, text, pairs);
    }

    public static String replaceWith(String text, String... pairs)
    {
        return replace(false, text, pairs);
    }

    public static String replaceVariable(String text, String... pairs)
    {
        return replace(false, text, pairs);
    }

    public static boolean isNumeric(String text)
    {
        // Only ASCII digits, at least one: "" and "-1" are not numeric.
        return text != null && text.matches("[0-9]+");
    }

    public static String normalize(String text)
    {
        // \r\n is turned into \n before lone \r, so each Windows line break becomes one \n, not
        // two.
        return text == null ? "" : text.replace("\r\n", "\n").replace("\r", "\n");
    }

    public static int findLine(String text, String prefix, int from)
    {
        // 1-based number of the first line starting with prefix, 0 if none.
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++)
            if (lines[i].startsWith(prefix))
                return i + 1;
        return 0;
    }

    public static String lineAt(String text, int line)
    {
        String[] lines = split(text, "\n");
        // Line numbers are 1-based like findLine's: lineAt("a\nb", 2) is "b", and out of range
        // gives "".
        return line < 1 || line > lines.length ? "" : lines[line - 1];
    }

    public static String replaceLine(String text, int line, String newLine)
    {
        String[] lines = split(text, "\n");
        if (line < 1 || line > lines.length)
            return text;
        lines[line - 1] = newLine;
        // Because split keeps trailing empty parts, a final newline survives the rejoin.
        return String.join("\n", lines);
    }

    public static String randomInt(int a, int b)
    {
        return String.valueOf(MathUtils.randomInt(a, b));
    }

    public static String randomNumber(int a, int b)
    {
        return randomInt(a, b);
    }

    private static String randomFrom(String chars, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        return sb.toString();
    }

    public static String randomLetters(int count, int mode)
    {
        // mode 0 lower case, 1 upper case, 2 both
        return randomFrom(mode == 0 ? LOWER : mode == 1 ? UPPER : LOWER + UPPER, count);
    }

    public static String randomAlphanumeric(int count)
    {
        return randomFrom(LOWER + UPPER + "0123456789", count);
    }

    public static String randomChinese(int count, boolean randomCount)
    {
        if (randomCount)
            count = ThreadLocalRandom.current().nextInt(1, count + 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append((char) ThreadLocalRandom.current().nextInt(0x4E00, 0x9FA6));
        return sb.toString();
    }

    public static String randomIp(boolean ipv6)
    {
        String[] parts = new String[ipv6 ? 8 : 4];
        for (int i = 0; i < parts.length; i++)
            parts[i] = ipv6 ? Integer.toHexString(ThreadLocalRandom.current().nextInt(0x10000)) : String.valueOf(ThreadLocalRandom.current().nextInt(256));
        return String.join(ipv6 ? ":" : ".", parts);
    }

    public static String sanitize(String text)
    {
        return text;
    }

    private static Cipher cipher(int mode, String key, String charset, byte[] iv) throws Exception
    {
        // The key text is hashed with SHA-256 in the given charset, and its first 16 bytes form an
        // AES-128 key. Any key length therefore works, but encrypt and decrypt must use the same
        // charset.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(charset));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits; doFinal appends the tag to the ciphertext.
        c.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    // AES-GCM with a random 12-byte IV in front, Base64 on one line.
    public static String encrypt(String text, String key, String charset)
    {
        try
        {
            byte[] iv = new byte[12];
            // A fresh IV on each call, so the same text and key give a different result every
            // time.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, charset, iv).doFinal(text.getBytes(charset));
            // The layout is 12 IV bytes and then ciphertext with tag, which decrypt reads back in
            // that order.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + data.length).put(iv).put(data).array());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    // "" for anything that is not this key's ciphertext (the GCM tag fails).
    public static String decrypt(String text, String key, String charset)
    {
        try
        {
            byte[] all = Base64.getDecoder().decode(text.trim());
            // The first 12 bytes are taken as the IV and the rest as ciphertext; input shorter
            // than 12 bytes throws and so gives "".
            return new String(cipher(Cipher.DECRYPT_MODE, key, charset, Arrays.copyOf(all, 12)).doFinal(all, 12, all.length - 12), charset);
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
