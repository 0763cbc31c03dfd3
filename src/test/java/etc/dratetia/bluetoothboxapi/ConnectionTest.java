package etc.dratetia.bluetoothboxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.bluetoothboxapi.state.BluetoothBoxState;
import com.dratetia.bluetoothboxapi.state.ConnectState;
import com.dratetia.bluetoothboxapi.state.DisconnectState;
import com.dratetia.common_.util.Utils;

import etc.dratetia.bluetoothboxapi.thread.CGConnectThread;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import support.BoxTestBase;

public class ConnectionTest extends BoxTestBase {

    /**
     * Records what a receiver or a state callback hears, one word an event.
     */
    private static class Events implements BluetoothGloableReceiver, BluetoothBoxState.StateCallback,
            AsynBluetoothBoxAPI.AsynBluetoothBoxCallback {
        final BlockingQueue<String> heard = queue();

        public void onConnect() {
            heard.add("connect");
        }

        public void onDisconnect() {
            heard.add("disconnect");
        }

        public void onRecv(byte[] message) {
            heard.add("recv " + Utils.bytesToHexString(message));
        }

        public void onRecv(String channel, String data) {
            heard.add("recv " + channel + data);
        }

        public void complete(Object data) {
            heard.add("complete");
        }

        public void onError(int errCode, String message) {
            heard.add("error " + errCode);
        }
    }

    @Test
    public void startRegistersTheHelpersReceiverOnce() throws Exception {
        // A fresh start, whatever the tests before this one made.
        Field instance = BluetoothHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so there is no receiver object; clearing it makes the next
        // getInstance build and init a new helper.
        instance.set(null, null);
        // The threads are counted before the helper exists, so the check at the end sees only what
        // this start adds.
        int initThreads = initThreads();
        // The helper is fetched first without a context and then with the application; assertSame
        // shows that the second call returns the helper the first call made.
        BluetoothHelper.getInstance();
        BluetoothHelper helper = BluetoothHelper.getInstance(RuntimeEnvironment.getApplication());
        assertSame(helper, BluetoothHelper.getInstance());
        assertEquals(0, helper.connectDevice(NAME, ADDRESS).getServiceCode());
        // The push repeats every 100 ms, at most 50 times (about 5 s), because the receiver may
        // not be registered yet when the first push arrives. The loop ends once the init log shows
        // the message.
        for (int i = 0; i < 50 && !logged("收到蓝牙盒子主动发来的消息：01"); i++) {
            box.push("c5", "01");
            Thread.sleep(100);
        }
        assertTrue(logged("收到蓝牙盒子主动发来的消息：01"));
        assertTrue(logged("蓝牙连接"));
        // Exactly one more thread in code of a BluetoothHelper$ class shows that init started
        // once, though getInstance was called twice.
        assertEquals(initThreads + 1, initThreads());
    }

    /**
     * Threads running the helper's init.
     */
    private static int initThreads() {
        // The $ prefix matches nested, anonymous and lambda classes of BluetoothHelper, but not
        // frames of BluetoothHelper itself.
        String prefix = BluetoothHelper.class.getName() + "$";
        return (int) Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(prefix)))
                .count();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("init").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void connectsByNameAndAddressThenDisconnects() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        ServiceStatus status = helper.connectDevice(NAME, ADDRESS);
        assertEquals(0, status.getServiceCode());
        assertEquals(0, status.getObuCode());
        assertTrue(helper.isConnect());
        helper.disconnectDevice();
        assertFalse(helper.isConnect());
        // Without an address the box is found by its name's end.
        assertEquals(0, helper.connectDevice("0001", null).getServiceCode());
        assertTrue(helper.isConnect());
    }

    @Test
    public void connectThreadConnectsTheGivenBoxIntoTheCallersStatus() throws Exception {
        ServiceStatus status = new ServiceStatus();
        CountDownLatch latch = new CountDownLatch(1);
        // No box answers at this address, so the thread writes the timeout code into the status it
        // was given. The same status object is reused below and overwritten with 0.
        new CGConnectThread(status, BluetoothHelper.getInstance(), NAME, "66:55:44:33:22:11", latch).start();
        // await has no time limit, so the test relies on the thread counting the latch down on
        // failure as well as on success.
        latch.await();
        assertEquals(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, status.getServiceCode());
        assertFalse(BluetoothHelper.getInstance().isConnect());
        latch = new CountDownLatch(1);
        new CGConnectThread(status, BluetoothHelper.getInstance(), NAME, ADDRESS, latch).start();
        latch.await();
        assertEquals(0, status.getServiceCode());
        assertTrue(BluetoothHelper.getInstance().isConnect());
    }

    @Test
    public void connectsABluetoothDevice() {
        Map<String, Object> result = BluetoothHelper.getInstance()
                .connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        assertEquals(0, result.get("serviceCode"));
        assertNull(result.get("serviceInfo"));
        assertTrue(connected());
    }

    @Test
    public void connectStateAndDisconnectStateComplete() throws Exception {
        Events events = new Events();
        assertTrue(new ConnectState("0001", events).run());
        assertEquals("complete", take(events.heard));
        assertTrue(connected());
        new DisconnectState(events).run();
        assertEquals("complete", take(events.heard));
        assertFalse(connected());
    }

    @Test
    public void receiverHearsConnectPushDropAndDisconnect() throws Exception {
        Events events = new Events();
        BluetoothBoxAPI.getInstance().init(events);
        BluetoothBoxAPI.getInstance().connect(NAME, ADDRESS);
        assertEquals("connect", take(events.heard));
        box.push("c5", "0102");
        assertEquals("recv 0102", take(events.heard));
        box.dropLink();
        assertEquals("disconnect", take(events.heard));
        assertFalse(connected());
        // The same Events object is both the receiver given to init and this call's callback, so
        // connect, and later disconnect, are each expected twice.
        AsynBluetoothBoxAPI.getInstance().connect(NAME, events);
        assertEquals("connect", take(events.heard));
        assertEquals("connect", take(events.heard));
        AsynBluetoothBoxAPI.getInstance().disconnect(events);
        assertEquals("disconnect", take(events.heard));
        assertEquals("disconnect", take(events.heard));
    }

    @Test
    public void asynConnectWithBluetoothOffReports4098() throws Exception {
        // BoxTestBase turns the adapter on before every test, so turning it off here does not
        // carry into the next test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Events events = new Events();
        assertFalse(AsynBluetoothBoxAPI.getInstance().connect("0001", events));
        assertEquals("error 4098", take(events.heard));
    }

    @Test
    public void refusesSendsWhileDisconnectedAndASecondConnect() {
        BluetoothHelper helper = BluetoothHelper.getInstance();
        assertEquals(BluetoothBoxAPIConstant.BLUETOOTH_DISCONNECT, helper.reset(1).get("serviceCode"));
        assertEquals(0, helper.connectDevice(NAME, ADDRESS).getServiceCode());
        // A second connect to the same box is refused, and the check after it shows the first link
        // stays up.
        assertEquals(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, helper.connectDevice(NAME, ADDRESS).getServiceCode());
        assertTrue(helper.isConnect());
    }

    @Test
    public void connectFindingNoBoxTimesOut() {
        ServiceStatus status = BluetoothHelper.getInstance().connectDevice(NAME, "66:55:44:33:22:11");
        assertEquals(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, status.getServiceCode());
        assertFalse(BluetoothHelper.getInstance().isConnect());
    }
}
