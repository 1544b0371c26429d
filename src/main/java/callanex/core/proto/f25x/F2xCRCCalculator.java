package callanex.core.proto.f25x;

/**
 * CRC-8 of F2x frames: polynomial 0x1D, reflected in and out, init 0, no final xor, over every
 * unstuffed byte from the leading 0xC0 on.
 */
public class F2xCRCCalculator {

    public int CalcCRC8(Integer[] data) {
        return CalcCRC8(data, data.length);
    }

    public int CalcCRC8(Integer[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xB8 : crc >>> 1;
            }
        }
        return crc;
    }
}
