package com.dratetia.bluetoothboxapi.cmdcreator;

/**
 * Puts the box into high-speed mode; it answers 81 "7500".
 */
public class CmdCreatorHightSpeed extends CmdCreator {

    public CmdCreatorHightSpeed() {
        super("80", "75");
    }
}
