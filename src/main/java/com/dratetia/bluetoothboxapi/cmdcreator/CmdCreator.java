package com.dratetia.bluetoothboxapi.cmdcreator;

import com.dratetia.bluetoothboxapi.utils.Utils;

/**
 * A command for the box: the channel it goes to and its data, both as hex text.
 */
public class CmdCreator {
    /**
     * Channel of the IC card's APDUs; the box answers on b3.
     */
    protected static final String IC_CARD_CHANNEL = "a3";

    private final String channel;
    private final String command;

    protected CmdCreator(String channel, String command) {
        this.channel = channel;
        this.command = command;
    }

    public String getChannel() {
        return channel;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Data of an APDU channel: the number of APDUs, then each APDU after its length in bytes.
     */
    protected static String apdus(String... apdus) {
        StringBuilder builder = new StringBuilder(Utils.intToByteString(apdus.length));
        for (String apdu : apdus) {
            builder.append(Utils.intToByteString(apdu.length() / 2)).append(apdu);
        }
        return builder.toString();
    }

    /**
     * VERIFY with the card holder's PIN.
     */
    protected static String verify(String pinCode) {
        return "00200000" + Utils.intToByteString(pinCode.length() / 2) + pinCode;
    }
}
