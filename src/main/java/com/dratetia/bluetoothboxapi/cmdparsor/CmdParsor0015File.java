package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.bean.CardInfor;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;

/**
 * Parses the box's reply to CmdCreatorGetCardInfo: a 6-character header, the 43 bytes of the 0015
 * file, then the status word.
 */
public class CmdParsor0015File {
    private CardInfor cardInfo;

    public static CmdParsor0015File parse(String data) throws CommandParsorException {
        String realData = data.substring(6).toLowerCase();
        if (!realData.endsWith("9000")) {
            throw new CommandParsorException("读取0015文件失败:" + realData.substring(realData.length() - 4));
        }
        CardInfor cardInfo = new CardInfor();
        cardInfo.setProvider(realData.substring(0, 16));
        cardInfo.setCardType(realData.substring(16, 18));
        cardInfo.setCardVersion(realData.substring(18, 20));
        // Network id (2 bytes) and card serial (8 bytes) together make the card id.
        cardInfo.setCardId(realData.substring(20, 40));
        cardInfo.setSignedDate(realData.substring(40, 48));
        cardInfo.setExpiredDate(realData.substring(48, 56));
        cardInfo.setVehicleNumber(realData.substring(56, 80));
        cardInfo.setUserType(realData.substring(80, 82));
        cardInfo.setPlateColor(realData.substring(82, 84));
        cardInfo.setVehicleMode(realData.substring(84, 86));
        CmdParsor0015File result = new CmdParsor0015File();
        result.cardInfo = cardInfo;
        return result;
    }

    public CardInfor getCardInfo() {
        return cardInfo;
    }
}
