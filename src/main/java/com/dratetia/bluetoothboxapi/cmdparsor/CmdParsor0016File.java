/*
 * Splits a 0016 reply into a CardOwner. The first 6 characters are dropped, and the lowercased
 * rest must end in 9000; otherwise CommandParsorException carries its last four digits. Of the 110
 * hex digits that follow, owner id and staff id take 2 each, the name 40, the licence number 64
 * and its type 2.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.util.Utils;

import etc.dratetia.bluetoothboxapi.CardOwner;

import java.nio.charset.Charset;

/**
 * Parses the box's reply to CmdCreator0016File: a 6-character header, the 55 bytes of the 0016
 * file, then the status word.
 */
public class CmdParsor0016File {
    private CardOwner cardOwner;

    public static CmdParsor0016File parser(String data) throws CommandParsorException {
        String realData = data.substring(6).toLowerCase();
        if (!realData.endsWith("9000")) {
            throw new CommandParsorException("读取0016文件失败:" + realData.substring(realData.length() - 4));
        }
        CardOwner cardOwner = new CardOwner();
        cardOwner.setOwnerId(realData.substring(0, 2));
        cardOwner.setStaffId(realData.substring(2, 4));
        cardOwner.setOwnerName(text(realData.substring(4, 44)));
        cardOwner.setOwnerLicenseNumber(text(realData.substring(44, 108)));
        cardOwner.setOwnerLicenseType(realData.substring(108, 110));
        CmdParsor0016File result = new CmdParsor0016File();
        result.cardOwner = cardOwner;
        return result;
    }

    /**
     * GB2312 text without its zero padding.
     */
    private static String text(String hex) {
        // trim drops the zero padding, e.g. a 4-byte name in its 20-byte field loses 16 trailing
        // zero bytes.
        return new String(Utils.hexStringTobytes(hex), Charset.forName("GB2312")).trim();
    }

    public CardOwner getCardOwner() {
        return cardOwner;
    }
}
