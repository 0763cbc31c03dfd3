/*
 * A stand-in for the Bluetooth card box, not the device itself. Under Robolectric it makes a box
 * with the given name and address discoverable by LE scan and connectable by GATT, keeps one card
 * (its files, records, balance and PIN) and an ESAM, and answers the box protocol from that data
 * on a thread of its own. MAC1 and TAC are a CRC32 over the request, not a real key.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.dratetia.common_.util.Utils;
import com.dratetia.newbluetoothapi.BluetoothObuHandler;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class BoxStandIn {
    private final String address;
    private final ExecutorService boxThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "box-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Random random = new Random();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notify;

    private String file0015 = "";
    private String file0016 = "";
    private final List<String> records0018 = new ArrayList<>();
    private final List<String> records0019 = new ArrayList<>();
    private int balance;
    private String pin = "123456";
    private Long pendingLoad;
    private int onlineSerial;
    private int answersLeft = Integer.MAX_VALUE;
    private String lastMessage;

    /**
     * Bluetooth must be on: the box is added to the adapter's LE scanner.
     */
    public BoxStandIn(String name, String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    public synchronized void setFile0015(String hex) {
        file0015 = hex.toUpperCase();
    }

    public synchronized void setFile0016(String hex) {
        file0016 = hex.toUpperCase();
    }

    public synchronized void addRecord0018(String hex) {
        records0018.add(hex.toUpperCase());
    }

    public synchronized void addRecord0019(String hex) {
        records0019.add(hex.toUpperCase());
    }

    public synchronized void setBalance(int balance) {
        this.balance = balance;
    }

    public synchronized int getBalance() {
        return balance;
    }

    public synchronized void setPin(String hex) {
        pin = hex.toUpperCase();
    }

    /**
     * The box answers only the next given number of messages, then goes quiet.
     */
    public synchronized void answerOnly(int messages) {
        answersLeft = messages;
    }

    /**
     * The last message the box received, channel first, as uppercase hex.
     */
    public synchronized String lastMessage() {
        return lastMessage;
    }

    /**
     * Sends a message by itself, as the box does.
     */
    public void push(String channel, String dataHex) {
        boxThread.execute(() -> sendMessage(channel + dataHex));
    }

    /**
     * Ends the link from the box's side.
     */
    public void dropLink() {
        boxThread.execute(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothObuHandler.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothObuHandler.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(BluetoothObuHandler.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothObuHandler.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                app.onCharacteristicWrite(g, characteristic, status);
                boxThread.execute(() -> receiveFrame(frame));
            }
        });
        boxThread.execute(() -> {
            gatt = newGatt;
            appCallback = app;
            notify = notifyCharacteristic;
            incoming.reset();
            shadowGatt.notifyConnection(address);
        });
    }

    private void receiveFrame(byte[] frame) {
        incoming.write(frame, 0, frame.length);
        byte[] bytes = incoming.toByteArray();
        int end = bytes.length < 2 ? Integer.MAX_VALUE : 2 + ((bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
        if (bytes.length >= end) {
            incoming.reset();
            String reply = answer(Utils.bytesToHexString(Arrays.copyOfRange(bytes, 2, end)).toUpperCase());
            if (reply != null) {
                sendMessage(reply);
            }
        }
    }

    /**
     * A message as a packet: two length bytes, then the message, in notifications of 20 bytes.
     */
    private void sendMessage(String messageHex) {
        byte[] message = Utils.hexStringTobytes(messageHex);
        byte[] packet = new byte[message.length + 2];
        packet[0] = (byte) (message.length >> 8);
        packet[1] = (byte) message.length;
        System.arraycopy(message, 0, packet, 2, message.length);
        for (int i = 0; i < packet.length; i += 20) {
            appCallback.onCharacteristicChanged(gatt, notify, Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
        }
    }

    private synchronized String answer(String message) {
        lastMessage = message;
        if (answersLeft-- <= 0) {
            return null;
        }
        String channel = message.substring(0, 2);
        String data = message.substring(2);
        switch (channel) {
            case "A3":
                return "b3" + runApdus(data, true);
            case "A4":
                return "b4" + runApdus(data, false);
            case "C0":
                return "c100";
            case "80":
                return "817500";
            default:
                return null;
        }
    }

    /**
     * N, then N times (length, APDU); the answer is 00, the count run, then each response after
     * its length. The box stops after the first response that is not 9000.
     */
    private String runApdus(String data, boolean icCard) {
        int count = Integer.parseInt(data.substring(0, 2), 16);
        StringBuilder responses = new StringBuilder();
        int run = 0;
        int pos = 2;
        while (run < count) {
            int length = Integer.parseInt(data.substring(pos, pos + 2), 16);
            String apdu = data.substring(pos + 2, pos + 2 + 2 * length);
            pos += 2 + 2 * length;
            String response = icCard ? card(apdu) : esam(apdu);
            run++;
            responses.append(String.format("%02X", response.length() / 2)).append(response);
            if (!response.endsWith("9000")) {
                break;
            }
        }
        return String.format("00%02X", run) + responses;
    }

    private String card(String apdu) {
        String ins = apdu.substring(2, 4);
        int p1 = Integer.parseInt(apdu.substring(4, 6), 16);
        String p2 = apdu.substring(6, 8);
        switch (ins) {
            case "A4":
                return select(apdu);
            case "B0":
                return p1 == 0x95 ? file0015 + "9000" : p1 == 0x96 ? file0016 + "9000" : "6A82";
            case "B2":
                List<String> records = p2.equals("C4") ? records0018 : p2.equals("CC") ? records0019 : null;
                if (records == null) {
                    return "6A82";
                }
                return p1 < 1 || p1 > records.size() ? "6A83" : records.get(p1 - 1) + "9000";
            case "5C":
                return String.format("%08X", balance) + "9000";
            case "20":
                // A wrong PIN always gets the fixed status 63C2 here, and no failed try is
                // counted, so the card never locks. A real card counts down the tries left that
                // the last digit of 63Cx reports, and blocks the PIN once they run out.
                return apdu.substring(10).equals(pin) ? "9000" : "63C2";
            case "50":
                pendingLoad = Long.parseLong(apdu.substring(12, 20), 16);
                return String.format("%08X%04X0100%08X", balance, onlineSerial, random.nextInt()) + mac(apdu) + "9000";
            case "52":
                // Only a pending INITIALIZE FOR LOAD is checked before crediting. The MAC2 inside
                // the APDU is never verified, so any eight hex digits credit the pending amount. A
                // real card refuses to credit a load whose MAC2 it cannot verify.
                if (pendingLoad == null) {
                    return "6985";
                }
                balance += pendingLoad;
                pendingLoad = null;
                onlineSerial++;
                return mac(apdu) + "9000";
            default:
                return "6D00";
        }
    }

    private String esam(String apdu) {
        // Only SELECT and GET CHALLENGE are answered for the ESAM. Every other instruction gets
        // 6D00 here, even ones a real ESAM carries out.
        switch (apdu.substring(2, 4)) {
            case "A4":
                return select(apdu);
            case "84":
                byte[] challenge = new byte[Integer.parseInt(apdu.substring(8, 10), 16)];
                random.nextBytes(challenge);
                return Utils.bytesToHexString(challenge).toUpperCase() + "9000";
            default:
                return "6D00";
        }
    }

    private static String select(String apdu) {
        String fid = apdu.substring(10);
        return fid.equals("3F00") || fid.equals("1001") ? "9000" : "6A82";
    }

    private static String mac(String apdu) {
        CRC32 crc = new CRC32();
        crc.update(Utils.hexStringTobytes(apdu));
        return String.format("%08X", crc.getValue());
    }
}
