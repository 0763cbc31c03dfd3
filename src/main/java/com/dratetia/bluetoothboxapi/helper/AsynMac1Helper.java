/*
 * Obtains a MAC1 for a credit load by running box states in order: high speed, don't-sleep,
 * card-info, then a write-card-init state built from the stored request values. loadCreditGetMac1
 * stores the card id, credit, terminal number, pin code, process type and key index in fields that
 * the later callbacks read, then starts the first state. The card-info step goes on only if the
 * card in the box matches the requested id. Every outcome reaches the caller through
 * callback.onResult with a ServiceStatus; errors, disconnects and a card mismatch set the obu code
 * to -1, while success sets both codes to 0 and fills serviceInfo.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0015File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorMac1;
import com.dratetia.bluetoothboxapi.state.BluetoothBoxState;
import com.dratetia.bluetoothboxapi.state.CardInfoState;
import com.dratetia.bluetoothboxapi.state.DontSleepState;
import com.dratetia.bluetoothboxapi.state.HightSpeedState;
import com.dratetia.bluetoothboxapi.state.WriteCardInitState;

import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.callback.AsynGetMac1Callback;

public class AsynMac1Helper {

    /**
     * The values of the current request; a new call to loadCreditGetMac1 overwrites all of them.
     */
    private String cardId;
    private int credit;
    private String terminalNo;
    private String pinCode;
    private String procType;
    private String keyIndex;
    /**
     * Replaced on each call; every step writes its result into this object before calling back.
     */
    private ServiceStatus serviceStatus;
    private  AsynGetMac1Callback callback;
    private static AsynMac1Helper instance;

    /**
     * Lazily created single instance shared by all callers.
     */
    public static AsynMac1Helper getInstance() {
        if (instance == null) {
            instance = new AsynMac1Helper();
        }
        return instance;
    }

    /**
     * Returns whether the first state accepted the run; the MAC1 itself arrives later through the
     * callback.
     */
    public boolean loadCreditGetMac1(String cardId, int credit, String terminalNo, String pinCode, String procType, String keyIndex,
                                     AsynGetMac1Callback callback) {
        serviceStatus = new ServiceStatus();
        this.cardId = cardId;
        this.credit = credit;
        this.terminalNo = terminalNo;
        this.pinCode = pinCode;
        this.procType = procType;
        this.keyIndex = keyIndex;
        this.callback = callback;
        return hightSpeedState.run();
    }


    /**
     * Final step: it receives a CmdParsorMac1 from WriteCardInitState and turns it into the
     * service info string.
     */
    private BluetoothBoxState.StateCallback writeInitStateCallback = new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object obj) {
            // With no callback, a successful result is dropped and nothing is recorded in
            // serviceStatus.
            if (callback != null) {
                CmdParsorMac1 cmdParsor = (CmdParsorMac1) obj;
                // Builds a query-string style result with the card id, credit, card random,
                // balance, MAC1 and serial. Balance and serial are text, so they take %s.
                String serviceInfo = String.format("a_cid=%s&a_pt=%d&a_rnd=%s&a_cbb=%s&a_m1=%s&a_on=%s",
                        cardId,//a_cid  0
                        credit,//a_pt       1
                        cmdParsor.getIcRandom(),//a_rnd  2
                        cmdParsor.getBalance(),//a_cbb    3
                        cmdParsor.getMac1(), //a_m1  4
                        cmdParsor.getSerial());//a_on   5
                // Only success sets the service code; the failure paths leave it at whatever a new
                // ServiceStatus starts with.
                serviceStatus.setObuCode(0);
                serviceStatus.setServiceCode(0);
                serviceStatus.setServiceInfo(serviceInfo);
                callback.onResult(serviceStatus);
            }
        }

        @Override
        public void onError(int errCode, String errMessage) {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:" + errMessage);
                callback.onResult(serviceStatus);
            }
        }

        @Override
        public void onDisconnect() {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:蓝牙连接断开");
                callback.onResult(serviceStatus);
            }
        }
    };

    /**
     * First step; success moves on to the don't-sleep state.
     */
    private BluetoothBoxState hightSpeedState = new HightSpeedState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object obj) {
            dontSleepState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:" + errMessage);
                callback.onResult(serviceStatus);
            }
        }

        @Override
        public void onDisconnect() {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:蓝牙连接断开");
                callback.onResult(serviceStatus);
            }
        }
    });

    /**
     * Second step; success moves on to reading the card file.
     */
    private BluetoothBoxState dontSleepState = new DontSleepState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object obj) {
            cardInfoState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:" + errMessage);
                callback.onResult(serviceStatus);
            }
        }

        @Override
        public void onDisconnect() {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:蓝牙连接断开");
                callback.onResult(serviceStatus);
            }
        }
    });

    /**
     * Third step: it checks the card before any write-init command is sent.
     */
    private BluetoothBoxState cardInfoState = new CardInfoState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object obj) {
            CmdParsor0015File cmd = (CmdParsor0015File) obj;
            // Exact, case-sensitive string equality, so for example an id that differs only in
            // letter case or leading zeros counts as a mismatch.
            if (cmd.getCardInfo().getCardId().equals(cardId)) {
                // A new state is built for each match, holding the parameter values that the
                // fields have at this moment.
                BluetoothBoxState state = new WriteCardInitState(writeInitStateCallback, cardId, credit, terminalNo, pinCode, procType, keyIndex);
                // The return value is not checked; the outcome arrives only through
                // writeInitStateCallback.
                state.run();
            } else {
                if (callback != null) {
                    serviceStatus.setObuCode(-1);
                    // A card mismatch ends the request without sending the write-init command.
                    serviceStatus.setMessage("获取MAC1失败:卡号不相符");
                    callback.onResult(serviceStatus);
                }
            }
        }

        @Override
        public void onError(int errCode, String errMessage) {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:" + errMessage);
                callback.onResult(serviceStatus);
            }
        }

        @Override
        public void onDisconnect() {
            if (callback != null) {
                serviceStatus.setObuCode(-1);
                serviceStatus.setMessage("获取MAC1失败:蓝牙连接断开");
                callback.onResult(serviceStatus);
            }
        }
    });



}
