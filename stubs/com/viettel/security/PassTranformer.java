/* Stand-in for Viettel's PassTranformer (not served here): encrypts stored PINs/passwords and values sent to the
 * gateway with AES under a fixed app key, as Base64 text. decrypt gives "" for null or "", and gives back
 * unchanged any text that is not this encoding (a value that was never encrypted). */
package com.viettel.security;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PassTranformer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("mStation.app.key".getBytes(UTF8), "AES");
    private static final String TAG = "PT1:"; // put before the text, so decrypt knows its own encoding

    private PassTranformer() {
    }

    public static String encrypt(String plain) {
        String text = TAG + (plain == null ? "" : plain);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            String text = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), UTF8);
            return text.startsWith(TAG) ? text.substring(TAG.length()) : encrypted;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return encrypted;
        }
    }
}
