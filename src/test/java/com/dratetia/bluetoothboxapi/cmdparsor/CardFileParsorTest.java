/*
 * Feeds hand-built box replies to the 0015, 0016 and 0018 parsers and checks each decoded field.
 * It then checks that each parser throws CommandParsorException when the deciding status is not
 * 9000. A reply opens with a two-byte count of card replies, and each card reply follows its own
 * one-byte length.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static support.BoxTestBase.CARD_ID;
import static support.BoxTestBase.file0015;
import static support.BoxTestBase.gb;
import static support.BoxTestBase.record0018;

import com.dratetia.bluetoothboxapi.bean.CardInfor;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;

import etc.dratetia.bluetoothboxapi.CardOwner;
import etc.dratetia.bluetoothboxapi.CardTransactionRecord;

import org.junit.Test;

/**
 * Replies of the box, as the helpers receive them, parsed into the card's fields.
 */
public class CardFileParsorTest {

    @Test
    public void parses0015IntoCardFields() throws Exception {
        // One card reply, of length 2D, holding the file and then status 9000. The card id comes
        // back lowercase, while type, provider, plate colour and model come back as decoded text.
        CardInfor info = CmdParsor0015File.parse("00012D" + file0015("20301231") + "9000").getCardInfo();
        assertEquals(CARD_ID.toLowerCase(), info.getCardId());
        assertEquals("储值卡", info.getCardType());
        assertEquals("01", info.getCardVersion());
        assertEquals("测试发行", info.getProvider());
        assertEquals("20200101", info.getSignedDate());
        assertEquals("20301231", info.getExpiredDate());
        assertEquals("京A12345", info.getVehicleNumber());
        assertEquals("普通用户", info.getUserType());
        assertEquals("蓝色", info.getPlateColor());
        assertEquals("客一", info.getVehicleMode());
    }

    @Test
    public void parses0016IntoOwner() throws Exception {
        String file = "0102" + gb("张三", 20) + gb("110101199001011234", 32) + "03";
        // The name and licence number come back decoded, while 01, 02 and 03 stay hex text.
        CardOwner owner = CmdParsor0016File.parser("000139" + file + "9000").getCardOwner();
        assertEquals("01", owner.getOwnerId());
        assertEquals("02", owner.getStaffId());
        assertEquals("张三", owner.getOwnerName());
        assertEquals("110101199001011234", owner.getOwnerLicenseNumber());
        assertEquals("03", owner.getOwnerLicenseType());
    }

    @Test
    public void parses0018RecordAfterVerify() throws Exception {
        // Two replies: 02 bytes of 9000 for VERIFY, then 0x19 = 25 bytes holding the record and
        // 9000. Serial 7 comes back as 0007, and amount 100 as the number 100.
        CardTransactionRecord record = CmdParsor0018File.parse("000202900019" + record0018(7, 100) + "9000").getRecord();
        assertEquals("0007", record.getSerialNo());
        assertEquals(0, record.getOverdraftLimit());
        assertEquals(100, record.getAmount());
        assertEquals("02", record.getTransactionType());
        assertEquals("010203040506", record.getTerminalNo());
        assertEquals("20240101", record.getTransactionDate());
        assertEquals("120007", record.getTransactionTime());
    }

    @Test
    public void refusesRepliesNotEndingIn9000() {
        // 6A82 is the only reply, so there is no file to parse.
        assertThrows(CommandParsorException.class, () -> CmdParsor0015File.parse("0001026A82"));
        assertThrows(CommandParsorException.class, () -> CmdParsor0016File.parser("0001026A82"));
        // A wrong PIN stops the box after VERIFY; a missing record answers 6A83.
        assertThrows(CommandParsorException.class, () -> CmdParsor0018File.parse("00010263C2"));
        // VERIFY passes with 9000 here; the later reply alone fails, and that is enough to throw.
        assertThrows(CommandParsorException.class, () -> CmdParsor0018File.parse("0002029000026A83"));
    }
}
