/*
 * The second step of a card write through the asynchronous box API: run wraps the given mac2 in a
 * CmdCreatorWriteMac2 command, sends it and returns sendCmd's result. When the box answers on
 * channel "b3", CmdParsorTac parses the reply and the parser object itself is passed to complete,
 * so the caller reads the TAC from it. API errors and disconnects are forwarded unchanged.
 * WriteCardHelper.loadCreditWriteCard sends the same command and uses the same parser, but blocks
 * for the reply instead of using callbacks.
 */
package com.dratetia.bluetoothboxapi.state;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorWriteMac2;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorTac;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.common_.log.LogHelper;

/**
 * 本状态做的是写卡的第二步：利用mac2执行写卡操作，
 * 写卡返回值将在本类的回调方法内做解析，
 * 得到数据后可调用CmdParsorTac类提供的public方法获取tac。
 */
public class WriteCardState implements BluetoothBoxState {

    /**
     * Held from construction until run uses it, and never changed.
     */
    private String mac2;
    private StateCallback stateCallback;
    private AsynBluetoothBoxAPI bluetoothBoxAPI;

    public WriteCardState(String mac2, StateCallback stateCallback) {
        this.bluetoothBoxAPI = AsynBluetoothBoxAPI.getInstance();
        this.mac2 = mac2;
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean run() {
        LogHelper.LogD("WriteCardState", "正在写卡");
        // mac2 goes to CmdCreatorWriteMac2 as given, with no null or empty check in this class,
        // unlike WriteCardHelper.
        CmdCreator cmd = new CmdCreatorWriteMac2(mac2);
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
                // Replies on other channels are ignored. Parse failures use WRITE_CARD_ERROR,
                // distinct from the codes of the other steps, so the failing step can be told apart.
                if (stateCallback != null) {
                    if (channel.equals("b3")) {
                        try {
                            CmdParsorTac cmdParsorTac = CmdParsorTac.parsor(command);
                            stateCallback.complete(cmdParsorTac);

                        } catch (CommandParsorException e) {
                            stateCallback.onError(BluetoothBoxAPIConstant.WRITE_CARD_ERROR, "写卡失败:" + e.getMessage());
                        }
                    }
                }

            }
        });
    }
}
