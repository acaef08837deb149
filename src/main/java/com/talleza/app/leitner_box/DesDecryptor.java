/*
 * Decrypts Base64 text with DES, using the UTF-8 bytes of the key string as key material, and
 * returns the plain text.
 */
package com.talleza.app.leitner_box;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor {
    private String charsetName;
    private String transformation;
    private int base64Flags;

    public DesDecryptor() {
        charsetName = "UTF8";
        transformation = "DES";
        base64Flags = Base64.DEFAULT;
    }

    /**
     * Returns an empty string for a null key or input and for any failure, such as bad Base64, a
     * key under eight bytes or bad padding. Callers therefore cannot tell an error apart from
     * empty plain text. The decrypted bytes are decoded with the platform default charset, not
     * charsetName.
     */
    public String decryptDes(String key, String des) {
        if (key == null || des == null) return "";

        try {
            byte[] encrypted = Base64.decode(des, base64Flags);
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(transformation);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] plainText = cipher.doFinal(encrypted);

            return new String(plainText);
        } catch(Exception e) {
            return "";
        }
    }
}
