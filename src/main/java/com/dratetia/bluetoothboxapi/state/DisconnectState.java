/*
 * A state that closes the link to the box through the shared AsynBluetoothBoxAPI. The API's
 * onDisconnect is the success event for this state, so it is turned into complete(null), while
 * errors are forwarded.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.common_.log.LogHelper;

/**
 * 断开与盒子的连接
 */
public class DisconnectState implements BluetoothBoxState {

    private StateCallback callback;

    public DisconnectState(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("DisconnectState", "正在断开连接");
        AsynBluetoothBoxAPI.getInstance().disconnect(new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
            @Override
            public void onError(int errCode, String message) {
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }

            @Override
            public void onDisconnect() {
                // A disconnect is the expected result here, so it is reported as completion rather
                // than through the callback's onDisconnect.
                if (callback != null) {
                    callback.complete(null);
                }
            }

            @Override
            public void onConnect() {

            }

            @Override
            public void onRecv(String channel, String command) {

            }
        });
        // run returns false whatever disconnect does, so the outcome is known only through the
        // callback.
        return false;
    }
}
