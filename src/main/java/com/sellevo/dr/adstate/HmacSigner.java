/*
 * Signs a string with HMAC-SHA256 under a key put together from entries of a static 256-entry
 * string table, chosen by the index that ConfigKeys.getKeyIndex returns. sign builds the key,
 * hmacEvenBytes computes the MAC and keeps every second byte, and toHex turns the bytes into
 * lowercase hex. From SHA-256's 32-byte output this leaves 16 bytes, that is 32 hex characters.
 */
package com.sellevo.dr.adstate;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sellevo.dr.config.ConfigKeys;

public final class HmacSigner {

    // Key table, 256 entries (placeholder values)
    private static String[] table = new String[256];

    static {
        Arrays.fill(table, "00");
    }

    /**
     * Builds the same key string that sign assembles inline: entries 1, 2, 4 and 8, then one entry
     * for each pass of the loop.
     */
    private static String keyFromInt(int key) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 4; i++) {
            sb.append(table[1 << i]);
        }

        int key1 = key;
        while (key1 > 0) {
            // Each pass uses the low 8 bits as the index but shifts by 16, e.g. 65600 appends
            // entry 64, then entry 1, and stops; a zero or negative key adds nothing after the
            // fixed prefix.
            int index = key1 & 0xFF;
            key1 >>= 16;

            sb.append(table[index]);
        }

        return sb.toString();
    }

    public static String sign(String data) {
        // A non-numeric key index makes parseInt throw NumberFormatException out of sign.
        int intKey = Integer.parseInt(ConfigKeys.getKeyIndex());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(table[1 << i]);
        }
        int key = intKey;
        while (key > 0) {
            int index = key & 0xFF;
            key >>= 16;

            sb.append(table[index]);
        }

        return hmacEvenBytes(data, sb.toString());
    }

    private static String hmacEvenBytes(String data, String uhash) {
        SecretKeySpec keySpec = new SecretKeySpec(uhash.getBytes(), "HmacSHA256");

        byte[] rawHmac = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            rawHmac = mac.doFinal(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e2) {
        }

        // If the algorithm is unavailable or the key is rejected, rawHmac stays null and the
        // result is the empty string.
        byte[] macEven = new byte[0];
        if (rawHmac != null) {
            macEven = new byte[rawHmac.length / 2];
            for (int i = 0; i < macEven.length; i++) {
                // Keeps bytes 0, 2, 4 and so on up to 30 of the 32-byte MAC.
                macEven[i] = rawHmac[i << 1];
            }
        }

        return toHex(macEven);
    }

    private static String toHex(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            String mTmp = Integer.toHexString(buf[i] & 0xFF);
            // Pads single-digit values, e.g. byte 0x0a gives "a" and is written as "0a".
            result += (mTmp.length() == 1) ? "0" + mTmp : mTmp;
        }
        return result;
    }

    /**
     * Fills count bytes from a Random seeded with the current time, each from nextInt(255) and so
     * 0 to 254 before the byte cast, and prints them as quoted two-digit hex separated by commas,
     * starting a new line after index 64, 128 and so on.
     */
    private static byte[] randomBytesDump(int count) {
        Random rd = new Random(System.currentTimeMillis());
        byte[] resultBuf = new byte[count];

        for (int i = 0; i < count; i++) {
            resultBuf[i] = (byte) rd.nextInt(255);
        }

        for (int i = 0; i < resultBuf.length; i++) {
            System.out.printf("\"%02x\"", resultBuf[i]);
            System.out.print(",");
            if (i > 0 && i % 64 == 0)
                System.out.println();
        }

        return resultBuf;
    }
}
