/*
 * Turns the callback-driven link into blocking calls. A connect by device goes straight to
 * BluetoothState with a 5-second timeout, a connect by name goes through AsynBluetoothBoxAPI, and
 * send turns channel plus command into one byte array for BluetoothState.send. Each call passes a
 * callback that counts down a CountDownLatch and then waits on that latch, so what the callback
 * wrote on the worker thread is visible once the wait returns. init must run first for link events
 * to reach the global receiver.
 */
package com.dratetia.bluetoothboxapi.bluetoothapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.bluetoothstatusapi.callback.ConnectCallback;
import com.dratetia.bluetoothstatusapi.controller.BluetoothStateManager;
import com.dratetia.common_.util.Utils;
import com.dratetia.newbluetoothapi.Receiver;

import etc.dratetia.bluetoothboxapi.BluetoothGloableReceiver;
import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.exception.BluetoothObuExecption;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking form of AsynBluetoothBoxAPI: each call waits on the caller's thread for its outcome, so
 * it must not be called from a callback of the asynchronous API.
 */
public class BluetoothBoxAPI {
    /**
     * Created with the class, so every caller shares one gloableReceiver and one asynAPI.
     */
    private static final BluetoothBoxAPI instance = new BluetoothBoxAPI();

    public static BluetoothBoxAPI getInstance() {
        return instance;
    }

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    /**
     * Passed to every BluetoothState.send: 10 ms between frames, each frame written up to 3 more
     * times, and 400 ms for each frame's acknowledgement.
     */
    private static final int DELAY = 10, FRAME_RECOUNT = 3, FRAME_TIMEOUT = 400;

    private final AsynBluetoothBoxAPI asynAPI = AsynBluetoothBoxAPI.getInstance();
    /**
     * Null until init; connect(device) checks it before forwarding link events.
     */
    private BluetoothGloableReceiver gloableReceiver;

    public void init(BluetoothGloableReceiver receiver) {
        this.gloableReceiver = receiver;
        asynAPI.init(receiver);
    }

    /**
     * The outcome of a connect: both codes 0, or both the error code.
     */
    private static class Outcome {
        /**
         * Only the first finish counts down, so a later call cannot change the status the caller
         * already holds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final ServiceStatus status = new ServiceStatus();

        synchronized void finish(int code, String message) {
            if (done.getCount() > 0) {
                status.setServiceCode(code);
                status.setObuCode(code);
                status.setMessage(message);
                done.countDown();
            }
        }

        /**
         * If the waiting thread is interrupted, this returns before any finish, with the interrupt
         * flag set again and status as its constructor left it.
         */
        ServiceStatus await() {
            BluetoothBoxAPI.await(done);
            return status;
        }
    }

    /**
     * The callback given here stays as BluetoothState's connectCallback after this returns, so
     * later drops of the link still reach the global receiver through onDisconnect.
     */
    public ServiceStatus connect(BluetoothDevice device) {
        final Outcome outcome = new Outcome();
        try {
            BluetoothStateManager.instance().getmBluetoothState().connect(device, CONNECT_TIMEOUT, new ConnectCallback() {
                @Override
                public void onConnect() {
                    if (gloableReceiver != null) {
                        gloableReceiver.onConnect();
                    }
                    outcome.finish(0, "连接成功");
                }

                @Override
                public void onDisconnect() {
                    if (gloableReceiver != null) {
                        gloableReceiver.onDisconnect();
                    }
                }

                @Override
                public void onTimeout() {
                    outcome.finish(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, "连接蓝牙超时");
                }

                @Override
                public void onError(String errMessage) {
                    outcome.finish(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "连接蓝牙失败:" + errMessage);
                }
            });
        } catch (BluetoothObuExecption e) {
            // BluetoothState refuses a connect unless it is idle, scanning or disconnected;
            // finishing here keeps await from blocking.
            outcome.finish(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "连接蓝牙失败:" + e.getMessage());
        }
        return outcome.await();
    }

    /**
     * Connects the box at address; with no address, scans for a box whose name ends in name, or
     * for any named box when name is null too.
     */
    public ServiceStatus connect(String name, String address) {
        if (address != null) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            return connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
        final Outcome outcome = new Outcome();
        // A null name becomes an empty suffix before it reaches the asynchronous connect.
        boolean started = asynAPI.connect(name == null ? "" : name, new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
            @Override
            public void onRecv(String channel, String data) {
            }

            @Override
            public void onConnect() {
                outcome.finish(0, "连接成功");
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                outcome.finish(errorCode, errMessage);
            }
        });
        // When the asynchronous connect did not start, no callback will come, so the outcome is
        // finished here; otherwise await would never return.
        if (!started) {
            outcome.finish(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "连接蓝牙失败");
        }
        return outcome.await();
    }

    /**
     * Returns once the box has gone; at once when nothing was connected.
     */
    public void disconnect() {
        final CountDownLatch done = new CountDownLatch(1);
        boolean started = asynAPI.disconnect(new AsynBluetoothBoxAPI.AsynBluetoothBoxCallback() {
            @Override
            public void onRecv(String channel, String data) {
            }

            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect() {
                done.countDown();
            }

            @Override
            public void onError(int errorCode, String errMessage) {
            }
        });
        // Waits only when the disconnect started, since otherwise no onDisconnect follows.
        if (started) {
            await(done);
        }
    }

    /**
     * Sends once, with a reply due within 3 seconds.
     */
    public SendResult send(String channel, String command) {
        // reCount 0 means the packet goes only once.
        return send(channel, command, 0, 3000);
    }

    /**
     * Sends command on channel, both hex text, and waits for the reply: errCode 0 with the reply's
     * channel and data, SEND_DATA_TIMEOUT when none came after reCount more tries of timeoutMs
     * each, or BLUETOOTH_DISCONNECT when the link could not take it.
     */
    public SendResult send(String channel, String command, int reCount, int timeoutMs) {
        final SendResult result = new SendResult();
        result.setSendChannel(channel);
        result.setSendData(command);
        final CountDownLatch done = new CountDownLatch(1);
        try {
            // The channel byte leads the command, e.g. channel a3 with a 10-byte command makes 11
            // bytes. The null callback keeps the ConnectCallback given at connect.
            BluetoothStateManager.instance().getmBluetoothState().send(Utils.hexStringTobytes(channel + command),
                    DELAY, reCount, FRAME_RECOUNT, timeoutMs, FRAME_TIMEOUT, new Receiver() {
                        @Override
                        public boolean onSendTimeout(byte[] data) {
                            result.setErrCode(BluetoothBoxAPIConstant.SEND_DATA_TIMEOUT);
                            result.setErrMessage("发送指令超时");
                            done.countDown();
                            return true;
                        }

                        @Override
                        public boolean onRecv(String recvChannel, byte[] data) {
                            result.setRecvChannel(recvChannel);
                            result.setRecvData(Utils.bytesToHexString(data));
                            done.countDown();
                            return true;
                        }
                    }, null);
        } catch (BluetoothObuExecption e) {
            // Any refused send is reported as BLUETOOTH_DISCONNECT, whether the link is down or a
            // previous command is still sending.
            result.setErrCode(BluetoothBoxAPIConstant.BLUETOOTH_DISCONNECT);
            result.setErrMessage(e.getMessage());
            return result;
        }
        await(done);
        return result;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns, so a caller may receive a result its
            // callback never filled.
            Thread.currentThread().interrupt();
        }
    }
}
