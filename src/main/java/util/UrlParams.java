/*
 * Builds one URL-encoded query parameter for callers to join by concatenation.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Query-string pieces. */
public final class UrlParams {
    /** "&key=value" with the value URL-encoded; empty when the value is null. */
    public static String param(String key, String value) {
        if (value == null) {
            return "";
        }
        try {
            // Only the value is encoded, with spaces as '+'. The key goes in as given, and each
            // piece starts with '&' so pieces join directly.
            return "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
