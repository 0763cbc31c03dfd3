/*
 * A state that switches the box into high-speed mode through the asynchronous box API. run sends
 * the CmdCreatorHightSpeed command and returns sendCmd's result. The callback forwards API errors
 * and disconnects, and it judges each reply as either completion or a
 * CHENGE_HIGHT_SPEED_MODE_FAILED error.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.common_.log.LogHelper;

/**
 * 盒子进入高速模式的状态
 */
public class HightSpeedState implements BluetoothBoxState {
    private StateCallback stateCallback;
    private AsynBluetoothBoxAPI bluetoothBoxAPI;

    public HightSpeedState(StateCallback stateCallback) {
        this.bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("HightSpeedState", "正在切换高速模式");
        CmdCreator cmdCreator = new CmdCreatorHightSpeed();
        // run's boolean comes straight from sendCmd, and whether the mode actually changed is
        // known only later in onRecv.
        return bluetoothBoxAPI.sendCmd(cmdCreator.getChannel(), cmdCreator.getCommand(), new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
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
                // Unlike the other states, every reply counts. Anything other than exactly channel
                // "81" with command "7500", including a null channel or command, fails with
                // CHENGE_HIGHT_SPEED_MODE_FAILED.
                if (stateCallback != null) {
                    if (channel != null && channel.equals("81") && command != null && command.equals("7500")) {
                        stateCallback.complete(null);
                    } else {
                        stateCallback.onError(BluetoothBoxAPIConstant.CHENGE_HIGHT_SPEED_MODE_FAILED, "切换高速模式失败");
                    }
                }
            }
        });
    }
}
