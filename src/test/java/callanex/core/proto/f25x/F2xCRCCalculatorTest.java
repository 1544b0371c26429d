/*
 * Pins F2xCRCCalculator.CalcCRC8 against fixed four-byte frames and checks that its length
 * argument bounds the bytes it covers.
 */
package callanex.core.proto.f25x;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class F2xCRCCalculatorTest {

    /**
     * Boxes the arguments, since CalcCRC8 takes an Integer array.
     */
    private static int crc(int... bytes) {
        Integer[] data = new Integer[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = bytes[i];
        }
        return new F2xCRCCalculator().CalcCRC8(data);
    }

    @Test
    public void matchesTheFramesTheProtocolHardCodes() {
        assertEquals(0x5D, crc(0xC0, 0x00, 0x00, 0x00));
        assertEquals(0x5E, crc(0xC0, 0x01, 0x00, 0x00));
        assertEquals(0x60, crc(0xC0, 0x00, 0x05, 0x00));
        assertEquals(0xA4, crc(0xC0, 0x00, 0x06, 0x00));
        assertEquals(0xB3, crc(0xC0, 0x00, 0x30, 0x00));
        assertEquals(0xE4, crc(0xC0, 0x00, 0x32, 0x00));
    }

    @Test
    public void lengthLimitsTheBytesCovered() {
        Integer[] frame = {0xC0, 0x00, 0x00, 0x00, 0x5D};
        // With length 4 the trailing 0x5D is left out, so the result equals the CRC of the same
        // four bytes in the first test.
        assertEquals(0x5D, new F2xCRCCalculator().CalcCRC8(frame, 4));
    }
}
