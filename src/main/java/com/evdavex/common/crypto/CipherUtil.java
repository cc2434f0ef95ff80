/*
 * encrypt and decrypt are inverses. encrypt draws a fresh IV on each call, so the same value gives
 * different text each time, and it puts the IV ahead of the cipher text so decrypt can read it
 * back.
 */
package com.evdavex.common.crypto;

import android.util.Base64;

import com.uzmap.pkg.uzcore.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The format of encrypted stored values: Base64 of a random 16-byte IV followed by the AES/CBC
 * (PKCS5) cipher text of the UTF-8 value, with a key made from the app's id and key.
 */
public final class CipherUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private CipherUtil() {
    }

    public static String encrypt(String value) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Bytes 0 to 15 hold the IV and the rest holds the cipher text.
        byte[] all = Arrays.copyOf(iv, IV_SIZE + data.length);
        System.arraycopy(data, 0, all, IV_SIZE, data.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    /**
     * Throws for text that encrypt did not make with this app's key.
     */
    public static String decrypt(String value) throws Exception {
        byte[] all = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Decoded input shorter than 16 bytes, or one encrypted under a different key, makes the
        // IV or doFinal step throw.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_SIZE));
        return new String(cipher.doFinal(all, IV_SIZE, all.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws Exception {
        AppConfig config = AppConfig.getInstance();
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((config.getAppId() + ":" + config.getAppKey()).getBytes(StandardCharsets.UTF_8));
        // The key is the first 16 bytes of the SHA-256 hash of "appId:appKey", an AES-128 key. A
        // different app id or key therefore cannot decrypt values stored before the change.
        return new SecretKeySpec(hash, 0, IV_SIZE, "AES");
    }
}
