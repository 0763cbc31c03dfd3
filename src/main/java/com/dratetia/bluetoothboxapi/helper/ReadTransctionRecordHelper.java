/*
 * Reads up to maxNumber transaction records (file 0018) with a PIN and appends each parsed
 * CardTransactionRecord to the caller's list. High-speed, keep-awake and the DF01 select are sent
 * first, and their results are not checked. Records are then requested from index 1 upward, with a
 * 100 ms pause after each one. The status starts as success and is rewritten after every record,
 * so it reflects the last step reached.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0018File;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDF01;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0018File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardTransactionRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.List;

public class ReadTransctionRecordHelper {

    private static ReadTransctionRecordHelper instance;

    public static ReadTransctionRecordHelper getInstance() {
        if (instance == null) {
            instance = new ReadTransctionRecordHelper();
        }
        return instance;
    }

    private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();

    /**
     * cardRecordList is appended to, never cleared. With maxNumber 0 or less, no record is
     * requested and the preset success status is returned as it stands.
     */
    public ServiceStatus readCardTransactionRecord(String pinCode, int maxNumber, List<CardTransactionRecord> cardRecordList) {
        ServiceStatus serviceStatus = new ServiceStatus();
        hightSpeedCmd();
        noSleep();
        selectDF01();
        // Preset so that a loop which reads all maxNumber records returns success; each good read
        // then rewrites the count to i.
        serviceStatus.setObuCode(0);
        serviceStatus.setServiceCode(0);
        serviceStatus.setMessage("成功获取[" + maxNumber + "]条记录");
        for (int i = 1; i <= maxNumber; i++) {
            CmdCreator cmd = new CmdCreator0018File(pinCode, i);
            SendResult sendResult = bluetoothBoxAPI.send(cmd.getChannel(), cmd.getCommand());

            // Records added before a send failure stay in the list.
            if (sendResult.getErrCode() != 0) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setServiceCode(-1);
                serviceStatus.setMessage("发送指令失败:" + sendResult.getErrMessage());
                break;
            }
            try {
                LogHelper.LogW("TransRecord", "[" + i + "]" + sendResult.getRecvData());
                CmdParsor0018File cmdParsor = CmdParsor0018File.parse(sendResult.getRecvData());
                cardRecordList.add(cmdParsor.getRecord());
                serviceStatus.setObuCode(0);
                serviceStatus.setServiceCode(0);
                serviceStatus.setMessage("成功获取[" + i + "]条记录");
            } catch (CommandParsorException e) {
                // A parse error at index 1 is a failure. Any later parse error ends the read as
                // success: with maxNumber 10 and index 6 failing, the message reports 5 records
                // with codes 0.
                if (i == 1) {
                    serviceStatus.setObuCode(-1);
                    serviceStatus.setServiceCode(-1);
                    LogHelper.LogW("ReadTransction", " [" + i + "]" + e.getMessage());
                    serviceStatus.setMessage("读取记录失败:" + e.getMessage());
                    break;
                } else {
                    serviceStatus.setObuCode(0);
                    serviceStatus.setServiceCode(0);
                    LogHelper.LogW("ReadTransction", "成功获取[" + (i - 1) + "]条记录");
                    serviceStatus.setMessage("成功获取[" + (i - 1) + "]条记录");

                    return serviceStatus;
                }

            }
            try {
                // An interrupt during the pause is printed, and the loop moves on to the next
                // index.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return serviceStatus;
    }

    private SendResult hightSpeedCmd() {
        CmdCreator hightSpeedCmd = new CmdCreatorHightSpeed();
        //切换高速模式，不重发
        return bluetoothBoxAPI.send(hightSpeedCmd.getChannel(), hightSpeedCmd.getCommand());
    }

    private SendResult noSleep() {
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(60);
        return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
    }

    private SendResult sleep() {
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(0);
        return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
    }

    private SendResult selectDF01() {
        CmdCreator selectDF01Cmd = new CmdCreatorDF01();
        return bluetoothBoxAPI.send(selectDF01Cmd.getChannel(), selectDF01Cmd.getCommand());
    }

}
