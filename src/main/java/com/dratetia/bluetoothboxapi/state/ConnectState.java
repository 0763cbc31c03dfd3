/*
 * A state that opens the Bluetooth link to the box named by bluetoothName. run calls connect on
 * the shared AsynBluetoothBoxAPI and returns its result. Success arrives later as onConnect, which
 * completes the state with null, while errors and disconnects are forwarded to the StateCallback.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.common_.log.LogHelper;

/**
 * 建立蓝牙连接的状态
 */
public class ConnectState implements BluetoothBoxState {

    private String bluetoothName;
    private StateCallback stateCallback;

    public ConnectState(String bluetoothName, StateCallback stateCallback) {
        this.bluetoothName = bluetoothName;
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("ConnectState", "正在连接");
        return AsynBluetoothBoxAPI.getInstance().connect(bluetoothName, new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
            @Override
            public void onError(int errCode, String message) {
                if (stateCallback != null) {
                    stateCallback.onError(errCode, message);
                }
            }

            @Override
            public void onDisconnect() {
                if (stateCallback != null) {
                    stateCallback.onDisconnect();
                }
            }

            // A successful connection is the completion event for this state, so complete carries
            // no data.
            @Override
            public void onConnect() {
                if (stateCallback != null) {
                    stateCallback.complete(null);
                }
            }

            @Override
            public void onRecv(String channel, String command) {
                // Messages from the box during this state are only logged and never reach the
                // callback.
                LogHelper.LogD("ConnectState", "连接状态下收到OBU消息");
            }
        });
    }


}
