package com.ixmetec.dvpn.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES keyed by AppData.CryptoSecretKey; the cipher bytes travel as lower-case hex. Used for the
 * credentials kept in settings, the STATICS parameter and the values the panel sends encrypted.
 */
public class Crypto {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key is the UTF-8 bytes of AppData.CryptoSecretKey. AES accepts only 16, 24 or 32
        // bytes; any other length makes init throw.
        cipher.init(mode, new SecretKeySpec(AppData.CryptoSecretKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String EncryptThis(String plainText) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lower-case hex digits. For example, "abc" pads to one
                // 16-byte block, which gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Only a key or cipher setup failure lands here. It is rethrown unchecked, so
            // encryption never returns an empty string.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Never null: input that is missing, not hex or not made by EncryptThis gives "".
     */
    public static String DecryptThis(String hexText) {
        try {
            // Halving drops a trailing odd digit: 33 characters give 16 bytes. Null input throws
            // here and ends as "".
            byte[] bytes = new byte[hexText.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Null, bad hex, wrong length and a wrong key all give the same "", so callers cannot
            // tell them apart.
            return "";
        }
    }
}
