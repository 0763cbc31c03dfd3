/*
 * Drives one BLE link at a time. startScan reports devices, and connect opens GATT. The callbacks
 * then find the box's service and turn on notifications, and only after that report the link up.
 * Every GATT callback is re-posted through post onto the listener's executor and dropped unless
 * its BluetoothGatt is still the current gatt, so once close clears gatt, late events of that link
 * never reach the listener. Notification bytes collect in one buffer and are cut into messages by
 * their two-byte length. setListener must come before startScan or connect, and writeFrame needs
 * onLinkUp first.
 */
package com.dratetia.newbluetoothapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The BLE link to the box: LE scan, GATT connect, the box's service with its write and notify
 * characteristics, frame writes, and incoming notifications put together into messages. A packet
 * on the air is two bytes, big-endian, giving the message length, then the message. Every event
 * goes to the Listener through the Executor given to setListener.
 */
public class BluetoothObuHandler {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor: onServicesDiscovered writes
     * ENABLE_NOTIFICATION_VALUE to it so the box starts sending notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Events of the link, one at a time.
     */
    public interface Listener {
        /**
         * Called once per scan result, so the same device can be reported again while the scan
         * runs.
         */
        void onScan(BluetoothDevice device);

        /**
         * Connected, service found and notifications on.
         */
        void onLinkUp();

        /**
         * error is null for a plain disconnect.
         */
        void onLinkDown(String error);

        /**
         * success is true only when the stack reports GATT_SUCCESS for the write that writeFrame
         * queued.
         */
        void onFrameWritten(boolean success);

        /**
         * A whole message: the channel byte, then data.
         */
        void onMessage(byte[] message);
    }

    /**
     * One shared handler: its gatt, buffer and listener are common to every caller.
     */
    private static final BluetoothObuHandler instance = new BluetoothObuHandler();

    public static BluetoothObuHandler getInstance() {
        return instance;
    }

    private Listener listener;
    private Executor executor;
    /**
     * Kept so stopScan stops the scan that startScan began; null when no scan is running through
     * this handler.
     */
    private BluetoothLeScanner scanner;
    /**
     * The current link: connect sets it and close clears it. post compares each event's gatt to it
     * on the executor thread.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Set only by onServicesDiscovered, so writeFrame can send nothing before discovery, and
     * nothing after close sets it back to null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Holds the start of a message that has not fully arrived across notifications. connect
     * empties it so that a half message from an earlier link is not joined to the new data.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setListener(Listener listener, Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    public void startScan() {
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    public void connect(BluetoothDevice device) {
        incoming.reset();
        // autoConnect is false, so the stack tries a direct connection instead of waiting in the
        // background for the device.
        gatt = device.connectGatt(null, false, gattCallback);
    }

    /**
     * The link reports onLinkDown once the box has gone.
     */
    public void disconnect() {
        // Needs a prior connect, since gatt is used as is. The STATE_DISCONNECTED callback later
        // closes the link and reports.
        gatt.disconnect();
    }

    /**
     * Lets the link go at once, without a report.
     */
    public void close() {
        if (gatt != null) {
            gatt.close();
            // Once gatt is null, post drops every event still queued for this link, which is why
            // close itself reports nothing.
            gatt = null;
            writeCharacteristic = null;
        }
    }

    /**
     * Returns false when the frame could not be handed to the stack.
     */
    @SuppressWarnings("deprecation")
    public boolean writeFrame(byte[] frame) {
        writeCharacteristic.setValue(frame);
        // true only means the write was queued; the outcome arrives later through onFrameWritten.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onScan(result.getDevice());
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    // A successful connection starts service discovery; if discovery cannot even
                    // start, fail ends the link at once.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!g.discoverServices()) {
                            fail("发现服务失败");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // close runs first so that later events of this link are dropped. Status
                        // GATT_SUCCESS is reported as a plain disconnect (null); any other status
                        // goes into the error text.
                        close();
                        listener.onLinkDown(status == BluetoothGatt.GATT_SUCCESS ? null : "连接断开:" + status);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                    BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG_UUID);
                    writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                    // A missing service, notify characteristic, config descriptor or write
                    // characteristic, or a local refusal to route notifications, ends the link
                    // before anything is written to the box.
                    if (writeCharacteristic == null || config == null || !g.setCharacteristicNotification(notify, true)) {
                        fail("未找到盒子的服务");
                        return;
                    }
                    // setCharacteristicNotification only enables delivery on this side. Writing
                    // the descriptor asks the box to send, and onLinkUp waits for that write's
                    // result.
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(config)) {
                        fail("打开通知失败");
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    // Only a successful descriptor write brings the link up; any other status ends
                    // it.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        listener.onLinkUp();
                    } else {
                        fail("打开通知失败:" + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    listener.onFrameWritten(status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final byte[] value) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    incoming.write(value, 0, value.length);
                    byte[] bytes = incoming.toByteArray();
                    int end;
                    // Loops while the buffer holds a length and the whole message it names; end is
                    // 2 plus the big-endian length. Example: bytes 00 03 A1 01 02 00 01 give end
                    // 5, so A1 01 02 is delivered and 00 01 stays. For 00 01, end would be 3 but
                    // only 2 bytes are held, so it waits for the next notification. A length of 00
                    // 00 delivers an empty message.
                    while (bytes.length >= 2 && bytes.length >= (end = 2 + ((bytes[0] & 0xff) << 8 | bytes[1] & 0xff))) {
                        incoming.reset();
                        incoming.write(bytes, end, bytes.length - end);
                        listener.onMessage(Arrays.copyOfRange(bytes, 2, end));
                        bytes = incoming.toByteArray();
                    }
                }
            });
        }
    };

    /**
     * Runs an event of g on the executor, unless g is no longer the link.
     */
    private void post(final BluetoothGatt g, final Runnable event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An identity check: an event from a closed or replaced link is dropped, as is any
                // event arriving after close has set gatt to null.
                if (g == gatt) {
                    event.run();
                }
            }
        });
    }

    private void fail(String error) {
        // close runs before the report, so the link is already gone and its pending events are
        // dropped by the time the listener hears of it.
        close();
        listener.onLinkDown(error);
    }
}
