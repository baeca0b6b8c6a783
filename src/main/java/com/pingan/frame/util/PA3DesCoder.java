/*
 * Decrypts Triple-DES ciphertext in ECB mode with PKCS5 padding, using a key made from a string's
 * UTF-8 bytes, and returns the plaintext decoded as UTF-8.
 */
package com.pingan.frame.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public abstract class PA3DesCoder {
    static final String TAG = "PA3DesCoder";
    static final String KEY_FOR_PWD = "YOUR_3DES_KEY_PLACEHOLDER";

    public static String decryptThreeDESECB(byte[] src, String key) throws Exception {
        // DESedeKeySpec uses the first 24 key bytes and throws if the key encodes to fewer than 24
        // bytes.
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
        // 实例化工厂
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        //得到密钥对象 
        SecretKey securekey = factory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        // doFinal removes the padding. It throws if the input length is not a multiple of 8 or the
        // padding does not check out, which is typical with a wrong key.
        byte[] res = cipher.doFinal(src);
        return new String(res, "UTF-8");

    }
}
