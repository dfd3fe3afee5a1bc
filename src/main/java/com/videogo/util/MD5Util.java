package com.videogo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of text as lower-case hex. */
public final class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return the 32-character lower-case hex MD5 of the UTF-8 bytes of str, or null for null
     *         (so md5(md5(null)) is null too)
     */
    public static String getMD5String(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first. The mask drops the sign
                // bits that >> keeps for a negative byte, so byte 0xAB gives "a" then "b".
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
