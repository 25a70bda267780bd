// Stand-in for the IGAWorks Base64 helper: UTF-8 bytes in standard Base64, no line breaks, handed
// on to the platform's encoder.
package com.igaworks.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class IgawBase64 {
    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
