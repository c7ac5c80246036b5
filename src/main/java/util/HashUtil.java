/*
 * Hashes text to a fixed 32-character lower-case hex string by taking MD5 over its UTF-8 bytes.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's one hash: MD5 of the UTF-8 text as 32 lower-case hex digits. SignedRequest upper-cases
 * it for the sign, and the event image caches name their files with it.
 */
public final class HashUtil {
    public static String hash(String text) {
        try {
            // A null text throws NullPointerException here, at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The & 15 drops sign
                // extension, so byte -85 (0xAB) gives 10 and 11, written "ab".
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped as
            // unchecked instead of declared.
            throw new IllegalStateException(e);
        }
    }
}
