package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Selects the card's ETC application directory (DF01, file id 1001).
 */
public class CmdCreatorDF01 extends CmdCreator {

    public CmdCreatorDF01() {
        super(IC_CARD_CHANNEL, apdus("00A40000021001"));
    }
}
