package com.zalrevio.common.aes;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over request bodies and stored secrets (passwords, gesture cipher), and over the values the
 * server sends encrypted (phones, OSS keys).
 * <p>
 * Scheme: AES/ECB/PKCS5Padding; the key is the UTF-8 bytes of the setting (16, 24 or 32 bytes:
 * AES-128/192/256); the cipher text is standard Base64 without line breaks. The key comes from the
 * Java system property {@code wzs.aes.key}, else the environment variable {@code WZS_AES_KEY}.
 * <p>
 * Without a usable key both directions hand the text back unchanged (callers log responses through
 * encrypt and send its result as a request body, so it never throws and never gives null for
 * non-null text). With a key, decrypt gives null for text that is not such cipher text.
 */
public class MysoftAesCrypt {
    private static final String TAG = "MysoftAesCrypt";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec getKey() {
        String key = System.getProperty("wzs.aes.key");
        if (TextUtils.isEmpty(key)) {
            key = System.getenv("WZS_AES_KEY");
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            Log.e(TAG, "wzs.aes.key must be 16, 24 or 32 bytes long, it is " + bytes.length);
            return null;
        }
        return new SecretKeySpec(bytes, "AES");
    }

    public static String encrypt(String content) {
        if (content == null) {
            return null;
        }
        SecretKeySpec key = getKey();
        if (key == null) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt: " + e);
            return content;
        }
    }

    public static String decrypt(String content) {
        if (content == null) {
            return null;
        }
        SecretKeySpec key = getKey();
        if (key == null) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt: " + e);
            return null;
        }
    }
}
