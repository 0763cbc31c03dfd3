/*
 * Reads the card's 0016 file through the box and copies the holder fields from it into a CardOwner
 * the caller supplies. get0016File sends high-speed mode, keep-awake and then the 0016 read, and
 * it stops at the first failed send with serviceCode -1. Once the read has succeeded, both the
 * parse-failure path and the success path send sleep() (keep-awake value 0) before returning. Each
 * private helper builds one command and uses the four-argument send, with 3 and a per-command
 * number.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0016File;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorSelect3F00;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0016File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardOwner;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

public class Read0016FileHelper {
    private static final String TAG = "Read0016FileHelper";
    private static Read0016FileHelper instance;

    public static Read0016FileHelper getInstance() {
        if (instance == null) {
            instance = new Read0016FileHelper();
        }
        return instance;
    }

    private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();

    /**
     * Fills cardOwner in place; the returned ServiceStatus only reports success or the step that
     * failed. A null cardOwner returns serviceCode and obuCode -1 before any command is sent.
     */
    public ServiceStatus get0016File(CardOwner cardOwner) {
        ServiceStatus serviceStatus = new ServiceStatus();

        if (cardOwner == null) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("cardOwner");
            return serviceStatus;
        }


        LogHelper.LogD(TAG, "切换高速模式");
        // Failures of the three sends set only serviceCode and message, and they return without
        // sending sleep().
        SendResult result = hightSpeedCmd();
        if (result.getErrCode() != 0) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
            return serviceStatus;
        }
        LogHelper.LogD(TAG, "下发不休眠指令");
        result = noSleep();
        if (result.getErrCode() != 0) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
            return serviceStatus;
        }
        LogHelper.LogD(TAG, "获取0016文件");
        result = cardInfo();
        if (result.getErrCode() != 0) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
            return serviceStatus;
        }
        try {
            // If parser throws, none of the five owner fields is written, because the exception
            // comes before the first setter.
            CmdParsor0016File cmdParsor = CmdParsor0016File.parser(result.getRecvData());
            cardOwner.setOwnerId(cmdParsor.getCardOwner().getOwnerId());
            cardOwner.setStaffId(cmdParsor.getCardOwner().getStaffId());
            cardOwner.setOwnerName(cmdParsor.getCardOwner().getOwnerName());
            cardOwner.setOwnerLicenseNumber(cmdParsor.getCardOwner().getOwnerLicenseNumber());
            cardOwner.setOwnerLicenseType(cmdParsor.getCardOwner().getOwnerLicenseType());
        } catch (CommandParsorException e) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取持卡人信息失败:" + e.getMessage());
            // The sleep command's own result is ignored here.
            sleep();
            return serviceStatus;
        }

        LogHelper.LogD(TAG, "下发休眠指令");
        // Success is reported whatever this sleep send returns.
        sleep();
        serviceStatus.setServiceCode(0);
        serviceStatus.setMessage("获取卡片信息成功");
        return serviceStatus;
    }


    private SendResult hightSpeedCmd() {
        CmdCreator hightSpeedCmd = new CmdCreatorHightSpeed();
        return bluetoothBoxAPI.send(hightSpeedCmd.getChannel(), hightSpeedCmd.getCommand(), 3, 1000);
    }

    private SendResult noSleep() {
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(60);
        return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand(), 3, 1000);
    }

    private SendResult sleep() {
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(0);
        return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand(), 3, 1000);
    }

    private SendResult select3F00() {
        CmdCreator selectCmd = new CmdCreatorSelect3F00();
        return bluetoothBoxAPI.send(selectCmd.getChannel(), selectCmd.getCommand(), 3, 5000);
    }

    private SendResult cardInfo() {
        CmdCreator file0016Cmd = new CmdCreator0016File();
        return bluetoothBoxAPI.send(file0016Cmd.getChannel(), file0016Cmd.getCommand(), 3, 2000);
    }

}
