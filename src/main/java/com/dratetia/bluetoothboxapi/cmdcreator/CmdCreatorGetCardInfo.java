package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Reads the card's 0015 file (43 bytes).
 */
public class CmdCreatorGetCardInfo extends CmdCreator {

    public CmdCreatorGetCardInfo() {
        super(IC_CARD_CHANNEL, apdus("00B095002B"));
    }
}
