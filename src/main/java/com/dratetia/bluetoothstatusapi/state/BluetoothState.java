/*
 * Drives the link through scan, connect, send and disconnect as a state machine held in stateType.
 * Callers start operations under the lock. BluetoothObuHandler reports scans, the link going up or
 * down, frame acknowledgements and messages through the Listener methods; the constructor's
 * Executor runs these on the worker under the same lock, so they need no synchronized of their
 * own. One ScheduledFuture at a time holds the timeout of the current step, and each step replaces
 * it. A send splits its bytes into frames after a length prefix, waits for each acknowledgement
 * and then for a reply.
 */
package com.dratetia.bluetoothstatusapi.state;

import android.bluetooth.BluetoothDevice;

import com.dratetia.bluetoothstatusapi.callback.ConnectCallback;
import com.dratetia.bluetoothstatusapi.callback.ScanCallback;
import com.dratetia.common_.log.LogHelper;
import com.dratetia.common_.util.Utils;
import com.dratetia.newbluetoothapi.BluetoothObuHandler;
import com.dratetia.newbluetoothapi.Receiver;

import etc.dratetia.bluetoothboxapi.exception.BluetoothObuExecption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * State of the link to the box, and the operations each state allows; a refused one throws
 * BluetoothObuExecption. Link events, timeouts and the callbacks run on the worker, one at a time
 * under this object's lock, so a callback may start the next operation.
 */
public class BluetoothState implements BluetoothObuHandler.Listener {
    /**
     * DISCONNECTED follows any drop or connect timeout and, like IDLE, allows a new scan or
     * connect.
     */
    public static final int IDLE = 0;
    public static final int SCANNING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int DISCONNECTING = 4;
    public static final int SENDING = 5;
    public static final int DISCONNECTED = 6;

    private static final String TAG = "BluetoothState";
    /**
     * Largest frame in bytes; a longer packet goes as several frames.
     */
    private static final int FRAME_SIZE = 20;

    private final ScheduledExecutorService worker;
    private final BluetoothObuHandler link = BluetoothObuHandler.getInstance();
    private int stateType = IDLE;
    /**
     * May be null; when set, it sees each message before the sender's receiver does and can
     * consume it.
     */
    private Receiver gloableReceiver;
    private ScanCallback scanCallback;
    /**
     * Hears the link's events: given by connect, replaced by each send that gives one.
     */
    private ConnectCallback connectCallback;
    /**
     * Set by disconnect and called only when the link drops while DISCONNECTING.
     */
    private ConnectCallback disconnectCallback;

    /**
     * The one timeout that applies now (scan, connect, frame, delay or reply); timerId tells a
     * cancelled one that fires late.
     */
    private ScheduledFuture<?> timer;
    /**
     * Incremented by every cancel; a timer task runs only if the id it captured still matches.
     */
    private int timerId;

    // The send in flight.
    private byte[] sendData;
    private Receiver sendReceiver;
    /**
     * The packet, length prefix included, cut into FRAME_SIZE slices; frameIndex points at the
     * slice being written.
     */
    private List<byte[]> frames;
    /**
     * frameTries counts rewrites of the current frame, and packetTries counts resends of the whole
     * packet.
     */
    private int frameIndex, frameTries, packetTries;
    private int delay, reCount, frameReCount, timeoutTime, frameTimeout;

    public BluetoothState(final ScheduledExecutorService worker) {
        this.worker = worker;
        // Queues every link event on the worker under this object's lock, so it never interleaves
        // with a caller's operation or a timer.
        link.setListener(this, new Executor() {
            @Override
            public void execute(final Runnable event) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BluetoothState.this) {
                            event.run();
                        }
                    }
                });
            }
        });
    }

    public synchronized int getStateType() {
        return stateType;
    }

    public synchronized void setGloableReceiver(Receiver receiver) {
        this.gloableReceiver = receiver;
    }

    public synchronized void startScan(long timeoutMs, ScanCallback callback) throws BluetoothObuExecption {
        if (stateType != IDLE && stateType != DISCONNECTED) {
            throw new BluetoothObuExecption("当前状态不能扫描:" + stateType);
        }
        if (!link.isBluetoothOpen()) {
            throw new BluetoothObuExecption("蓝牙开关未打开");
        }
        scanCallback = callback;
        stateType = SCANNING;
        // The timeout stops the scan and returns to IDLE before the callback runs, so
        // onScanTimeout may start another scan.
        schedule(timeoutMs, new Runnable() {
            @Override
            public void run() {
                link.stopScan();
                stateType = IDLE;
                scanCallback.onScanTimeout();
            }
        });
        link.startScan();
    }

    @Override
    public void onScan(BluetoothDevice device) {
        // Devices reported after a connect or timeout has left SCANNING are dropped.
        if (stateType == SCANNING) {
            scanCallback.onScan(device);
        }
    }

    public synchronized void connect(BluetoothDevice device, long timeoutMs, ConnectCallback callback) throws BluetoothObuExecption {
        // Also allowed from SCANNING: the scan stops, and the connect's timer replaces the scan's.
        if (stateType != IDLE && stateType != SCANNING && stateType != DISCONNECTED) {
            throw new BluetoothObuExecption("当前状态不能连接:" + stateType);
        }
        link.stopScan();
        connectCallback = callback;
        stateType = CONNECTING;
        schedule(timeoutMs, new Runnable() {
            @Override
            public void run() {
                link.close();
                stateType = DISCONNECTED;
                connectCallback.onTimeout();
            }
        });
        link.connect(device);
    }

    @Override
    public void onLinkUp() {
        // A link that comes up after a timeout or disconnect finds another state and is ignored.
        if (stateType == CONNECTING) {
            cancelTimer();
            stateType = CONNECTED;
            connectCallback.onConnect();
        }
    }

    /**
     * While connecting the link is let go at once; while connected, the box is told and the
     * callback hears onDisconnect once it has gone.
     */
    public synchronized void disconnect(ConnectCallback callback) throws BluetoothObuExecption {
        if (stateType == IDLE || stateType == DISCONNECTED || stateType == DISCONNECTING) {
            throw new BluetoothObuExecption("蓝牙未连接");
        }
        // A send in flight is not ended here; its receiver hears onSendTimeout when onLinkDown
        // arrives.
        cancelTimer();
        if (stateType == SCANNING || stateType == CONNECTING) {
            link.stopScan();
            link.close();
            stateType = DISCONNECTED;
            // Runs at once, on the caller's thread, under the lock.
            callback.onDisconnect();
            return;
        }
        disconnectCallback = callback;
        stateType = DISCONNECTING;
        link.disconnect();
    }

    @Override
    public void onLinkDown(String error) {
        int was = stateType;
        cancelTimer();
        // The state is DISCONNECTED before any callback runs, so a callback may connect again at
        // once.
        stateType = DISCONNECTED;
        // A send that the link took with it gets no reply.
        Receiver receiver = sendReceiver;
        sendReceiver = null;
        if (receiver != null) {
            receiver.onSendTimeout(sendData);
        }
        // A drop while IDLE, SCANNING or DISCONNECTED reaches no link callback.
        if (was == CONNECTING) {
            connectCallback.onError(error == null ? "连接断开" : error);
        } else if (was == DISCONNECTING) {
            disconnectCallback.onDisconnect();
        } else if (was == CONNECTED || was == SENDING) {
            connectCallback.onDisconnect();
        }
    }

    /**
     * Sends data as one packet: frames of 20 bytes at most, delay ms apart, each written again
     * until acknowledged within frameTimeout ms, frameReCount times at most; the reply is due
     * timeoutTime ms after the last frame, or the packet goes again, reCount times at most; then
     * receiver.onSendTimeout. A reply the global receiver leaves goes to receiver.onRecv.
     */
    public synchronized void send(byte[] data, int delay, int reCount, int frameReCount, int timeoutTime, int frameTimeout,
                                  Receiver receiver, ConnectCallback callback) throws BluetoothObuExecption {
        // Only one send at a time; a second one while SENDING is refused with its own message.
        if (stateType != CONNECTED) {
            throw new BluetoothObuExecption(stateType == SENDING ? "上一条指令尚未完成" : "蓝牙未连接");
        }
        this.sendData = data;
        this.delay = delay;
        this.reCount = reCount;
        this.frameReCount = frameReCount;
        this.timeoutTime = timeoutTime;
        this.frameTimeout = frameTimeout;
        this.sendReceiver = receiver;
        // Without a callback, the ConnectCallback from connect stays in place.
        if (callback != null) {
            this.connectCallback = callback;
        }
        // Prefixes the length as two big-endian bytes, e.g. 45 bytes of data make a 47-byte packet
        // sent as frames of 20, 20 and 7.
        byte[] packet = new byte[data.length + 2];
        packet[0] = (byte) (data.length >> 8);
        packet[1] = (byte) data.length;
        System.arraycopy(data, 0, packet, 2, data.length);
        frames = new ArrayList<>();
        for (int i = 0; i < packet.length; i += FRAME_SIZE) {
            frames.add(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + FRAME_SIZE)));
        }
        packetTries = 0;
        stateType = SENDING;
        LogHelper.LogD(TAG, "发送:" + Utils.bytesToHexString(data));
        startPacket();
    }

    /**
     * Starts or restarts the packet at its first frame with fresh frame tries; packetFailed calls
     * it for each resend.
     */
    private void startPacket() {
        frameIndex = 0;
        frameTries = 0;
        writeFrame();
    }

    /**
     * One shared Runnable, so each delayed write goes through schedule and is cancelled like any
     * other timeout.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            writeFrame();
        }
    };

    private void writeFrame() {
        // Each write replaces the current timer with this frame's; with frameReCount 3, a frame is
        // written up to 4 times before the packet counts as failed.
        schedule(frameTimeout, new Runnable() {
            @Override
            public void run() {
                if (frameTries < frameReCount) {
                    frameTries++;
                    writeFrame();
                } else {
                    packetFailed();
                }
            }
        });
        link.writeFrame(frames.get(frameIndex));
    }

    @Override
    public void onFrameWritten(boolean success) {
        // Acknowledgements after the last frame, or for a send already over, are left alone.
        if (stateType != SENDING || frameIndex >= frames.size() || !success) {
            return;
        }
        frameIndex++;
        frameTries = 0;
        if (frameIndex < frames.size()) {
            // The acknowledgement cancels the frame timer by putting the inter-frame delay in its
            // place.
            schedule(delay, nextFrame);
        } else {
            // After the last frame, the reply timer takes over; onMessage ends it through endSend.
            schedule(timeoutTime, new Runnable() {
                @Override
                public void run() {
                    packetFailed();
                }
            });
        }
    }

    private void packetFailed() {
        // With reCount 0, the first failure ends the send; with 2, the packet goes up to three
        // times.
        if (packetTries < reCount) {
            packetTries++;
            startPacket();
        } else {
            // endSend returns to CONNECTED before the receiver runs, so onSendTimeout can start
            // the next send.
            Receiver receiver = endSend();
            receiver.onSendTimeout(sendData);
        }
    }

    private Receiver endSend() {
        Receiver receiver = sendReceiver;
        cancelTimer();
        sendReceiver = null;
        stateType = CONNECTED;
        return receiver;
    }

    @Override
    public void onMessage(byte[] message) {
        // The first byte is the channel and the rest is the data; an empty message throws on
        // message[0].
        String channel = Utils.bytesToHexString(new byte[]{message[0]});
        byte[] data = Arrays.copyOfRange(message, 1, message.length);
        // A message the global receiver consumes leaves a pending send still waiting for its own
        // reply.
        if (gloableReceiver != null && gloableReceiver.onRecv(channel, data)) {
            return;
        }
        if (sendReceiver != null) {
            // Any other message that arrives while a send is pending counts as its reply, whatever
            // its channel.
            endSend().onRecv(channel, data);
        } else {
            LogHelper.LogW(TAG, "无人接收的消息:" + Utils.bytesToHexString(message));
        }
    }

    private void schedule(long delayMs, final Runnable task) {
        cancelTimer();
        // cancel(false) cannot stop a task already waiting for the lock; the id captured here lets
        // that task see it was replaced and do nothing.
        final int id = timerId;
        timer = worker.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothState.this) {
                    if (id == timerId) {
                        timer = null;
                        task.run();
                    }
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void cancelTimer() {
        timerId++;
        if (timer != null) {
            timer.cancel(false);
            timer = null;
        }
    }
}
