/*
 * Turns a 0018 reply into a CardTransactionRecord. The status word is checked on the whole reply,
 * before the first 12 characters are cut off. The 46 digits after them hold the serial (4),
 * overdraft limit (6), amount (8), type (2), terminal (12), date (8) and time (6).
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.bluetoothboxapi.utils.Utils;

import etc.dratetia.bluetoothboxapi.CardTransactionRecord;

/**
 * Parses the box's reply to CmdCreator0018File: the header and the VERIFY answer take 12
 * characters, then come the 23 bytes of the record and the status word.
 */
public class CmdParsor0018File {
    private CardTransactionRecord record;

    public static CmdParsor0018File parse(String data) throws CommandParsorException {
        String realData = data.toLowerCase();
        if (!realData.endsWith("9000")) {
            throw new CommandParsorException("读取交易记录失败:" + realData.substring(realData.length() - 4));
        }
        realData = realData.substring(12);
        CardTransactionRecord record = new CardTransactionRecord();
        record.setSerialNo(realData.substring(0, 4));
        // Hex fields become numbers through stringToInt, e.g. an amount of 000007d0 gives 2000.
        record.setOverdraftLimit(Utils.stringToInt(realData.substring(4, 10)));
        record.setAmount(Utils.stringToInt(realData.substring(10, 18)));
        record.setTransactionType(realData.substring(18, 20));
        record.setTerminalNo(realData.substring(20, 32));
        record.setTransactionDate(realData.substring(32, 40));
        record.setTransactionTime(realData.substring(40, 46));
        CmdParsor0018File result = new CmdParsor0018File();
        result.record = record;
        return result;
    }

    public CardTransactionRecord getRecord() {
        return record;
    }
}
