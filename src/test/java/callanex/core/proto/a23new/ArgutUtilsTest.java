/*
 * Checks the byte layouts ArgutUtils writes into a channel record and reads back as text.
 * Frequencies are BCD tens of hertz with the low pair first. One tone format is binary tenths or
 * tagged octal DCS, the other BCD tenths or BCD DCS.
 */
package callanex.core.proto.a23new;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArgutUtilsTest {

    /**
     * Narrows int literals to bytes so the expected arrays need no casts.
     */
    private static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    @Test
    public void frequenciesAreBcdTensOfHertzLowPairFirst() {
        byte[] data = new byte[16];
        ArgutUtils.setRxFreq(data, 446125000);
        ArgutUtils.setTxFreq(data, 433075000);
        // 446125000 Hz is 44612500 tens of hertz; split into BCD pairs from the low end, that
        // gives 00 25 61 44.
        assertArrayEquals(bytes(0x00, 0x25, 0x61, 0x44), java.util.Arrays.copyOf(data, 4));
        assertEquals("446,125000 МГц", ArgutUtils.getRxFreq(data));
        assertEquals("433,075000 МГц", ArgutUtils.getTxFreq(data));
        data[2] = (byte) 0xFF;
        assertEquals("an FF byte marks an empty channel", "", ArgutUtils.getRxFreq(data));
    }

    @Test
    public void toneV1IsBinaryTenthsOrTaggedOctalDcs() {
        byte[] data = new byte[2];
        ArgutUtils.setTone_V1(0, data, "88,5");
        // 88,5 is 885 tenths, which is 0x0375, stored low byte first.
        assertArrayEquals(bytes(0x75, 0x03), data);
        assertEquals("88,5", ArgutUtils.getTone_V1(data, 0));
        ArgutUtils.setTone_V1(0, data, "D023I");
        assertArrayEquals(bytes(0x13, 0xA8), data);
        assertEquals("D023I", ArgutUtils.getTone_V1(data, 0));
        ArgutUtils.setTone_V1(0, data, "Выкл");
        assertArrayEquals(bytes(0xFF, 0xFF), data);
        assertEquals("0", ArgutUtils.getTone_V1(data, 0));
    }

    @Test
    public void toneV2IsBcdTenthsOrBcdDcs() {
        byte[] data = new byte[2];
        ArgutUtils.setTone_V2(0, data, "67,0");
        // 67,0 becomes the BCD digits 0670, low pair first, so 70 06.
        assertArrayEquals(bytes(0x70, 0x06), data);
        assertEquals("67,0", ArgutUtils.getTone_V2(data, 0));
        ArgutUtils.setTone_V2(0, data, "123,0");
        assertArrayEquals(bytes(0x30, 0x12), data);
        ArgutUtils.setTone_V2(0, data, "D754I");
        assertArrayEquals(bytes(0x54, 0xC7), data);
        assertEquals("D754I", ArgutUtils.getTone_V2(data, 0));
        ArgutUtils.setTone_V2(0, data, "Выкл");
        assertEquals("off is written as 00 00 and read as 0", "0", ArgutUtils.getTone_V2(data, 0));
    }
}
