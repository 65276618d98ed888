/*
 * Converts between byte arrays and hex strings. hexToBytes accepts either case, while bytesToHex
 * always emits upper case.
 */
package com.obrevik.client.common.nfc.iso14443;

/**
 * Hex conversion for APDUs: two upper-case digits per byte, no separators.
 */
public final class APDUFactory {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private APDUFactory() {
    }

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes sign extension: byte 0xFF shifts to -1, and -1 & 0x0F is 15, giving
            // 'F'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length cannot pair into whole bytes, so it is rejected before allocating.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for any non-hex character. Lower case is accepted, so
            // "0a" gives 10.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
