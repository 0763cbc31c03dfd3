/*
 * Runs the host's side of one session under Robolectric. It fills a BoxStandIn with the 0015 and
 * 0016 files, one record each of 0018 and 0019, a balance and a PIN, then connects through
 * BluetoothHelper and calls each helper in turn, printing every result. The card is read first
 * because getMac1 takes card.getCardId() from that read, and it is read again at the end into a
 * new object to show the balance.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dratetia.bluetoothboxapi.helper.CardInfoHelper;
import com.dratetia.bluetoothboxapi.helper.GetMac1Helper;
import com.dratetia.bluetoothboxapi.helper.Read0016FileHelper;
import com.dratetia.bluetoothboxapi.helper.ReadCardConsumeRecordHelper;
import com.dratetia.bluetoothboxapi.helper.ReadTransctionRecordHelper;
import com.dratetia.bluetoothboxapi.helper.WriteCardHelper;
import com.dratetia.common_.util.Utils;

import etc.dratetia.bluetoothboxapi.BluetoothHelper;
import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.CardOwner;
import etc.dratetia.bluetoothboxapi.CardTransactionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import standin.BoxStandIn;

/**
 * The host's part with a stand-in box: connect, read the card, load credit, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxExample {

    @Test
    public void run() {
        // Robolectric's shadow makes the default adapter report itself enabled for this test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BoxStandIn box = new BoxStandIn("ETCBOX-0042", "00:11:22:33:44:66");
        // The 43 bytes in the order CmdParsor0015File splits them: 8-byte issuer text, type,
        // version, the 10-byte card id, two 4-byte dates, the 12-byte plate, then user type, plate
        // colour and vehicle mode.
        box.setFile0015(gb("示例发行", 8) + "16" + "01" + "4401" + "2301000000001234" + "20240101" + "20341231"
                + gb("粤B12345", 12) + "00" + "01" + "02");
        // The 55 bytes CmdParsor0016File expects: owner id and staff id bytes, a 20-byte name, a
        // 32-byte licence number and the licence type.
        box.setFile0016("0000" + gb("李四", 20) + gb("440301198801011234", 32) + "00");
        // One 23-byte record; CmdParsor0018File reads its amount field 000007D0 as 2000.
        box.addRecord0018("0001000000000007D0020A0B0C0D0E0F20250301093000");
        box.addRecord0019("AA2900440101020367E4A0000203" + "000000000000000000" + "00000101" + gb("粤B12345", 12) + "00000000");
        box.setBalance(5000);
        box.setPin("123456");

        BluetoothHelper helper = BluetoothHelper.getInstance();
        System.out.println("connect: " + helper.connectDevice("ETCBOX-0042", "00:11:22:33:44:66"));
        CardInformation card = new CardInformation();
        System.out.println("card: " + CardInfoHelper.getInstance().getCardInformation(card) + "\n  " + card);
        CardOwner owner = new CardOwner();
        System.out.println("owner: " + Read0016FileHelper.getInstance().get0016File(owner)
                + "\n  name " + owner.getOwnerName() + ", licence " + owner.getOwnerLicenseNumber());
        List<CardTransactionRecord> transactions = new ArrayList<>();
        System.out.println("0018: " + ReadTransctionRecordHelper.getInstance().readCardTransactionRecord("123456", 10, transactions));
        for (CardTransactionRecord record : transactions) {
            System.out.println("  " + record.getTransactionDate() + " " + record.getTransactionTime() + " amount " + record.getAmount());
        }
        List<CardConsumeRecord> passages = new ArrayList<>();
        System.out.println("0019: " + ReadCardConsumeRecordHelper.getInstance().readCardConsumeRecord(10, passages));
        for (CardConsumeRecord record : passages) {
            System.out.println("  station " + record.getTollStationId() + ", lane " + record.getTollLaneId());
        }
        System.out.println("MAC1: " + GetMac1Helper.getInstance().getMac1(card.getCardId(), 1000, "0A0B0C0D0E0F", "123456", "02", "01"));
        System.out.println("MAC2: " + WriteCardHelper.getInstance().loadCreditWriteCard("0A0B0C0D"));
        // A fresh CardInformation, so the printed balance comes only from this second read.
        card = new CardInformation();
        CardInfoHelper.getInstance().getCardInformation(card);
        System.out.println("balance now: " + card.getBalance());
        helper.disconnectDevice();
        System.out.println("connected: " + helper.isConnect());
    }

    /**
     * Zero-fills a bytes-long array with the GB2312 form of text and returns it as hex. For
     * example, "粤B12345" encodes to 8 bytes, so with 12 the result ends in 8 zero digits. Text
     * longer than bytes makes arraycopy throw IndexOutOfBoundsException.
     */
    private static String gb(String text, int bytes) {
        byte[] padded = new byte[bytes];
        byte[] encoded = text.getBytes(Charset.forName("GB2312"));
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        return Utils.bytesToHexString(padded);
    }
}
