package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Verifies the PIN, then starts a load (INITIALIZE FOR LOAD): the card answers with its balance,
 * online serial, key version, algorithm, random and MAC1. credit is in the card's smallest unit;
 * terminalNo is 12 hex digits, procType and keyIndex two each.
 */
public class CmdCreatorGetMac1 extends CmdCreator {

    public CmdCreatorGetMac1(int credit, String terminalNo, String pinCode, String procType, String keyIndex) {
        super(IC_CARD_CHANNEL, apdus(verify(pinCode),
                "805000" + procType + "0B" + keyIndex + String.format("%08x", credit) + terminalNo + "10"));
    }
}
