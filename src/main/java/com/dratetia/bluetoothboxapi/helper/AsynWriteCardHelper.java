/*
 * Writes a MAC2 value to the card by running a WriteCardState and reports the outcome through the
 * caller's callback as a ServiceStatus. loadCreditWriteCard stores the callback and a fresh status
 * in fields of the shared instance before starting the state, and writeCardCallback reads them
 * when the state finishes.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.state.BluetoothBoxState;
import com.dratetia.bluetoothboxapi.state.WriteCardState;

import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.callback.AsynWriteCardCallback;

public class AsynWriteCardHelper {
  private AsynWriteCardCallback callback;
  private ServiceStatus serviceStatus;
  
  private static AsynWriteCardHelper instance;

  public static AsynWriteCardHelper getInstance() {
    if (instance == null) {
      instance = new AsynWriteCardHelper();
    }
    return instance;
  }

  /**
   * Does nothing when no callback was given. The error and disconnect paths set only serviceCode
   * and message, so obuCode keeps whatever value a new ServiceStatus starts with.
   */
  BluetoothBoxState.StateCallback writeCardCallback = new BluetoothBoxState.StateCallback() {

    @Override
    public void complete(Object object) {
      if (callback != null) {
        serviceStatus.setMessage("写卡成功");
        serviceStatus.setServiceCode(0);
        serviceStatus.setObuCode(0);
        callback.onResult(serviceStatus);
      }
    }

    @Override
    public void onError(int errCode, String errMessage) {
      if (callback != null) {
        serviceStatus.setServiceCode(-1);
        serviceStatus.setMessage("写MAC2失败：" + errMessage);
        callback.onResult(serviceStatus);
      }
    }

    @Override
    public void onDisconnect() {
      if (callback != null) {
        serviceStatus.setServiceCode(-1);
        serviceStatus.setMessage("写MAC2失败：蓝牙连接断开");
        callback.onResult(serviceStatus);
      }
    }
  };

  public boolean loadCreditWriteCard(String mac2, final AsynWriteCardCallback callback) {
    this.callback = callback;
    
    serviceStatus = new ServiceStatus();

    BluetoothBoxState writeCardState  =new WriteCardState(mac2, writeCardCallback);
    // Returns what the state's run() returns; the outcome itself arrives later through
    // writeCardCallback.
    return writeCardState.run();
  }

}
