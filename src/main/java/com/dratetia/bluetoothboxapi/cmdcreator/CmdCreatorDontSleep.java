package com.dratetia.bluetoothboxapi.cmdcreator;

import com.dratetia.bluetoothboxapi.utils.Utils;

/**
 * Keeps the box awake for the given seconds; 0 lets it sleep now. It answers c1 "00".
 */
public class CmdCreatorDontSleep extends CmdCreator {

    public CmdCreatorDontSleep(int seconds) {
        super("c0", Utils.intToByteString(seconds));
    }
}
