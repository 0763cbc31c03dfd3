package com.dratetia.bluetoothboxapi.cmdcontroller;

/**
 * Tells the box's replies to commands apart from the messages it sends by itself.
 */
public class CmdController {

    /**
     * b3 answers the IC card's APDUs (a3), b4 the ESAM's (a4), c1 the stay-awake command (c0) and
     * 81 the high-speed command (80).
     */
    public static boolean isResponse(String channel) {
        return "b3".equals(channel) || "b4".equals(channel) || "c1".equals(channel) || "81".equals(channel);
    }
}
