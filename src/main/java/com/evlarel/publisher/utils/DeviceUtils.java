/*
 * Static helpers for device identity, emulator detection, Base64 text coding and sp-to-pixel
 * conversion. encodeString and decodeString share one flag set, so their outputs round-trip.
 */
package com.evlarel.publisher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;

import java.nio.charset.StandardCharsets;

public class DeviceUtils {
    /**
     * Uses the URL-safe alphabet without line breaks or '=' padding, so the output can sit in a
     * URL; decoding must use the same flags.
     */
    private static final int CODING = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** Brand, model, API level and Android id, '|'-separated. */
    public static String buildDeviceInfo(Context context) {
        // Read on every call; nothing is cached.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + androidId;
    }

    public static boolean isEmulator() {
        // Any single match counts: a generic or emulator fingerprint, an SDK model name, or the
        // goldfish or ranchu emulator hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /** URL-safe Base64 of the UTF-8 text (wall URLs and replies). */
    public static String encodeString(String text) {
        // Example: "hi" encodes to "aGk", with the trailing '=' padding dropped.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), CODING);
    }

    /** Inverse of {@link #encodeString}; null when the text cannot be decoded. */
    public static String decodeString(String code) {
        try {
            // code must be non-null. trim strips surrounding whitespace first, and invalid Base64
            // throws IllegalArgumentException, which is turned into null.
            return new String(Base64.decode(code.trim(), CODING), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static float spToPx(float sp, Resources resources) {
        // Scales by both the display density and the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
