package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Reads the card's balance (GET BALANCE).
 */
public class CmdCreatorGetBalance extends CmdCreator {

    public CmdCreatorGetBalance() {
        super(IC_CARD_CHANNEL, apdus("805C000204"));
    }
}
