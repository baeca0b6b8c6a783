/*
 * Computes MD5 digests and renders them as lowercase hexadecimal. It returns an empty string if
 * the digest cannot be computed.
 */
package com.zalrevio.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    /**
     * 32 位小写十六进制的 MD5，null 按空串计算
     */
    public static String getMD5String(String str) {
        return getMD5String(str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5String(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masks each nibble with 0xf to drop the sign extension of negative bytes. Example:
            // the byte 0xA3 becomes "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
