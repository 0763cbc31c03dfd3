/*
 * A state that reads the card's 0015 file through the asynchronous box API. run sends a
 * CmdCreatorGetCardInfo command and returns sendCmd's boolean. The reply is handled later in the
 * anonymous callback, which parses it with CmdParsor0015File and passes the result to complete, or
 * reports a parse failure through onError. Errors and disconnects raised by the API are forwarded
 * unchanged.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetCardInfo;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0015File;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

/**
 * 获取卡片0015文件信息的状态
 */
public class CardInfoState implements BluetoothBoxState {

    private StateCallback stateCallback;
    AsynBluetoothBoxAPI bluetoothBoxAPI;

    public CardInfoState(StateCallback stateCallback) {
        bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("CardInfoState", "正在获取0015文件");
        CmdCreator cmd = new CmdCreatorGetCardInfo();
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
                // This test uses endsWith rather than equals, so "b3" matches, and so does any
                // longer channel name that ends in "b3".
                if (channel.endsWith("b3")) {
                    if (stateCallback != null) {
                        try {
                            CmdParsor0015File cmdParsor = CmdParsor0015File.parse(command);
                            stateCallback.complete(cmdParsor);
                        } catch (CommandParsorException e) {
                            // Parse failures are reported with error code 0, and the message is a
                            // fixed prefix followed by the parser's message.
                            stateCallback.onError(0, "获取卡片信息失败: " + e.getMessage());
                        }

                    }
                }
            }
        });
    }
}
