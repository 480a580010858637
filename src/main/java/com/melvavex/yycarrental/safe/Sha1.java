/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex, or null for
 * null or empty input.
 */
package com.melvavex.yycarrental.safe;

import java.security.MessageDigest;

/**
 *
 * sha1加密算法
 */

public class Sha1 {

    private final static char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    public static String crypt(String str) throws Exception {
        if (str == null || str.length() == 0) {
            return null;
        }

        MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
        sha1Digest.update(str.getBytes("UTF-8"));
        byte[] bytes = sha1Digest.digest();

        int j = bytes.length;
        char[] chars = new char[j * 2];
        //加密后的16进制表达式
        int index = 0;
        for (byte b : bytes) {
            // Each byte gives two characters, high nibble first, and & 0xf drops sign extension.
            // Byte 0xA3 (-93) becomes 'a' then '3', so the 20-byte digest yields 40 characters.
            chars[index++] = hexDigits[b >>> 4 & 0xf];
            chars[index++] = hexDigits[b & 0xf];
        }

        return new String(chars);
    }
}
