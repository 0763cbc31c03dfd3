/*
 * Runs the card jobs of the callback API against the box from BoxTestBase, with each test
 * connecting first and collecting callbacks in queues. The tests cover replies and timeouts of raw
 * sends, and pass-through commands. They also cover card information with one request at a time,
 * and a MAC1 then MAC2 credit load that changes the box's balance. Finally they read consume and
 * transaction records up to a count.
 */
package com.dratetia.bluetoothboxapi.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetia.bluetoothboxapi.bluetoothapi.AsynBluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.common_.util.Utils;

import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.CardTransactionRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;
import etc.dratetia.bluetoothboxapi.TransCommandResult;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import support.BoxTestBase;

/**
 * The card jobs of the callback API, over the stand-in box.
 */
public class AsynCardTest extends BoxTestBase {
    private final AsynBluetoothBoxAPI api = AsynBluetoothBoxAPI.getInstance();

    @Before
    public void connect() {
        // Service code 0 is success; each test starts from a box connected at NAME and ADDRESS.
        assertEquals(0, BluetoothBoxAPI.getInstance().connect(NAME, ADDRESS).getServiceCode());
    }

    /**
     * Turns replies and errors into one queue of strings, holding either channel and data or code
     * and message, so a test can wait for whichever comes. Connect and disconnect events are
     * ignored.
     */
    private static class Replies implements AsynBluetoothBoxAPI.AsynBluetoothBoxCallback {
        final BlockingQueue<String> heard = queue();

        public void onRecv(String channel, String data) {
            heard.add(channel + " " + data);
        }

        public void onConnect() {
        }

        public void onDisconnect() {
        }

        public void onError(int errorCode, String errMessage) {
            heard.add(errorCode + " " + errMessage);
        }
    }

    @Test
    public void sendCmdGivesTheReplyOrTimesOut() throws Exception {
        Replies replies = new Replies();
        // Channel a3 carries 0105805C000204: a count of 01, then a 05-byte command. The box
        // answers on b3 with one 06-byte reply, 000003e8 and 9000, where 000003e8 is 1000.
        assertTrue(api.sendCmd("a3", "0105805C000204", replies));
        assertEquals("b3 000106000003e89000", take(replies.heard));
        // The box answers nothing on a9: one more try, then 4099 with the data sent.
        api.setReCount(1);
        api.setTimeoutTime(200);
        api.setFrameTimeout(100);
        assertTrue(api.sendCmd("a9", "0102", replies));
        assertEquals("4099 a90102", take(replies.heard));
    }

    @Test
    public void transCommandPutsTheChannelBeforeTheReply() throws Exception {
        BlockingQueue<TransCommandResult> results = queue();
        // Two bytes go out. The reply c100 is channel c1 in front of a single data byte 00, and
        // both bytes count toward the 2 in resResult and resDataLen.
        assertTrue(api.transCommand(Utils.hexStringTobytes("c03c"), 2, results::add));
        TransCommandResult result = take(results);
        assertEquals(2, result.getResResult());
        assertEquals(2, result.getResDataLen());
        assertArrayEquals(Utils.hexStringTobytes("c100"), result.getResData());
        // A reqDataLen of 3 exceeds the 2-byte buffer, so the call is refused and no result is
        // queued for it.
        assertFalse(api.transCommand(Utils.hexStringTobytes("c03c"), 3, results::add));
        // A reused buffer: only its first reqDataLen bytes go to the box.
        assertTrue(api.transCommand(Utils.hexStringTobytes("c03cffff"), 2, results::add));
        take(results);
        // lastMessage shows the bytes sent as uppercase hex.
        assertEquals("C03C", box.lastMessage());
    }

    @Test
    public void readsCardInformationOnceAtATime() throws Exception {
        AsynCardInfoHelper helper = AsynCardInfoHelper.getInstance();
        BlockingQueue<ServiceStatus> failures = queue();
        // Refused while disconnected, a request is taken again once connected.
        BluetoothBoxAPI.getInstance().disconnect();
        // The refused request adds nothing to failures, so the -1 taken below belongs to the later
        // request.
        assertFalse(helper.getCardInformation((status, card) -> failures.add(status)));
        assertEquals(0, BluetoothBoxAPI.getInstance().connect(NAME, ADDRESS).getServiceCode());
        // The box goes quiet before the card file: another request is refused meanwhile, and the
        // caller hears the failure.
        box.answerOnly(3);
        // With no retries, the first unanswered step fails after one timeout of 500.
        api.setReCount(0);
        api.setTimeoutTime(500);
        assertTrue(helper.getCardInformation((status, card) -> failures.add(status)));
        // Refused because the first request is still in flight; it adds nothing to failures.
        assertFalse(helper.getCardInformation((status, card) -> failures.add(status)));
        assertEquals(-1, take(failures).getServiceCode());
        // Lets the box answer every message again for the next read.
        box.answerOnly(Integer.MAX_VALUE);
        BlockingQueue<CardInformation> cards = queue();
        assertTrue(helper.getCardInformation((status, info) -> cards.add(info)));
        CardInformation info = take(cards);
        assertEquals(CARD_ID.toLowerCase(), info.getCardId());
        assertEquals("储值卡", info.getCardType());
        assertEquals("测试发行", info.getProvider());
        assertEquals("20991231", info.getExpiredDate());
        assertEquals("京A12345", info.getVehicleNumber());
        assertEquals("蓝色", info.getPlateColor());
        // The same 1000 that the a3 reply in sendCmdGivesTheReplyOrTimesOut encodes as 000003e8.
        assertEquals(1000, info.getBalance());
    }

    @Test
    public void loadsCreditWithMac1ThenMac2() throws Exception {
        BlockingQueue<ServiceStatus> results = queue();
        // Asks for a credit of 500. The info string must echo CARD_ID and 500, carry a_cbb=1000,
        // and hold a_rnd and a_m1 as eight lowercase hex digits each.
        assertTrue(AsynMac1Helper.getInstance().loadCreditGetMac1(CARD_ID, 500, "010203040506", PIN, "02", "01", results::add));
        ServiceStatus mac1 = take(results);
        assertEquals(0, mac1.getServiceCode());
        assertTrue(mac1.getServiceInfo(), mac1.getServiceInfo()
                .matches("a_cid=" + CARD_ID + "&a_pt=500&a_rnd=[0-9a-f]{8}&a_cbb=1000&a_m1=[0-9a-f]{8}&a_on=0000"));
        // The second step takes 0A0B0C0D and writes the credit, so the balance moves from 1000 to
        // 1500, adding the 500 from the first step.
        assertTrue(AsynWriteCardHelper.getInstance().loadCreditWriteCard("0A0B0C0D", results::add));
        assertEquals(0, take(results).getServiceCode());
        assertEquals(1500, box.getBalance());
    }

    @Test
    public void refusesMac1ForAnotherCard() throws Exception {
        BlockingQueue<ServiceStatus> results = queue();
        // A card id other than CARD_ID makes this step fail with OBU code -1.
        AsynMac1Helper.getInstance().loadCreditGetMac1("11010000000000000000", 500, "010203040506", PIN, "02", "01", results::add);
        assertEquals(-1, take(results).getObuCode());
    }

    @Test
    public void readsConsumeRecordsOneToMax() throws Exception {
        for (int n = 1; n <= 4; n++) {
            // The checks below expect record n to carry lane id 0n.
            box.addRecord0019(record0019(n));
        }
        BlockingQueue<List<CardConsumeRecord>> results = queue();
        // Asking for 3 of the 4 records returns the first three added, in order.
        AsynConsumeRecordHelper.getInstance().readCardConsumeRecord(3, (status, records) -> results.add(records));
        List<CardConsumeRecord> records = take(results);
        assertEquals(3, records.size());
        for (int n = 1; n <= 3; n++) {
            assertEquals("0" + n, records.get(n - 1).getTollLaneId());
        }
        // Asking for 6 when only 4 exist returns all 4 rather than failing.
        AsynConsumeRecordHelper.getInstance().readCardConsumeRecord(6, (status, all) -> results.add(all));
        assertEquals(4, take(results).size());
    }

    @Test
    public void readsTransactionRecordsOneToMax() throws Exception {
        for (int n = 1; n <= 4; n++) {
            box.addRecord0018(record0018(n, 100 * n));
        }
        BlockingQueue<List<CardTransactionRecord>> results = queue();
        // PIN is needed because reading 0018 goes through VERIFY first, as the parser test's
        // replies show.
        AsynTransctionRecordHelper.getInstance().readCardTransactionRecord(PIN, 3, (status, records) -> results.add(records));
        List<CardTransactionRecord> records = take(results);
        assertEquals(3, records.size());
        for (int n = 1; n <= 3; n++) {
            assertEquals(100 * n, records.get(n - 1).getAmount());
        }
        // As with consume records, asking for more than the card holds returns every record.
        AsynTransctionRecordHelper.getInstance().readCardTransactionRecord(PIN, 6, (status, all) -> results.add(all));
        assertEquals(4, take(results).size());
    }
}
