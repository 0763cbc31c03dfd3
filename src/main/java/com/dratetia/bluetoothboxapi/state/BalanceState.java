/*
 * A state that asks the card for its balance through the asynchronous box API. run sends a
 * CmdCreatorGetBalance command and returns sendCmd's boolean, while the result arrives later
 * through the anonymous callback. That callback forwards errors and disconnects, ignores connect
 * events, and on a reply from channel "b3" passes the parsed CmdParsorCardBalance to complete.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetBalance;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorCardBalance;
import com.dratetia.common_.log.LogHelper;

/**
 * 获取金额的状态
 */

public class BalanceState implements BluetoothBoxState {
    /**
     * Taken from the shared AsynBluetoothBoxAPI singleton when the state is built.
     */
    private AsynBluetoothBoxAPI bluetoothBoxAPI;
    private StateCallback stateCallback;

    public BalanceState(StateCallback stateCallback) {
        bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("BalanceState", "正在获取卡内金额");
        CmdCreator cmd = new CmdCreatorGetBalance();
        return bluetoothBoxAPI.sendCmd(cmd.getChannel(), cmd.getCommand(), new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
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
                // Only a reply on channel "b3" completes the state, and a reply on any other
                // channel fires no callback at all.
                if(channel.equals("b3")){
                    if(stateCallback != null){
                        CmdParsorCardBalance cmdParsor = CmdParsorCardBalance.parse(command);
                        stateCallback.complete(cmdParsor);
                    }
                }
            }
        });
    }
}
