package com.talleza.app.leitner_box.core;

import android.util.Base64;

import com.talleza.app.leitner_box.DesDecryptor;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The text of .litf collections and word tables: DES with a key of the collection, in Base64, as
 * DesDecryptor reads it.
 */
public class Strings {
    public static String decode(String text, String key) {
        return new DesDecryptor().decryptDes(key, text);
    }

    public static String decrypt(String text, String key) {
        return decode(text, key);
    }

    /** A sample card's text with its collection key: the plain text. */
    public static String combine(String text, String key) {
        return decode(text, key);
    }

    public static String encode(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            // DESKeySpec takes only the first 8 bytes of the key's UTF-8 form and throws when
            // there are fewer.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a
            // newline.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, such as a short key or a null text, gives an empty string instead of an
            // exception.
            return "";
        }
    }
}
