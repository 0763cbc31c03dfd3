/*
 * A state that sends a fixed command string on channel "a3" through the asynchronous box API. It
 * completes with null data on the first reply it receives. Unlike most states it builds no
 * CmdCreator and parses nothing.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;

/**
 * 发送切换卡片目录指令的状态
 */
public class ChangeContentState implements BluetoothBoxState {
    private StateCallback stateCallback;
    AsynBluetoothBoxAPI bluetoothBoxAPI;

    public ChangeContentState(StateCallback stateCallback) {
        bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;

    }

    @Override
    public boolean run() {
        // The channel and command are literals here, and run returns sendCmd's result.
        return bluetoothBoxAPI.sendCmd("a3", "010700A40000021001", new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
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

            @Override
            public void onConnect() {

            }

            @Override
            public void onRecv(String channel, String command) {
                // Neither the channel nor the content of the reply is checked, so any reply
                // completes the state with null.
                if (stateCallback != null) {
                    stateCallback.complete(null);
                }
            }
        });
    }
}
