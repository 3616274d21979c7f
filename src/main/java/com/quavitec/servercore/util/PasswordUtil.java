/*
 * Turns a password into a self-describing stored string and checks a password against one. hash
 * draws a new salt, runs pbkdf2 and joins count, salt and key. verify splits such a string, reruns
 * pbkdf2 with the stored salt and count, and compares keys with MessageDigest.isEqual.
 */
package com.quavitec.servercore.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stored form: iterations:salt:hash, salt and hash in Base64, the hash PBKDF2 with HMAC-SHA256.
 */
public final class PasswordUtil {
    /**
     * Only new hashes use this count, because verify reads the count from the stored string.
     */
    private static final int ITERATIONS = 65536;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {}
    public static String hash(char[] password) {
        // A fresh 16-byte salt per call makes the same password give a different string each time.
        byte[] salt = new byte[16]; RANDOM.nextBytes(salt);
        Base64.Encoder b64 = Base64.getEncoder();
        return ITERATIONS + ":" + b64.encodeToString(salt) + ":" + b64.encodeToString(pbkdf2(password, salt, ITERATIONS));
    }
    /** A stored value that cannot be read never matches. */
    public static boolean verify(char[] password, String stored) {
        String[] parts = stored == null ? new String[0] : stored.split(":");
        if (parts.length != 3) return false;
        try {
            Base64.Decoder b64 = Base64.getDecoder();
            // Each of these inputs throws IllegalArgumentException or a subclass, which the catch
            // turns into false: a count that is not a number or not above zero, an empty salt, or
            // bad Base64.
            return MessageDigest.isEqual(pbkdf2(password, b64.decode(parts[1]), Integer.parseInt(parts[0])), b64.decode(parts[2]));
        } catch (IllegalArgumentException e) { return false; }
    }
    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations) {
        // A 256-bit key length gives a 32-byte hash, and a missing algorithm is rethrown
        // unchecked.
        try { return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password, salt, iterations, 256)).getEncoded(); }
        catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }
}
