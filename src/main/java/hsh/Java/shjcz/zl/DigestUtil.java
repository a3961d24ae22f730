/*
 * Looks up a MessageDigest by algorithm name and turns the lookup exception into a null result,
 * which callers must check before use.
 */
package hsh.Java.shjcz.zl;

import java.security.MessageDigest;

public class DigestUtil {

    /**
     * Null for an unknown algorithm.
     */
    public static MessageDigest getInstance(String aAlgorithm) {
        try {
            return MessageDigest.getInstance(aAlgorithm);
        }
        catch (Exception objEx) {
            return null;
        }
    }
}
