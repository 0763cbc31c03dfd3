/*
 * Reads a card's details asynchronously by running box states in a fixed chain: high speed,
 * don't-sleep, change-content, card-info, then balance. Each state's complete callback starts the
 * next state. getCardInformation creates a fresh ServiceStatus and CardInformation and stores the
 * caller's callback; the state callbacks then fill these shared fields as replies arrive. The
 * card-info step copies the parsed fields and the balance step adds the balance and reports
 * success. isBusy lets only one request run at a time: it is set when a request is accepted and
 * cleared by the final success or by any error or disconnect.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0015File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorCardBalance;
import com.dratetia.bluetoothboxapi.state.BalanceState;
import com.dratetia.bluetoothboxapi.state.BluetoothBoxState;
import com.dratetia.bluetoothboxapi.state.CardInfoState;
import com.dratetia.bluetoothboxapi.state.ChangeContentState;
import com.dratetia.bluetoothboxapi.state.DontSleepState;
import com.dratetia.bluetoothboxapi.state.HightSpeedState;

import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.callback.AsynGetCardInfoCallback;

public class AsynCardInfoHelper {
    /**
     * True from the moment a request is accepted until its last callback; while true,
     * getCardInformation returns false and starts nothing.
     */
    private boolean isBusy = false;
    /**
     * Replaced at the start of each request, so a caller holding the previous object does not see
     * later writes.
     */
    private CardInformation cardInfo;
    private ServiceStatus serviceStatus;
    private AsynGetCardInfoCallback callback;

    private static AsynCardInfoHelper instance;

    /**
     * Lazily created single instance, so the isBusy guard applies to every caller that goes
     * through getInstance.
     */
    public static AsynCardInfoHelper getInstance() {
        if (instance == null) {
            instance = new AsynCardInfoHelper();
        }
        return instance;
    }

    /**
     * The state callbacks below refer to fields declared further down; this works because those
     * fields are read only when a callback fires, after construction has finished.
     */
    BluetoothBoxState hightSpeedState = new HightSpeedState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object object) {
            dontSleepState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            // Each failure path records the error, then reportFailure clears isBusy so a new
            // request can start and hands the error to the caller.
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败:" + errMessage);
            reportFailure();
        }

        @Override
        public void onDisconnect() {
            // A disconnect marks the obu code with -1, while an error marks the service code, so a
            // caller can tell the two apart.
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("蓝牙已断开");
            reportFailure();
        }
    });

    BluetoothBoxState dontSleepState = new DontSleepState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object object) {
            changeContentState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败:" + errMessage);
            reportFailure();
        }

        @Override
        public void onDisconnect() {
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("蓝牙已断开");
            reportFailure();
        }
    });

    /**
     * Fourth step: copies ten fields from the parsed 0015 reply into cardInfo before it moves on
     * to the balance read.
     */
    BluetoothBoxState cardInfoState = new CardInfoState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object object) {
            // complete receives the parser object as a plain Object, so this step relies on
            // CardInfoState passing a CmdParsor0015File.
            CmdParsor0015File cmdParsor = (CmdParsor0015File) object;
            cardInfo.setCardId(cmdParsor.getCardInfo().getCardId());
            cardInfo.setCardType(cmdParsor.getCardInfo().getCardType());
            cardInfo.setCardVersion(cmdParsor.getCardInfo().getCardVersion());
            cardInfo.setProvider(cmdParsor.getCardInfo().getProvider());
            cardInfo.setSignedDate(cmdParsor.getCardInfo().getSignedDate());
            cardInfo.setExpiredDate(cmdParsor.getCardInfo().getExpiredDate());
            cardInfo.setVehicleNumber(cmdParsor.getCardInfo().getVehicleNumber());
            cardInfo.setUserType(cmdParsor.getCardInfo().getUserType());
            cardInfo.setPlateColor(cmdParsor.getCardInfo().getPlateColor());
            cardInfo.setVehicleMode(cmdParsor.getCardInfo().getVehicleMode());
            balanceState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败:" + errMessage);
            reportFailure();
        }

        @Override
        public void onDisconnect() {
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("蓝牙已断开");
            reportFailure();
        }
    });

    BluetoothBoxState balanceState = new BalanceState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object object) {
            CmdParsorCardBalance cmdParsor = (CmdParsorCardBalance) object;
            // The balance is turned into text by string concatenation; for example, a value of
            // 1500 is stored as "1500".
            cardInfo.setBalance(cmdParsor.getBalance() + "");

            // On success the caller's callback is reached here, after the balance read. Failure
            // paths reach it through reportFailure.
            if (callback != null) {
                serviceStatus.setMessage("获取卡片信息成功");
                serviceStatus.setServiceCode(0);
                serviceStatus.setObuCode(0);
                callback.onResult(serviceStatus, cardInfo);
            }
            // Cleared even when no callback was given, so a later request can still start.
            isBusy = false;
        }

        @Override
        public void onError(int errCode, String errMessage) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败:" + errMessage);
            reportFailure();
        }

        @Override
        public void onDisconnect() {
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("蓝牙已断开");
            reportFailure();
        }
    });

    /**
     * Third step; success moves on to the card-info read.
     */
    ChangeContentState changeContentState = new ChangeContentState(new BluetoothBoxState.StateCallback() {
        @Override
        public void complete(Object object) {
            cardInfoState.run();
        }

        @Override
        public void onError(int errCode, String errMessage) {
            serviceStatus.setServiceCode(-1);
            serviceStatus.setMessage("获取卡片信息失败:" + errMessage);
            reportFailure();
        }

        @Override
        public void onDisconnect() {
            serviceStatus.setObuCode(-1);
            serviceStatus.setMessage("蓝牙已断开");
            reportFailure();
        }
    });

    /**
     * Ends a failed request: a new request may start, and the caller gets the recorded error.
     */
    private void reportFailure() {
        isBusy = false;
        if (callback != null) {
            callback.onResult(serviceStatus, cardInfo);
        }
    }

    /**
     * Synchronized so two callers cannot both pass the isBusy check together. It returns true only
     * when the first state accepted the run. If the helper is busy, it returns false and leaves
     * the running request's callback and data untouched.
     */
    public synchronized boolean getCardInformation(AsynGetCardInfoCallback callback) {
        boolean isSuccess = false;
        if (!isBusy) {
            isBusy = true;
            this.callback = callback;
            serviceStatus = new ServiceStatus();
            cardInfo = new CardInformation();
            // Only the start is synchronous; the result reaches the callback later through the
            // chain of states.
            isSuccess = hightSpeedState.run();
            // When the first state refuses to run, no callback follows, so the busy flag has to be
            // reset here or every later call would be refused.
            if (!isSuccess) {
                isBusy = false;
            }
        }
        return isSuccess;
    }
}
