package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Selects the card's master file (3F00).
 */
public class CmdCreatorSelect3F00 extends CmdCreator {

    public CmdCreatorSelect3F00() {
        super(IC_CARD_CHANNEL, apdus("00A40000023F00"));
    }
}
