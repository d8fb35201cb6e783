/*
 * Computes the same shortened HMAC-SHA256 signature as HmacSigner: a key built from a static
 * string table and the configured key index, every second MAC byte kept, and the bytes written as
 * lowercase hex. sign is the only public entry point, and the other methods are private helpers it
 * relies on.
 */
package com.sellevo.dr.adstate;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sellevo.dr.config.ConfigKeys;

public final class KeyedSigner {

    // Key table, 256 entries (placeholder values)
    private static String[] table = new String[256];

    static {
        Arrays.fill(table, "00");
    }

    /**
     * Builds the same key string that sign assembles inline: entries 1, 2, 4 and 8, then one entry
     * per loop pass.
     */
    private static String keyFromInt(int key) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 4; i++) {
            sb.append(table[1 << i]);
        }

        int key1 = key;
        while (key1 > 0) {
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
            // Takes the low 8 bits as the index and then shifts by 16, e.g. key 300 appends entry
            // 44 and stops because 300 >> 16 is 0.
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

        // Halves the 32-byte MAC to 16 bytes by copying only the bytes at even indices.
        byte[] macEven = new byte[rawHmac.length / 2];
        if (rawHmac != null) {
            for (int i = 0; i < macEven.length; i++) {
                macEven[i] = rawHmac[i << 1];
            }
        }

        return toHex(macEven);
    }

    private static String toHex(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            String mTmp = Integer.toHexString(buf[i] & 0xFF);
            // Pads single-digit values to two characters, e.g. 0x05 becomes "05".
            result += (mTmp.length() == 1) ? "0" + mTmp : mTmp;
        }
        return result;
    }

    /**
     * Returns count bytes from a Random seeded with the current time, each from nextInt(255)
     * before the byte cast; unlike HmacSigner's variant it prints nothing.
     */
    private static byte[] randomBytes(int count) {
        Random rd = new Random(System.currentTimeMillis());
        byte[] resultBuf = new byte[count];

        for (int i = 0; i < count; i++) {
            resultBuf[i] = (byte) rd.nextInt(255);
        }

        return resultBuf;
    }
}
