package com.valmebex.hotshots.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a text, in the form the server keeps answers.
 */
public class SimpleSHA1 {

    /**
     * @return the lowercase hex SHA-1 of the text's UTF-8 bytes
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // SHA-1 gives 20 bytes, so the hex result is always 40 characters.
        byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking gives the byte's unsigned value 0-255, and %02x pads it to two digits, e.g.
            // 0x0a prints "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
