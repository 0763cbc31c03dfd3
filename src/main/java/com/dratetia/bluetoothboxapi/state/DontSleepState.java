/*
 * A state that sends the box a CmdCreatorDontSleep command built with 30 through the asynchronous
 * box API. run returns sendCmd's result. The state completes with null data when a reply arrives
 * on channel "c1", and errors and disconnects are forwarded to the StateCallback.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.common_.log.LogHelper;

/**
 * 发送不休眠命令
 */
public class DontSleepState implements BluetoothBoxState {
    private StateCallback stateCallback;
    private AsynBluetoothBoxAPI bluetoothBoxAPI;

    public DontSleepState(StateCallback stateCallback) {
        this.bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("DontSleepState", "正在下发不休眠指令");
        // 30 is passed to CmdCreatorDontSleep as is, whereas WriteCardHelper's sleep method builds
        // the same command type with 0.
        CmdCreator dontSleepCmd = new CmdCreatorDontSleep(30);
        return bluetoothBoxAPI.sendCmd(dontSleepCmd.getChannel(), dontSleepCmd.getCommand(), new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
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
                // Only a "c1" reply ends the state, and its content is not examined; replies on
                // other channels are ignored.
                if (channel.equals("c1")) {
                    if (stateCallback != null) {
                        stateCallback.complete(null);
                    }
                }
            }
        });
    }
}
