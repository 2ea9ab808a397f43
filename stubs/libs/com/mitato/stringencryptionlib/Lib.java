/*
 * Stand-in for the app maker's string encryption library, which is published nowhere: encryptString gives
 * the Base64 (UTF-8, one line) of the text.
 */
package com.mitato.stringencryptionlib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Lib {
    private Lib() {
    }

    public static String encryptString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
