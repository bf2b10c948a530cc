/*
 * Turns Bolt message bodies into and out of their wire form, and signs strings with HMAC-SHA256.
 * decrypt needs the same type and npsn that encrypt used, and it expects the exact layout encrypt
 * produces.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message crypto of the Bolt server.
 * NONE passes the data through; COMMON is AES-GCM keyed by the npsn (0 before login):
 * the output is a random 12-byte IV followed by the cipher text and its tag, so a wrong key fails to decrypt.
 */
public class NXCrypto {

    /**
     * The salt goes in front of the npsn written in decimal, so npsn 0 is hashed as the text
     * "NXToyCommon0".
     */
    private static final String COMMON_KEY_SALT = "NXToyCommon";
    private static final int IV_LENGTH = 12;
    /**
     * The tag adds 16 bytes, so a 100-byte body encrypts to 12 + 100 + 16 = 128 bytes.
     */
    private static final int TAG_BITS = 128;

    public NXCrypto() {
    }

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type != NXToyCryptoType.COMMON) {
            return data;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for each message, because GCM must never reuse an IV under the
            // same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, commonKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(data);
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            // Failures become unchecked here, while decrypt throws the checked exception to its
            // caller.
            throw new IllegalStateException("COMMON encryption is not available", e);
        }
    }

    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) throws GeneralSecurityException {
        if (type != NXToyCryptoType.COMMON) {
            return data;
        }
        // Only inputs shorter than the IV are rejected here. Data of 12 to 27 bytes has no room
        // for the tag and fails inside doFinal instead.
        if (data == null || data.length < IV_LENGTH) {
            throw new GeneralSecurityException("Message too short to decrypt");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first 12 bytes of the message.
        cipher.init(Cipher.DECRYPT_MODE, commonKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        // Decrypts the rest and checks the tag. A wrong npsn or altered bytes throw
        // AEADBadTagException rather than returning garbage.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        return encodeHmacSha256ToHexString(key, data.getBytes("UTF-8"));
    }

    public static String encodeHmacSha256ToHexString(String key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        // The hex is forced to lowercase, whatever case NXByteUtil produces.
        return NXByteUtil.bytesToHexString(mac.doFinal(data)).toLowerCase();
    }

    private static SecretKeySpec commonKey(long npsn) throws GeneralSecurityException {
        // The input is ASCII letters and digits, so the default charset yields the same bytes. The
        // first 16 bytes of the digest form an AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((COMMON_KEY_SALT + npsn).getBytes());
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
