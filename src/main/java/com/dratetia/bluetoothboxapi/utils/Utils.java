package com.dratetia.bluetoothboxapi.utils;

/**
 * Numbers read from and written as hex text.
 */
public class Utils {

    /**
     * Up to four hex digits, e.g. "0101" gives 257.
     */
    public static short stringToShort(String hex) {
        return (short) Integer.parseInt(hex, 16);
    }

    /**
     * Up to eight hex digits, e.g. "000003e8" gives 1000.
     */
    public static int stringToInt(String hex) {
        return (int) Long.parseLong(hex, 16);
    }

    /**
     * The low byte as two hex digits, e.g. 60 gives "3c".
     */
    public static String intToByteString(int value) {
        return String.format("%02x", value & 0xff);
    }
}
