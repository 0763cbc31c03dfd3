package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Reads the card's 0016 file, the holder's data (55 bytes).
 */
public class CmdCreator0016File extends CmdCreator {

    public CmdCreator0016File() {
        super(IC_CARD_CHANNEL, apdus("00B0960037"));
    }
}
