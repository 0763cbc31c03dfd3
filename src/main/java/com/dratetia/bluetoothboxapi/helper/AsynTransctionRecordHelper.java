/*
 * Reads card transaction records over the asynchronous Bluetooth API, one request per reply.
 * readCardTransactionRecord resets the shared fields and sends the first request. Each reply
 * reaches bluetoothBoxCallback.onRecv, which parses it, appends the record and calls getOneRecord
 * for the next index. The read ends with a single callback: success once the index reaches
 * maxNumber, or on a parse failure after at least one record; otherwise, or on a send error or
 * disconnect, it ends in failure. All read state lives in fields of the one shared instance.
 */
package com.dratetia.bluetoothboxapi.helper;

import android.util.Log;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0018File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0018File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;

import etc.dratetia.bluetoothboxapi.CardTransactionRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.callback.AsynTransResordCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads card transaction records one at a time. Each reply triggers the next request until the
 * index reaches maxNumber or a reply fails to parse.
 */
public class AsynTransctionRecordHelper {
  private static AsynTransctionRecordHelper instance = null;

  /**
   * Created lazily on first call; every later call returns the same instance, and so the same read
   * state.
   */
  public static AsynTransctionRecordHelper getInstance() {
    if (instance == null) {
      instance = new AsynTransctionRecordHelper();
    }
    return instance;
  }

  private String pinCode;
  private int recordIndex;
  private int maxNumber;
  private AsynBluetoothBoxAPI bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
  private AsynTransResordCallback callback;
  private ServiceStatus serviceStatus;

  private List<CardTransactionRecord> recordList;

  /**
   * Indices are 1-based and incremented before sending: with maxNumber 3, requests go out for 1, 2
   * and 3, and the fourth call reports the result. If maxNumber is zero or negative, the first
   * call reports zero records at once. Returns the send result, or false when the read is
   * finished.
   */
  private boolean getOneRecord() {
    if (recordIndex < maxNumber) {
      recordIndex++;
      CmdCreator cmd = new CmdCreator0018File(pinCode, recordIndex);
      return bluetoothBoxAPI.sendCmd(cmd.getChannel(), cmd.getCommand(), bluetoothBoxCallback);
    } else {
      serviceStatus.setObuCode(0);
      serviceStatus.setServiceCode(0);
      serviceStatus.setMessage("读取" + recordList.size() + "条记录");
      if (callback != null) {
        callback.onTranscationResult(this.serviceStatus, recordList);
      }
      return false;
    }
  }

  /**
   * Drives the loop: every path either sends the next request through getOneRecord or ends the
   * read by calling the caller's callback with the collected list.
   */
  AsynBluetoothBoxAPI.AsynBluetoothBoxCallback bluetoothBoxCallback = new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {

    @Override
    public void onRecv(String channel, String command) {
      try {
        CmdParsor0018File cmdParsor = CmdParsor0018File.parse(command);
        recordList.add(cmdParsor.getRecord());
        // The boolean returned here is ignored, so only onRecv, onError or onDisconnect decide how
        // the read continues.
        getOneRecord();
      } catch (CommandParsorException e) {
        Log.w("ReadTransction", " [" + recordIndex + "]" + command);
        // A parse failure after at least one good record is reported as success, with the raw
        // reply in the message. With no records it is reported as failure.
        if (recordList.size() > 0) {
          serviceStatus.setObuCode(0);
          serviceStatus.setServiceCode(0);
          serviceStatus.setMessage("读取记录成功:" + command);

          if (callback != null) {
            callback.onTranscationResult(serviceStatus, recordList);
          }

        } else {
          serviceStatus.setObuCode(-1);
          serviceStatus.setServiceCode(-1);
          serviceStatus.setMessage("读取记录失败:" + command);
          if (callback != null) {
            callback.onTranscationResult(serviceStatus, recordList);
          }
        }
      }
    }

    public void onError(int errCode, String message) {
      serviceStatus.setObuCode(-1);
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("发送指令失败:" + message);
      if (callback != null) {
        callback.onTranscationResult(serviceStatus, recordList);
      }
    }

    @Override
    public void onDisconnect() {
      serviceStatus.setObuCode(-1);
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("发送指令失败:蓝牙连接断开");
      if (callback != null) {
        callback.onTranscationResult(serviceStatus, recordList);
      }
    }

    @Override
    public void onConnect() {  
    }
  };

  public boolean readCardTransactionRecord(String pinCode, int maxNumber,
      AsynTransResordCallback callback) {
    this.callback = callback;
    recordIndex = 0;
    this.pinCode = pinCode;
    this.maxNumber = maxNumber;
    // A new status and list are made for each read, so each call's callback gets its own objects.
    serviceStatus = new ServiceStatus();
    recordList = new ArrayList<CardTransactionRecord>();
    return getOneRecord();

  }
}
