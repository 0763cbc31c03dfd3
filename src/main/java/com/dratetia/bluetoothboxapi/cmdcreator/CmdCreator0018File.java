package com.dratetia.bluetoothboxapi.cmdcreator;

import com.dratetia.bluetoothboxapi.utils.Utils;

/**
 * Verifies the PIN, then reads record n of the card's 0018 file (23 bytes).
 */
public class CmdCreator0018File extends CmdCreator {

    public CmdCreator0018File(String pinCode, int recordIndex) {
        super(IC_CARD_CHANNEL, apdus(verify(pinCode), "00B2" + Utils.intToByteString(recordIndex) + "C417"));
    }
}
