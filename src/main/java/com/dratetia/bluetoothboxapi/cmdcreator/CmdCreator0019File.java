package com.dratetia.bluetoothboxapi.cmdcreator;

import com.dratetia.bluetoothboxapi.utils.Utils;

/**
 * Reads record n of the card's 0019 file (43 bytes).
 */
public class CmdCreator0019File extends CmdCreator {

    public CmdCreator0019File(int recordIndex) {
        super(IC_CARD_CHANNEL, apdus("00B2" + Utils.intToByteString(recordIndex) + "CC2B"));
    }
}
