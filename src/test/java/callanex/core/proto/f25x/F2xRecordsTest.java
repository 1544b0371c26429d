/*
 * Round-trips channel records of the handheld and mobile parsers: fields set on a record are
 * packed by getData and, for the handheld, parsed back unchanged.
 */
package callanex.core.proto.f25x;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import callanex.core.proto.f25x.VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings;

public class F2xRecordsTest {

    @Test
    public void handheldChannelRecordKeepsItsNumberAndFields() {
        VHFHandheldRadioChSettings ch = new VHFHandheldRadioChSettings();
        ch.ChNo = 16;
        ch.FreqRX = 145000000;
        ch.FreqTX = 150012500;
        ch.SubToneRX = 7;
        ch.BW = true;
        ch.TXPwr = 2;
        ch.isOn = true;
        byte[] data = ch.getData();
        // Channel 16 goes into the top nibble as 15; offset 400 of the 12.5 kHz grid from 140 MHz.
        assertEquals(0xF2, data[6] & 0xFF);
        // 145 MHz lies 5 MHz above 140 MHz, which is 400 steps of 12.5 kHz; byte 0 holds that
        // offset shifted right four bits, 25.
        assertEquals(400 >> 4, data[0] & 0xFF);
        VHFHandheldRadioChSettings back = (VHFHandheldRadioChSettings) new VHFHandheldRadioSettingsParser().parseChSettings(data);
        assertEquals(16, back.ChNo);
        assertEquals(145000000, back.FreqRX);
        assertEquals(150012500, back.FreqTX);
        assertEquals(7, back.SubToneRX);
        assertEquals(true, back.BW);
        assertEquals(2, back.TXPwr);
    }

    @Test
    public void mobileChannelRecordWritesBackItsBandwidthAsRead() {
        byte[] data = new byte[32];
        data[8] = 5;
        // Channel on, bandwidth bit set.
        data[12] = 0x21;
        byte[] back = new VHFMobileRadioSettingsParser.VHFMobileRadioChSettings(data).getData();
        // Only the two bits of 0x21 are compared, so other bits of byte 12 may differ after
        // getData.
        assertEquals(0x21, back[12] & 0x21);
    }
}
