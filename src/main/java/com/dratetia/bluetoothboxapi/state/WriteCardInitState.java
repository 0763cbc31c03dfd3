/*
 * The first step of a card write: run builds a CmdCreatorGetMac1 command from values stored by the
 * constructor, sends it through the asynchronous box API and returns sendCmd's result. A reply on
 * channel "b3" is parsed by CmdParsorMac1, and the parser object is passed to complete. A parse
 * failure becomes onError with PARSOR_COMMAND_ERROR. API errors and disconnects are forwarded
 * unchanged. The actual write is done afterwards by WriteCardState with a mac2.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetMac1;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorMac1;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.bluetoothboxapi.excepetion.BluetoothFailedExecption;
import com.dratetia.common_.log.LogHelper;

/**
 * 本状态做的是写卡的第一步：获取MAC1
 * 返回数据解析为CmdParsorMac1后通过回调返回
 */

public class WriteCardInitState implements BluetoothBoxState {
    private String cardId;
    private int credit;
    private String terminalNo;
    private String pinCode;
    private String procType;
    private String keyIndex;
    private StateCallback stateCallback;
    private AsynBluetoothBoxAPI bluetoothBoxAPI;

    public WriteCardInitState(StateCallback stateCallback, String cardId,// 初始化 写卡参数
                              int credit, String terminalNo, String pinCode,
                              String procType, String keyIndex) {

        // The API singleton is fetched here, so every state built this way shares one connection
        // object.
        bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.stateCallback = stateCallback;
        this.cardId = cardId;
        this.credit = credit;
        this.terminalNo = terminalNo;
        this.pinCode = pinCode;
        this.procType = procType;
        this.keyIndex = keyIndex;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("WriteCardInitState", "正在获取MAC1");
        // The command is built from credit, terminalNo, pinCode, procType and keyIndex, in that
        // order.
        CmdCreator cmd = new CmdCreatorGetMac1(credit, terminalNo, pinCode, procType, keyIndex);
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
                // Only a "b3" reply is handled, so the state finishes on a "b3" reply, an error or
                // a disconnect, and other replies are ignored.
                if (channel.equals("b3")) {
                    if (stateCallback != null) {
                        try {
                            CmdParsorMac1 cmdParsor = CmdParsorMac1.parsor(command);
                            stateCallback.complete(cmdParsor);
                        } catch (BluetoothFailedExecption bluetoothFailedExecption) {
                            // Parse failures carry PARSOR_COMMAND_ERROR and the exception's own
                            // message, with no prefix added.
                            stateCallback.onError(BluetoothBoxAPIConstant.PARSOR_COMMAND_ERROR, bluetoothFailedExecption.getMessage());
                        }
                    }
                }
            }
        });
    }
}
