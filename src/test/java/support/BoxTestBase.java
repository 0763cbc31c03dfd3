package support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothstatusapi.controller.BluetoothStateManager;
import com.dratetia.common_.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.BoxStandIn;

/**
 * Bluetooth on and a box holding a card, for each test; the library is left disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestBase {
    public static final String NAME = "ETCBOX-0001";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String CARD_ID = "11011901234567890123";
    public static final String PIN = "123456";

    protected BoxStandIn box;

    @Before
    public void buildBox() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = new BoxStandIn(NAME, ADDRESS);
        box.setFile0015(file0015("20991231"));
        box.setFile0016("0001" + gb("张三", 20) + gb("110101199001011234", 32) + "00");
        box.setBalance(1000);
        box.setPin(PIN);
    }

    @After
    public void leaveDisconnected() {
        BluetoothBoxAPI.getInstance().disconnect();
        AsynBluetoothBoxAPI api = AsynBluetoothBoxAPI.getInstance();
        // The API is a singleton, so settings changed by one test would otherwise carry into later
        // tests.
        api.setDelay(10);
        api.setReCount(3);
        api.setFrameReCount(3);
        api.setTimeoutTime(2000);
        api.setFrameTimeout(400);
    }

    /**
     * The 0015 file: issuer, stored-value card, version 01, card id, dates, plate, ordinary user,
     * blue plate, class 1.
     */
    public static String file0015(String expiry) {
        return gb("测试发行", 8) + "16" + "01" + CARD_ID + "20200101" + expiry + gb("京A12345", 12) + "00" + "00" + "01";
    }

    /**
     * A 0018 record: serial n, no overdraft, amount, type 02, terminal, date and time.
     */
    public static String record0018(int n, int amount) {
        return String.format("%04X000000%08X02010203040506202401011200%02d", n, amount, n);
    }

    /**
     * A 0019 record whose lane id is n.
     */
    public static String record0019(int n) {
        // %X writes n as a single digit only below 16, so a larger n makes the record longer; %02X
        // writes the lane id, which is 03 for n = 3.
        return String.format("AA29001101020%X%02X5F5E10000103", n, n) + "000000000000000000" + "12345607"
                + gb("京A12345", 12) + "00000000";
    }

    /**
     * GB2312 text as hex, zero padded to the given bytes.
     */
    public static String gb(String text, int bytes) {
        // The text must fit, since a longer encoding makes arraycopy throw. For example, 张三 is 4
        // GB2312 bytes, padded with 16 zero bytes to 40 hex digits.
        byte[] padded = new byte[bytes];
        byte[] encoded = text.getBytes(Charset.forName("GB2312"));
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        return Utils.bytesToHexString(padded);
    }

    public static boolean connected() {
        return BluetoothStateManager.instance().getmBluetoothState().getStateType() == 2;
    }

    public static <T> T take(BlockingQueue<T> results) throws InterruptedException {
        // The queue holds no nulls, so null means 10 s passed with nothing, and the test then
        // fails instead of waiting on.
        T result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no result in 10 s");
        }
        return result;
    }

    public static <T> BlockingQueue<T> queue() {
        return new LinkedBlockingQueue<>();
    }
}
