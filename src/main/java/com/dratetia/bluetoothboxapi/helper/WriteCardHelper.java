/*
 * Writes a credit load to the card over the blocking BluetoothBoxAPI and returns the outcome in a
 * ServiceStatus. loadCreditWriteCard first checks mac2, then builds a CmdCreatorWriteMac2 command,
 * sends it on that command's channel and waits for the SendResult. It then parses the received
 * data with CmdParsorTac and stores the TAC as serviceInfo. Callers share one instance through
 * getInstance, and because the method is synchronized only one write runs on that instance at a
 * time. Every failure shown here is reported through the service code and message, not by
 * throwing.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorWriteMac2;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorTac;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.ServiceStatus;

public class WriteCardHelper {

    private static final String TAG = "WriteCardHelper";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static WriteCardHelper instance;

    public static WriteCardHelper getInstance() {
        if (instance == null) {
            instance = new WriteCardHelper();
        }
        return instance;
    }

    /**
     * 写卡指令:写增量命令
     * 返回ServiceStatus 其中serviceInfo带回写卡成功后的tac
     */
    public synchronized ServiceStatus loadCreditWriteCard(String
                                                                  mac2) {
        //设置默认的返回
        ServiceStatus serviceStatus = new ServiceStatus();

        // A null or empty mac2 returns at once with service code -1, and nothing is sent to the
        // box.
        if (mac2 == null || mac2.length() == 0) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("mac2为空");
            LogHelper.LogD(TAG, "发送指令失败:mac2为空");
            return serviceStatus;
        }
        LogHelper.LogD(TAG, "正在写卡       mac2: " + mac2);

        CmdCreator writeMac2Cmd = new CmdCreatorWriteMac2(mac2);
        SendResult result = BluetoothBoxAPI.getInstance().send(writeMac2Cmd.getChannel(), writeMac2Cmd.getCommand());
        // Any non-zero errCode means the exchange with the box failed, so both the service and OBU
        // codes become -1 and no parse is attempted.
        if (result.getErrCode() != 0) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("发送指令失败:" + result.getErrMessage());
            LogHelper.LogD(TAG, "发送指令失败:" + result.getErrMessage());
            return serviceStatus;
        }

        try {
            // A reply that CmdParsorTac cannot parse goes to the catch below, which also sets both
            // codes to -1.
            serviceStatus.setServiceInfo(CmdParsorTac.parsor(result.getRecvData()).getTac());
            LogHelper.LogD(TAG, "TAC:" + CmdParsorTac.parsor(result.getRecvData()).getTac());
        } catch (CommandParsorException e) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("写卡失败:" + e.getMessage());
            LogHelper.LogD(TAG, "写卡失败:" + e.getMessage());
            return serviceStatus;
        }
        // Code 0 is set only after the TAC was parsed and stored.
        serviceStatus.setServiceCode(0);
        serviceStatus.setMessage("写卡成功");
        return serviceStatus;
    }

    /**
     * Sends a CmdCreatorDontSleep built with 0 and returns the raw SendResult without checking its
     * error code.
     */
    private SendResult sleep() {
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(0);
        return BluetoothBoxAPI.getInstance().send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
    }
}
