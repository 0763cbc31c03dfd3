/*
 * Collects card consumption records by sending one 0019 read command for each record through the
 * shared AsynBluetoothBoxAPI. readCardConsumeRecord resets the index, limit, status and record
 * list on every call, then getOneRecord sends the first command. The callback field's onRecv
 * parses each reply, appends the record and calls getOneRecord again. A send error or disconnect
 * reports failure together with whatever records were already collected.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0019File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0019File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.callback.AsynConsumeRecordCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads consumption records one at a time. Each reply triggers the next request until maxnumber is
 * reached or a reply fails to parse.
 */
public class AsynConsumeRecordHelper {
    /**
     * Number of the record most recently requested; it is 0 before the first send.
     */
    private int recordIndex;
    /**
     * With a limit of 0 or less, the first getOneRecord call reports an empty list as success and
     * returns false, so a false return does not by itself mean failure.
     */
    private int maxnumber;
    ServiceStatus serviceStatus;
    private AsynBluetoothBoxAPI bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
    private static AsynConsumeRecordHelper instance;
    /**
     * Holds records in request order; it is passed as it is to the caller on success, on failure
     * and on a partial result.
     */
    List<CardConsumeRecord> cardRecordList;
    private AsynConsumeRecordCallback consumeRecordCallback;

    public static AsynConsumeRecordHelper getInstance() {
        if (instance == null) {
            instance = new AsynConsumeRecordHelper();
        }
        return instance;
    }

    /**
     * recordIndex is incremented before the command is built, so the first record requested is 1.
     * Once the index reaches maxnumber, the collected list is reported as success and nothing more
     * is sent.
     */
    private boolean getOneRecord() {
        boolean isSuccess = false;
        if (maxnumber > recordIndex) {
            recordIndex = recordIndex + 1;
            CmdCreator0019File cmd = new CmdCreator0019File(recordIndex);
            // Replies come back through the callback field, not as a return value; isSuccess only
            // reports whether the send was accepted.
            isSuccess = bluetoothBoxAPI.sendCmd(cmd.getChannel(), cmd.getCommand(),
                    callback);

        } else {
            if (consumeRecordCallback != null) {
                serviceStatus.setServiceCode(0);
                serviceStatus.setMessage("成功获取消费过程"+recordIndex+"条文件");
                serviceStatus.setObuCode(0);
                consumeRecordCallback.onResult(serviceStatus, cardRecordList);
            }
        }

        return isSuccess;
    }

    /**
     * The value returned is the result of sending the first command; later commands are sent from
     * onRecv, and their send results are not checked.
     */
    public boolean readCardConsumeRecord(int maxNumber, AsynConsumeRecordCallback callback) {
        recordIndex = 0;
        maxnumber = maxNumber;
        serviceStatus = new ServiceStatus();
        cardRecordList = new ArrayList<CardConsumeRecord>();
        consumeRecordCallback = callback;
        return getOneRecord();
    }

    /**
     * Shared handler for every record request; it reads the current recordIndex to know which
     * record a reply belongs to.
     */
    AsynBluetoothBoxAPI.AsynBluetoothBoxCallback callback = new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
        @Override
        public void onConnect() {

        }

        @Override
        public void onError(int errCode, String message) {
            // Failure is reported with the records gathered so far; the list is not cleared.
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("发送指令失败:" + message);
            serviceStatus.setObuCode(-1);
            if (consumeRecordCallback != null) {
                consumeRecordCallback.onResult(serviceStatus, cardRecordList);
            }
        }

        @Override
        public void  onDisconnect() {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("发送指令失败:蓝牙连接断开");
            serviceStatus.setObuCode(-1);
            if (consumeRecordCallback != null) {
                consumeRecordCallback.onResult(serviceStatus, cardRecordList);
            }
        }

        @Override
        public void onRecv(String channel, String command) {
            CmdParsor0019File cmdParsor = null;
            try {
                cmdParsor = CmdParsor0019File.parse(command);
            } catch (CommandParsorException e) {
                // recordIndex is the record that failed, so records 1 to recordIndex-1 were read.
                // For example, with a limit of 10 where record 4 fails to parse, three records are
                // reported as a success. If record 1 fails, it is a failure and the raw reply goes
                // into the message.
                if (recordIndex > 1) {
                    serviceStatus.setServiceCode(0);
                    serviceStatus.setMessage("成功获取消费过程" + (recordIndex - 1) + "条文件");
                    serviceStatus.setObuCode(0);
                    if (consumeRecordCallback != null) {
                        consumeRecordCallback.onResult(serviceStatus, cardRecordList);
                    }
                } else {
                    serviceStatus.setServiceCode(-1);
                    serviceStatus.setMessage("获取消费过程文件失败:" + command);
                    serviceStatus.setObuCode(-1);
                    if (consumeRecordCallback != null) {
                        consumeRecordCallback.onResult(serviceStatus, cardRecordList);
                    }
                }
                // Stops the sequence here; without this return, no record would be added but
                // getOneRecord would still be called.
                return;
            }
            cardRecordList.add(cmdParsor.getCardConsumeRecord());
            LogHelper.LogI("ReadCardConsume", "[" + recordIndex + "]" + command);
            // Sends the next request or reports completion. For example, with a limit of 2, after
            // the reply to record 2 the check 2 > 2 fails and two records are reported.
            getOneRecord();
        }
    };
}
