package com.dratetia.bluetoothboxapi.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import etc.dratetia.bluetoothboxapi.BluetoothHelper;
import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.CardOwner;
import etc.dratetia.bluetoothboxapi.CardTransactionRecord;
import etc.dratetia.bluetoothboxapi.DeviceInformation;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.BoxTestBase;

/**
 * The card jobs of the blocking API, over the stand-in box.
 */
public class BlockingCardTest extends BoxTestBase {
    private BluetoothHelper helper;

    @Before
    public void connect() {
        helper = BluetoothHelper.getInstance();
        assertEquals(0, helper.connectDevice(NAME, ADDRESS).getServiceCode());
    }

    @Test
    public void resetsTheCardAndTheEsam() {
        Map<String, Object> card = helper.reset(1);
        assertEquals(0, card.get("serviceCode"));
        assertEquals("9000", card.get("serviceInfo"));
        Map<String, Object> esam = helper.reset(2);
        assertEquals(0, esam.get("serviceCode"));
        assertEquals("9000", esam.get("serviceInfo"));
    }

    @Test
    public void sendsApdusToTheCardAndTheEsam() {
        Map<String, Object> balance = helper.sendApdu("805C000204", 1);
        assertEquals(0, balance.get("serviceCode"));
        assertEquals("000003e89000", balance.get("serviceInfo"));
        Map<String, Object> challenge = helper.sendApdu("0084000004", 2);
        assertEquals(0, challenge.get("serviceCode"));
        assertTrue(((String) challenge.get("serviceInfo")).matches("[0-9a-f]{8}9000"));
        // A select goes after the stay-awake command; an unknown file is refused.
        assertEquals("9000", helper.sendApdu("00A40000023F00", 2).get("serviceInfo"));
        Map<String, Object> missing = helper.sendApdu("00a40000020015", 1);
        assertEquals(-1, missing.get("serviceCode"));
        assertEquals("0001026a82", missing.get("serviceInfo"));
    }

    @Test
    public void readsCardInformation() {
        CardInformation info = new CardInformation();
        ServiceStatus status = CardInfoHelper.getInstance().getCardInformation(info);
        assertEquals(0, status.getServiceCode());
        assertEquals(CARD_ID.toLowerCase(), info.getCardId());
        assertEquals("储值卡", info.getCardType());
        assertEquals("01", info.getCardVersion());
        assertEquals("测试发行", info.getProvider());
        assertEquals("20200101", info.getSignedDate());
        assertEquals("20991231", info.getExpiredDate());
        assertEquals(0, info.getCardStatus());
        assertEquals("京A12345", info.getVehicleNumber());
        assertEquals("普通用户", info.getUserType());
        assertEquals("蓝色", info.getPlateColor());
        assertEquals("客一", info.getVehicleMode());
        assertEquals(1000, info.getBalance());
        assertEquals("00", info.getOwnerId());
        assertEquals("01", info.getStaffId());
        assertEquals("张三", info.getOwnerName());
        assertEquals("110101199001011234", info.getOwnerLicenseNumber());
        assertEquals("00", info.getOwnerLicenseType());
    }

    @Test
    public void marksAnExpiredCard() {
        // This is the same file with an expiry already past; the read still succeeds and only the
        // status becomes 1.
        box.setFile0015(file0015("20000101"));
        CardInformation info = new CardInformation();
        assertEquals(0, CardInfoHelper.getInstance().getCardInformation(info).getServiceCode());
        assertEquals(1, info.getCardStatus());
    }

    @Test
    public void readsTheOwnerFile() {
        CardOwner owner = new CardOwner();
        assertEquals(0, Read0016FileHelper.getInstance().get0016File(owner).getServiceCode());
        assertEquals("张三", owner.getOwnerName());
        assertEquals("110101199001011234", owner.getOwnerLicenseNumber());
    }

    @Test
    public void readsConsumeRecordsUpToMaxOrTheLastOne() {
        for (int n = 1; n <= 3; n++) {
            box.addRecord0019(record0019(n));
        }
        List<CardConsumeRecord> records = new ArrayList<>();
        assertEquals(0, ReadCardConsumeRecordHelper.getInstance().readCardConsumeRecord(5, records).getServiceCode());
        assertEquals(3, records.size());
        assertEquals("03", records.get(2).getTollLaneId());
        assertEquals("5f5e1000", records.get(0).getTimeUnix());
        records.clear();
        assertEquals(0, ReadCardConsumeRecordHelper.getInstance().readCardConsumeRecord(2, records).getServiceCode());
        assertEquals(2, records.size());
    }

    @Test
    public void readsTransactionRecordsWithThePin() {
        // The serials are stored as 0001 and 0002, and 250 is stored as 000000FA.
        box.addRecord0018(record0018(1, 100));
        box.addRecord0018(record0018(2, 250));
        List<CardTransactionRecord> records = new ArrayList<>();
        assertEquals(0, ReadTransctionRecordHelper.getInstance().readCardTransactionRecord(PIN, 5, records).getServiceCode());
        assertEquals(2, records.size());
        assertEquals(250, records.get(1).getAmount());
        assertEquals("0002", records.get(1).getSerialNo());
        records.clear();
        assertEquals(-1, ReadTransctionRecordHelper.getInstance().readCardTransactionRecord("654321", 5, records).getServiceCode());
        assertEquals(0, records.size());
    }

    @Test
    public void loadsCreditWithMac1ThenMac2() {
        ServiceStatus mac1 = GetMac1Helper.getInstance().getMac1(CARD_ID, 500, "010203040506", PIN, "02", "01");
        assertEquals(0, mac1.getServiceCode());
        assertTrue(mac1.getServiceInfo(), mac1.getServiceInfo()
                .matches("a_cid=1901234567890123&a_pt=500&a_rnd=[0-9A-F]{8}&a_cbb=1000&a_m1=[0-9A-F]{8}&a_on=0000"));
        ServiceStatus write = WriteCardHelper.getInstance().loadCreditWriteCard("0A0B0C0D");
        assertEquals(0, write.getServiceCode());
        assertTrue(write.getServiceInfo().matches("[0-9a-f]{8}"));
        assertEquals(1500, box.getBalance());
    }

    @Test
    public void refusesAnotherOrAnUnreadCardAndAnEmptyMac2() {
        ServiceStatus mac1 = GetMac1Helper.getInstance().getMac1("11010000000000000000", 500, "010203040506", PIN, "02", "01");
        assertEquals(-1, mac1.getServiceCode());
        assertEquals(-1, WriteCardHelper.getInstance().loadCreditWriteCard("").getServiceCode());
        // Without a load in progress the card refuses CREDIT FOR LOAD.
        assertEquals(-1, WriteCardHelper.getInstance().loadCreditWriteCard("0A0B0C0D").getServiceCode());
        assertEquals(1000, box.getBalance());
        // The box goes quiet before the card number is read.
        box.answerOnly(3);
        assertEquals(-1, GetMac1Helper.getInstance().getMac1(CARD_ID, 500, "010203040506", PIN, "02", "01").getServiceCode());
    }

    @Test
    public void givesTheFixedObuInformation() {
        DeviceInformation device = ObuInfoHelper.getInstance().getObuInformation();
        assertEquals("电量充足", device.getBattery());
        assertEquals("1001", device.getVerId());
        assertEquals("V1.0.01", device.getVersion());
    }

    @Test
    public void cardInformationGoesThroughAParcel() {
        CardInformation info = new CardInformation();
        CardInfoHelper.getInstance().getCardInformation(info);
        info.setCardStatus(1);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0);
        CardInformation copy = CardInformation.CREATOR.createFromParcel(parcel);
        assertEquals(info.toString(), copy.toString());
    }
}
