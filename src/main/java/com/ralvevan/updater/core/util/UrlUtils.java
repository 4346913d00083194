/*
 * Keeps the update-check address in Base64 form and decodes it on demand.
 */
package com.ralvevan.updater.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class UrlUtils {

    private static final String URL_UPDATE_CHECK = "aHR0cHM6Ly9hbm5vdW4uamltb2RzLmNvbS9qaW0vamltdGVjaHMuanNvbi5waHA=";
    private final static boolean bEncodingEnabled = true;

    /**
     * With bEncodingEnabled true, the input is always Base64-decoded and read as UTF-8. Invalid
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String getBase64Decoded(String enc) {
        if (bEncodingEnabled) {        //if encoding is disabled assume not encoded
            byte[] decodedBytes = Base64.decode(enc, Base64.DEFAULT);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        }

        return enc;
    }

    /**
     * @return the decoded update check URL
     */
    public static String getUpdateCheckURL() {
        return getBase64Decoded(URL_UPDATE_CHECK);
    }
}
