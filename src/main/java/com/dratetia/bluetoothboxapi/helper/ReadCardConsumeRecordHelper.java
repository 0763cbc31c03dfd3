/*
 * Reads up to maxNumber consume records (file 0019) one index at a time and appends each parsed
 * CardConsumeRecord to the caller's list. High-speed and keep-awake are sent first, and their
 * results are not checked. A reply of the 6Cxx form triggers a second read using the length it
 * carries. A send failure breaks out with -1 codes. A parse failure ends the read, and it counts
 * as success if at least one record was added.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0019File;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0019File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.List;

public class ReadCardConsumeRecordHelper {
    private static ReadCardConsumeRecordHelper instance;

    public static ReadCardConsumeRecordHelper getInstance() {
        if (instance == null) {
            instance = new ReadCardConsumeRecordHelper();
        }
        return instance;
    }

    private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();

    /**
     * cardRecordList is appended to, never cleared. With maxNumber 0 or less, no record command is
     * sent. If all maxNumber records are read, the returned status is the fresh ServiceStatus with
     * no codes set here.
     */
    public ServiceStatus readCardConsumeRecord(int maxNumber, List<CardConsumeRecord> cardRecordList) {
        hightSpeedCmd();
        noSleep();
        ServiceStatus serviceStatus = new ServiceStatus();
        for (int i = 1; i <= maxNumber; i++) {
            CmdCreator0019File cmd = new CmdCreator0019File(i);
            SendResult sendResult = bluetoothBoxAPI.send(cmd.getChannel(), cmd.getCommand());
            String recvData = sendResult.getRecvData();
            if (sendResult.getErrCode() != 0) {
                serviceStatus.setServiceCode(-1);
                serviceStatus.setMessage("发送指令失败:" + sendResult.getErrMessage());
                serviceStatus.setObuCode(-1);
                break;
            }
            //返回6Cxx时以xx为长度重发取数据指令:00C00000{xx}
            if (recvData.length() == 10 && recvData.startsWith("0001026C")) {
                sendResult = bluetoothBoxAPI.send("A3", "00C00000" + recvData.substring(recvData.length() - 2));
                if (sendResult.getErrCode() != 0) {
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setMessage("发送指令失败:" + sendResult.getErrMessage());
                    serviceStatus.setObuCode(-1);
                    break;
                }
            }
            CmdParsor0019File cmdParsor;
            try {
                cmdParsor = CmdParsor0019File.parse(sendResult.getRecvData());
            } catch (CommandParsorException e) {
                // A parse failure after index 1 means records 1 to i-1 were read, so failing at
                // i=4 reports 3. A failure at index 1 reports an error that carries the raw reply.
                if (i > 1) {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setMessage("成功获取消费过程[" + (i - 1) + "]条文件");
                    serviceStatus.setObuCode(0);
                    return serviceStatus;
                } else {
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setMessage("获取消费过程文件失败:" + sendResult.getRecvData());
                    serviceStatus.setObuCode(-1);
                    return serviceStatus;
                }

            }
            cardRecordList.add(cmdParsor.getCardConsumeRecord());
            LogHelper.LogW("ReadCardConsume", "[" + i + "]" + sendResult.getRecvData());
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
}
