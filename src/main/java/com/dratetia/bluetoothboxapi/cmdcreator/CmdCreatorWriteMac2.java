package com.dratetia.bluetoothboxapi.cmdcreator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ends a load (CREDIT FOR LOAD) with the host's MAC2, 8 hex digits, after the current date and
 * time; the card answers with the TAC.
 */
public class CmdCreatorWriteMac2 extends CmdCreator {

    public CmdCreatorWriteMac2(String mac2) {
        super(IC_CARD_CHANNEL, apdus("805200000B" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + mac2 + "04"));
    }
}
