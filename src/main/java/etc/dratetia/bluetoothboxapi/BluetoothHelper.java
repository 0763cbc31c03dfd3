/*
 * Wraps the box API singleton behind a lazily created helper that connects, disconnects, reports
 * connection state and exchanges hex command strings with an IC card or an ESAM. The first
 * getInstance call builds the helper and starts a background thread that owns a Looper and runs
 * the state manager and box API init, with a receiver that only logs. reset and sendApdu share one
 * flow: an optional CmdCreatorDontSleep command, then the hex command over channel "a3" for card
 * type 1 or "a4" otherwise, then a check of the reply. Results come back as maps with the keys
 * serviceCode, serviceInfo and message.
 */
package etc.dratetia.bluetoothboxapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothstatusapi.controller.BluetoothStateManager;
import com.dratetia.bluetoothstatusapi.state.BluetoothState;
import com.dratetia.common_.log.LogHelper;
import com.dratetia.common_.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothHelper {
    /**
     * Set once by whichever getInstance overload runs first; both overloads share it.
     */
    private static BluetoothHelper instance;
    /**
     * Hex prefix that sendApdu compares against, in lower and upper case, to decide whether to
     * send the CmdCreatorDontSleep command before the APDU.
     */
    private String selectDir;
    private CountDownLatch countDownLatch;
    /**
     * Shared by every helper; its callbacks only write to the log, so connect, disconnect and
     * box-initiated messages have no other effect here.
     */
    private final static BluetoothGloableReceiver gloableReceiver = new BluetoothGloableReceiver() {
        @Override
        public void onDisconnect() {
            Log.d("init", "连接断开");
        }

        @Override
        public void onConnect() {
            Log.d("init", "蓝牙连接");
        }

        @Override
        public void onRecv(byte[] message) {
            Log.d("init", "收到蓝牙盒子主动发来的消息：" + Utils.bytesToHexString(message));
        }
    };

    /**
     * Only the first call, which makes the instance, runs initialize and so starts the init thread.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothHelper();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Same as the Context overload: only the first call starts the init thread.
     */
    public static BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Direct construction does not call initialize, so no init thread starts unless the caller
     * runs it.
     */
    public BluetoothHelper() {
        countDownLatch = new CountDownLatch(1);
        selectDir = "00a4000002";
    }

    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    /**
     * 在带Looper的新线程中初始化蓝牙盒子接口
     */
    public void initialize() {
        // initialize returns at once, so the box API may not be initialized yet when getInstance
        // hands back the helper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare must run before loop on this thread; loop then blocks, so the thread
                // lives as long as its Looper and is the thread on which
                // BluetoothStateManager.instance and the box API init are called.
                Looper.prepare();
                BluetoothStateManager.instance();
                BluetoothBoxAPI.getInstance().init(gloableReceiver);
                Looper.loop();
            }
        }).start();

    }

    /**
     * Copies the ServiceStatus fields into a map: serviceCode takes getObuCode, serviceInfo
     * getServiceInfo and message getMessage.
     */
    public Map<String, Object> connectDevice(BluetoothDevice bluetoothDevice) {
        ServiceStatus result = BluetoothBoxAPI.getInstance().connect(bluetoothDevice);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("serviceCode", result.getObuCode());
        resultMap.put("serviceInfo", result.getServiceInfo());
        resultMap.put("message", result.getMessage());
        return resultMap;
    }

    /**
     * Unlike the other overload, hands back the ServiceStatus unchanged instead of a map.
     */
    public ServiceStatus connectDevice(String name, String address) {
        return BluetoothBoxAPI.getInstance().connect(name, address);
    }

    /**
     * 判断当前蓝牙是否连接状态
     */
    public boolean isConnect() {
        // Idle, scanning, connecting, disconnecting and disconnected mean not connected. Any other
        // value, including one not listed here, counts as connected.
        int stateType = BluetoothStateManager.instance().getmBluetoothState().getStateType();
        if (BluetoothState.SCANNING == stateType
                || BluetoothState.CONNECTING == stateType
                || BluetoothState.DISCONNECTING == stateType
                || BluetoothState.DISCONNECTED == stateType
                || BluetoothState.IDLE == stateType) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only logs and delegates to the box API; no state in this helper changes.
     */
    public void disconnectDevice() {
        Log.i("BluetoothHelper", "调用断开连接方法");
        BluetoothBoxAPI.getInstance().disconnect();
    }


    /**
     * cardType 1 resets the IC card over channel "a3". Any other value resets the ESAM over "a4".
     * On success serviceCode is 0.
     */
    public Map<String, Object> reset(int cardType) {
        Map<String, Object> resultMap = new HashMap<>();

        CmdCreator dontSleepCmd;
        SendResult sendResult;
        /**
         * cardType=1 -> 表示ic卡复位
         * 其他 -> 表示esam复位
         */
        if (cardType == 1) {
            // The CmdCreatorDontSleep command goes first, over the channel the command object
            // supplies; a non-zero errCode returns at once and the reset command is not sent.
            dontSleepCmd = new CmdCreatorDontSleep(0x3c);
            sendResult = BluetoothBoxAPI.getInstance().send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "IC卡复位，不休眠下发异常");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "IC卡复位，不休眠下发异常");
                resultMap.put("message", "IC卡复位，不休眠下发异常");
                return resultMap;
            }
            // Fixed hex command; a transport error puts its errCode in serviceCode with the same
            // text in serviceInfo and message.
            String command = "010700A40000021001";
            sendResult = BluetoothBoxAPI.getInstance().send("a3", command);
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "IC卡复位失败");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "IC卡复位失败");
                resultMap.put("message", "IC卡复位失败");
                return resultMap;
            } else {
                // A reply counts as success only if it is non-null, at least 10 characters long
                // and ends in "9000"; shorter replies fail even with that ending.
                if ((sendResult.getRecvData() != null) && (sendResult.getRecvData().length() >= 10) && (sendResult.getRecvData().endsWith("9000"))) {
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    // Drops the first six characters and keeps the rest, including the trailing
                    // "9000": a reply "AABBCC12349000" gives "12349000".
                    resultMap.put("serviceInfo", sendResult.getRecvData().substring(6, sendResult.getRecvData().length()));
                    resultMap.put("message", "IC卡复位成功");
                    return resultMap;
                } else {
                    // errCode was 0 yet the reply failed the check, so -1 marks it; serviceInfo
                    // holds the raw reply, which may be null.
                    resultMap.put("serviceCode", -1);
                    resultMap.put("serviceInfo", sendResult.getRecvData());
                    resultMap.put("message", "IC卡复位失败");
                    return resultMap;
                }
            }
        } else {
            // Same steps as the IC branch, but over "a4" with its own fixed command and ESAM
            // texts.
            dontSleepCmd = new CmdCreatorDontSleep(0x3c);
            sendResult = BluetoothBoxAPI.getInstance().send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "ESAM复位，不休眠下发异常");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "ESAM复位，不休眠下发异常");
                resultMap.put("message", "ESAM复位，不休眠下发异常");
                return resultMap;
            }
            String command = "010700A40000023F00";
            sendResult = BluetoothBoxAPI.getInstance().send("a4", command);
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "ESAM复位失败");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "ESAM复位失败");
                resultMap.put("message", "ESAM复位失败");
                return resultMap;
            } else {
                if ((sendResult.getRecvData() != null) && (sendResult.getRecvData().length() >= 10) && (sendResult.getRecvData().endsWith("9000"))) {
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    resultMap.put("serviceInfo", sendResult.getRecvData().substring(6, sendResult.getRecvData().length()));
                    resultMap.put("message", "ESAM复位成功");
                    return resultMap;
                } else {
                    resultMap.put("serviceCode", -1);
                    resultMap.put("serviceInfo", sendResult.getRecvData());
                    resultMap.put("message", "IESAM复位失败");
                    return resultMap;
                }
            }
        }
    }

    /**
     * Sends a caller-supplied hex APDU to the IC card (cardType 1) or the ESAM (any other value)
     * and reports in the same map shape as reset; apduCmd must not be null, since startsWith is
     * called on it.
     */
    public Map<String, Object> sendApdu(String apduCmd, int cardType) {
        Map<String, Object> resultMap = new HashMap<>();
        CmdCreator dontSleepCmd;
        SendResult sendResult;
        /**
         * cardType=1 -> 表示ic卡指令发送
         * 其他 -> 表示esam指令发送
         */
        if (cardType == 1) {
            // Only APDUs starting with selectDir, with its single letter in either case, get the
            // CmdCreatorDontSleep command first; all others go straight to the card.
            if (apduCmd.startsWith(selectDir) || apduCmd.startsWith(selectDir.toUpperCase())) {
                dontSleepCmd = new CmdCreatorDontSleep(0x3c);
                sendResult = BluetoothBoxAPI.getInstance().send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
                if (sendResult.getErrCode() != 0) {
                    LogHelper.LogE("", "IC卡发送指令，不休眠下发异常");
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    resultMap.put("serviceInfo", "IC卡发送指令，不休眠下发异常");
                    resultMap.put("message", "IC卡发送指令，不休眠下发异常");
                    return resultMap;
                }
            }
            // Frames the APDU as "01", then intToByteString of its byte count, then the APDU
            // itself: a 10-character hex APDU gives a count of 5, and an odd length is rounded
            // down by integer division.
            String command = "01" + com.dratetia.bluetoothboxapi.utils.Utils.intToByteString(apduCmd.length() / 2) + apduCmd;
            sendResult = BluetoothBoxAPI.getInstance().send("a3", command);
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "IC卡发送指令失败");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "IC卡发送指令失败");
                resultMap.put("message", "IC卡发送指令失败");
                return resultMap;
            } else {
                // Same success check and six-character trim as reset.
                if ((sendResult.getRecvData() != null) && (sendResult.getRecvData().length() >= 10) && (sendResult.getRecvData().endsWith("9000"))) {
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    resultMap.put("serviceInfo", sendResult.getRecvData().substring(6, sendResult.getRecvData().length()));
                    resultMap.put("message", "IC卡发送指令成功");
                    return resultMap;
                } else {
                    resultMap.put("serviceCode", -1);
                    resultMap.put("serviceInfo", sendResult.getRecvData());
                    resultMap.put("message", "IC卡发送指令失败");
                    return resultMap;
                }
            }
        } else {
            // ESAM path: same prefix test and framing, sent over "a4".
            if (apduCmd.startsWith(selectDir) || apduCmd.startsWith(selectDir.toUpperCase())) {
                dontSleepCmd = new CmdCreatorDontSleep(0x3c);
                sendResult = BluetoothBoxAPI.getInstance().send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand());
                if (sendResult.getErrCode() != 0) {
                    LogHelper.LogE("", "ESAM发送指令，不休眠下发异常");
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    resultMap.put("serviceInfo", "ESAM发送指令，不休眠下发异常");
                    resultMap.put("message", "ESAM发送指令，不休眠下发异常");
                    return resultMap;
                }
            }
            String command = "01" + com.dratetia.bluetoothboxapi.utils.Utils.intToByteString(apduCmd.length() / 2) + apduCmd;
            sendResult = BluetoothBoxAPI.getInstance().send("a4", command);
            if (sendResult.getErrCode() != 0) {
                LogHelper.LogE("", "ESAM发送指令失败");
                resultMap.put("serviceCode", sendResult.getErrCode());
                resultMap.put("serviceInfo", "ESAM发送指令失败");
                resultMap.put("message", "ESAM发送指令失败");
                return resultMap;
            } else {
                if ((sendResult.getRecvData() != null) && (sendResult.getRecvData().length() >= 10) && (sendResult.getRecvData().endsWith("9000"))) {
                    resultMap.put("serviceCode", sendResult.getErrCode());
                    resultMap.put("serviceInfo", sendResult.getRecvData().substring(6, sendResult.getRecvData().length()));
                    resultMap.put("message", "ESAM发送指令成功");
                    return resultMap;
                } else {
                    resultMap.put("serviceCode", -1);
                    resultMap.put("serviceInfo", sendResult.getRecvData());
                    resultMap.put("message", "ESAM发送指令失败");
                    return resultMap;
                }
            }
        }
    }
}
