/*
 * Hashes a byte array with a named algorithm and returns the digest as hex text; md5 just fixes
 * the algorithm name for digest.
 */
package app.util;

import app.codec.HexUtils;

import hsh.Java.shjcz.zl.DigestUtil;

import java.security.MessageDigest;

public class HashUtils {
    public static String md5(byte[] bytes, boolean is_upper) {
		return digest(bytes, "MD5", is_upper);
	}
    public static String digest(byte[] bytes,
		String algorithm, boolean is_upper) {
        // Empty input returns "" just as a failed algorithm lookup does, so callers cannot tell
        // the two apart.
        if (bytes == null || bytes.length == 0) {
			return "";
		}

        MessageDigest digest = DigestUtil.getInstance(algorithm);
		if (digest == null) {
			return "";
		}
        byte[] hash = digest.digest(bytes);
		if (hash == null) {
			return "";
		}
        return HexUtils.toHex(hash, is_upper);
    }
}
