package com.green.carrycirida.chat;

import java.security.MessageDigest;

public class Sha1Util {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text, as the chat server's signature header wants it.
     */
    public static String getSha1String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so the result is always 40 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, null text included, gives an empty string instead of an exception.
            return "";
        }
    }
}
