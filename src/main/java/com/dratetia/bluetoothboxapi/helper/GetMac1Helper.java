/*
 * Prepares a card through the shared BluetoothBoxAPI and asks it for a MAC1, then packs the reply
 * into a query-style service string. getMac1 runs a fixed sequence: high-speed mode, keep-awake,
 * directory select, card-info read, card-number check, then the MAC1 command. Any failing step
 * returns at once with obuCode and serviceCode -1 and a message naming that step. Only a full run
 * sets both codes to 0 and fills serviceInfo. Each private helper builds one command and hands
 * back the raw SendResult for getMac1 to judge.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDF01;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetCardInfo;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetMac1;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0015File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorMac1;
import com.dratetia.bluetoothboxapi.excepetion.BluetoothFailedExecption;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.ServiceStatus;

/**
 * 获取mac1,返回服务信息
 */
public class GetMac1Helper {
    /**
     * Link to the box used by every private helper in this class.
     */
    private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();
    private static GetMac1Helper instance;

    /**
     * Creates the shared helper on the first call and returns that same object afterwards.
     */
    public static GetMac1Helper getInstance() {
        if (instance == null) {
            instance = new GetMac1Helper();
        }
        return instance;
    }

    private static final String TAG = "GetMac1Helper";

    /**
     * Synchronized, so two callers on this instance cannot interleave their command sequences.
     * credit, terminalNo, pinCode, procType and keyIndex go unchanged into the MAC1 command, and
     * credit is also written out as a_pt.
     */
    public synchronized ServiceStatus getMac1(String cardId,
                                              int credit,
                                              String terminalNo,
                                              String pinCode,
                                              String procType,
                                              String keyIndex) {
        ServiceStatus result = new ServiceStatus();
        //切换高速模式
        LogHelper.LogD(TAG, "高速模式");
        // Each result is checked before the next command goes out, so a failure stops the sequence
        // with no further traffic to the box.
        SendResult sendResult = hightSpeedCmd();
        if (sendResult.getErrCode() != 0) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:切换高速模式异常(" + sendResult.getErrMessage() + ")");
            return result;
        }
        LogHelper.LogD(TAG, "下发不休眠指令");
        sendResult = noSleep();
        if (sendResult.getErrCode() != 0) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:设置不休眠异常(" + sendResult.getErrMessage() + ")");
            return result;
        }
        //选择目录
        LogHelper.LogD(TAG, "下发选择目录指令");
        sendResult = selectFile();
        if (sendResult.getErrCode() != 0) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:选择目录(" + sendResult.getErrMessage() + ")");
            return result;
        }
        //获取卡片信息
        LogHelper.LogD(TAG, "获取卡号");
        String cardNumber = null;
        try {
            // getCardNumber reports a failed send as CommandParsorException, and this catch reuses
            // that exception's message.
            cardNumber = getCardNumber();
        } catch (CommandParsorException e) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:" + e.getMessage());
            LogHelper.LogD(TAG, "获取mac1失败:" + e.getMessage());
            return result;
        }
        //检查卡号是否一致
        if (!cardNumber.substring(4).equals(cardId.substring(4))) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:卡号不匹配");
            LogHelper.LogD(TAG, "获取mac1失败:卡号不匹配" + "(1)" + cardId + ", (2)" + cardNumber);
            return result;
        }
        //下发获取mac1的指令
        LogHelper.LogD(TAG, "获取mac1");
        CmdCreator mac1Command = new CmdCreatorGetMac1(credit, terminalNo, pinCode, procType, keyIndex);

        sendResult = BluetoothBoxAPI.getInstance().send(mac1Command.getChannel(), mac1Command.getCommand());
        if (sendResult.getErrCode() != 0) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:" + sendResult.getErrMessage());
            return result;
        }

        CmdParsorMac1 mac1 = null;
        try {
            // Reached only when the send returned errCode 0.
            mac1 = CmdParsorMac1.parsor(sendResult.getRecvData());
        } catch (BluetoothFailedExecption bluetoothFailedExecption) {
            result.setObuCode(-1);
            result.setServiceCode(-1);
            result.setMessage("获取mac1失败:" + bluetoothFailedExecption.getMessage());
            return result;
        }

        // Keeps the last 16 characters of the caller's cardId, so cardId must be at least 16 long.
        // For a 20-character id this takes characters 4 to 19.
        String cardIdTail = cardId.substring(cardId.length() - 16, cardId.length());
        // The card-id tail and the random, balance, MAC1 and serial fields from the parsed reply
        // are upper-cased. credit is written as decimal text, so credit 100 gives "a_pt=100".
        String serviceInfo = String.format("a_cid=%s&a_pt=%s&a_rnd=%s&a_cbb=%s&a_m1=%s&a_on=%s",
                cardIdTail.toUpperCase(), credit, mac1.getIcRandom().toUpperCase(), mac1.getBalance().toUpperCase(),
                mac1.getMac1().toUpperCase(), mac1.getSerial().toUpperCase());
        LogHelper.LogI(TAG, "serviceInfo:" + serviceInfo);
        result.setObuCode(0);
        result.setServiceCode(0);
        result.setMessage("获取mac1成功");
        result.setServiceInfo(serviceInfo);
        return result;
    }

    /**
     * 获取卡片信息-返回卡号
     *
     * @return 卡号；发送失败时抛出 CommandParsorException
     */
    private String getCardNumber() throws CommandParsorException {
        // The command goes out through the default send overload, and the card id is read from the
        // parsed card-info file.
        CmdCreator cardInfoCmd = new CmdCreatorGetCardInfo();//获取卡片信息的指令
        SendResult sendResult = bluetoothBoxAPI.send(cardInfoCmd.getChannel(), cardInfoCmd.getCommand());
        if (sendResult.getErrCode() != 0) {
            throw new CommandParsorException(sendResult.getErrMessage());
        }
        CmdParsor0015File cardInfo = CmdParsor0015File.parse(sendResult.getRecvData());
        return cardInfo.getCardInfo().getCardId();
    }

    private SendResult hightSpeedCmd() {
        CmdCreator hightSpeedCmd = new CmdCreatorHightSpeed();
        return bluetoothBoxAPI.send(hightSpeedCmd.getChannel(), hightSpeedCmd.getCommand());
    }

    private SendResult noSleep() {
        // Passes 60 as the keep-awake value; the other helpers' sleep() passes 0 instead.
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(60);
        return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
    }

    private SendResult selectFile() {
        CmdCreator selectFileCmd = new CmdCreatorDF01();
        // Only this step uses the four-argument send in this class, with extra arguments 3 and
        // 2000.
        return bluetoothBoxAPI.send(selectFileCmd.getChannel(), selectFileCmd.getCommand(), 3, 2000);
    }
}
