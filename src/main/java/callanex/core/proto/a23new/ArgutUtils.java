/*
 * Converts channel fields between display strings and the radio's memory bytes, and waits for the
 * radio's acknowledgement byte. Frequencies are four BCD bytes: receive at offset 0 and transmit
 * at offset 4, with the leading digits in the last byte. Tones are two bytes at a caller-given
 * offset in one of two encodings. V1 stores a 16-bit binary value, low byte first, with flag bits
 * marking DCS; V2 stores BCD digits with DCS and inversion flags in the top nibble.
 */
package callanex.core.proto.a23new;

import java.io.IOException;
import java.io.InputStream;

public class ArgutUtils {

    public static void setTone_V1(int offset, byte[] data, String CTCSS){
        byte tmp;
        if(CTCSS.startsWith("D")){
            try{
                boolean inverted = CTCSS.contains("I");
                CTCSS = CTCSS.replace("D", "");
                CTCSS = CTCSS.replace("I", "");
                // Example: "D023" parses to 19 (0x13), ORed with 0x2800 gives 0x2813, stored as
                // 0x13 then 0x28; "D023I" gives 0xA813.
                int code = Integer.parseInt(CTCSS, 8) & 0x0FFF;
                // Bits 13 and 11 (0x2800) mark DCS for getTone_V1, and bit 15 (in 0xA800) marks
                // inversion.
                if(inverted) code |= 0xA800;
                else code |= 0x2800;
                tmp = (byte)((code     ) & 0x0F);data[offset] = tmp;
                tmp = (byte)((code >> 4) & 0x0F);data[offset] |= (byte)(tmp << 4);
                tmp = (byte)((code >> 8) & 0x0F);data[offset+1] = tmp;
                tmp = (byte)((code >> 12) & 0x0F);data[offset+1] |= (byte)(tmp << 4);
            }catch (NumberFormatException | Error nfe){
                data[offset+1] = (byte)0xFF;
                data[offset  ] = (byte)0xFF;
            }
        }else{
            try {
                data[offset+1] = 0; data[offset  ] = 0;
                // Double.parseDouble needs a period, so a comma separator is converted first.
                CTCSS = CTCSS.replace(',', '.');
                double ctss_code_db;
                ctss_code_db = Double.parseDouble(CTCSS);
                // Stored as plain binary tenths of a hertz, truncated by the int cast: "88,5"
                // becomes 885 = 0x0375, written as 0x75 then 0x03.
                ctss_code_db *= 10;
                int ctss_code_int;
                ctss_code_int = ((int)ctss_code_db & 0xFFFF);
                tmp = (byte)((ctss_code_int     ) & 0x0F);data[offset] = tmp;
                tmp = (byte)((ctss_code_int >> 4) & 0x0F);data[offset] |= (byte)(tmp << 4);
                tmp = (byte)((ctss_code_int >> 8) & 0x0F);data[offset+1] = tmp;
                tmp = (byte)((ctss_code_int >> 12) & 0x0F);data[offset+1] |= (byte)(tmp << 4);
            } catch (NumberFormatException | Error nfe) {
                data[offset+1] = (byte)0xFF;
                data[offset  ] = (byte)0xFF;
            }
        }
    }

    public static String getTone_V1(byte[] data, int offset){
        byte[] CTCSS_dec;
        byte[] CTCSS_hex = new byte[5];
        CTCSS_hex[0]=(byte)((data[offset+1]>>4) & 0x0F);
        CTCSS_hex[1]=(byte)((data[offset+1]) & 0x0F);
        CTCSS_hex[2]=(byte)((data[offset])>>4 & 0x0F);
        CTCSS_hex[3]=(byte)((data[offset]) & 0x0F);
        // Four 0xF nibbles are the pattern setTone_V1 writes on failure, so they mean no tone.
        if((CTCSS_hex[0] == (byte)0x0F) && (CTCSS_hex[1] == (byte)0x0F) && (CTCSS_hex[2] == (byte)0x0F) && (CTCSS_hex[3] == (byte)0x0F)) return "0";
        else if(((CTCSS_hex[0] & 0x02) != 0) && ((CTCSS_hex[1] & 0x08) != 0)){ // Координаты битов DCS/CTCSS в кодировке
            // Rebuilds the unsigned 16-bit value, then the mask 0xFFFFD7FF clears the DCS marker
            // bits 13 and 11.
            int dcs = ((data[offset+1] & 0xFF) << 8) | data[offset] & 0xFF;
            dcs &= 0xFFFFD7FF;
            // Bit 15 means inverted. Example: 0xA813 becomes 0x8013, then 0x13 = octal "23", which
            // is padded to "D023I".
            if((dcs & 0x00008000) != 0){
                dcs &= 0x00007FFF;
                String code = Integer.toOctalString(dcs);
                if(code.length() == 2) return "D0" + code + "I";
                return "D" + code + "I";
            }else{
                String code = Integer.toOctalString(dcs);
                if(code.length() == 2) return "D0" + code;
                return "D" + code;
            }
        }else{
            // Not DCS, so the value is tenths of a hertz with a comma before the last digit: 885
            // gives "88,5" and 1230 gives "123,0". Any other digit count returns "0".
            String ret = Integer.toString((CTCSS_hex[0] << 12) |
                    (CTCSS_hex[1] << 8) |
                    (CTCSS_hex[2] << 4) |
                    CTCSS_hex[3]);
            CTCSS_dec = ret.getBytes();
            if(CTCSS_dec.length == 3){
                byte[] CTCSS = new byte[4];
                CTCSS[0] = CTCSS_dec[0];
                CTCSS[1] = CTCSS_dec[1];
                CTCSS[2] = ',';
                CTCSS[3] = CTCSS_dec[2];
                if((CTCSS[0] > 0x39) || (CTCSS[1] > 0x39) || (CTCSS[3] > 0x39)) return "0";
                else return new String(CTCSS);
            }else if(CTCSS_dec.length == 4){
                byte[] CTCSS = new byte[5];
                CTCSS[0] = CTCSS_dec[0];
                CTCSS[1] = CTCSS_dec[1];
                CTCSS[2] = CTCSS_dec[2];
                CTCSS[3] = ',';
                CTCSS[4] = CTCSS_dec[3];
                if((CTCSS[0] > 0x39) || (CTCSS[1] > 0x39) || (CTCSS[3] > 0x39) || (CTCSS[4] > 0x39)) return "0";
                else return new String(CTCSS);
            }else return "0";
        }
    }

    /**
     * Записывает частоту в четыре байта в формате BCD (младшие разряды - в первом байте)
     * @param offset - смещение первого из четырёх байтов частоты
     * @param data - блок памяти для записи четырёх байтов частоты
     * @param freq - частота в виде восьми десятичных разрядов
     * */
    private static void set_Freq(int offset, byte[] data, int freq){
        // Digits are paired into bytes, first pair into offset+3 and last pair into offset:
        // 14625000 gives 0x14, 0x62, 0x50, 0x00. With fewer than eight digits, indexing throws,
        // and the catch zeros all four bytes, including any already written. Digits past the
        // eighth are ignored.
        try {
            byte[] freq_str = Integer.toString(freq).getBytes();
            for (int i = 0; i < freq_str.length; i++) {
                // Subtracting 0x30, the code of '0', turns each ASCII digit into its value.
                freq_str[i] -= 0x30;
            }

            data[offset+3] = freq_str[1];
            data[offset+3] |= (byte) (freq_str[0] << 4);

            data[offset+2] = freq_str[3];
            data[offset+2] |= (byte) (freq_str[2] << 4);

            data[offset+1] = freq_str[5];
            data[offset+1] |= (byte) (freq_str[4] << 4);

            data[offset] = freq_str[7];
            data[offset] |= (byte) (freq_str[6] << 4);
        }catch (NumberFormatException | ArrayIndexOutOfBoundsException | Error nfe){
            data[offset+3] = 0;
            data[offset+2] = 0;
            data[offset+1] = 0;
            data[offset] = 0;
        }
    }

    public static void setRxFreq(byte[] data, int freq){
        set_Freq(0, data, freq);
    }
    public static void setTxFreq(byte[] data, int freq){
        set_Freq(4, data, freq);
    }

    /**
     * Any 0xFF byte means unset and returns "". Otherwise the digits read from data[3] down to
     * data[0], with a comma after the third and a trailing 0 and unit. So data[0..3] = 0x00, 0x50,
     * 0x62, 0x14 reads "146,250000 МГц".
     */
    public static String getRxFreq(byte[] data){
        if((data[0] == (byte)0xFF) || (data[1] == (byte)0xFF) || (data[2] == (byte)0xFF) || (data[3] == (byte)0xFF)) return "";
        byte[] rx = new byte[9];
        rx[0] = (byte)((data[3]>>4) & 0x0F);
        rx[1] = (byte)((data[3]) & 0x0F);
        rx[2] = (byte)((data[2]>>4) & 0x0F);
        rx[3] = ',';
        rx[4] = (byte)((data[2]) & 0x0F);
        rx[5] = (byte)((data[1]>>4) & 0x0F);
        rx[6] = (byte)((data[1]) & 0x0F);
        rx[7] = (byte)((data[0]>>4) & 0x0F);
        rx[8] = (byte)((data[0]) & 0x0F);
        rx[0] += 0x30;
        rx[1] += 0x30;
        rx[2] += 0x30;
        rx[4] += 0x30;
        rx[5] += 0x30;
        rx[6] += 0x30;
        rx[7] += 0x30;
        rx[8] += 0x30;
        return new String(rx) + "0" + " МГц";
    }

    /**
     * Same as getRxFreq for bytes 4..7, with data[7] holding the first two digits.
     */
    public static String getTxFreq(byte[] data){
        if((data[7] == (byte)0xFF) || (data[6] == (byte)0xFF) || (data[5] == (byte)0xFF) || (data[4] == (byte)0xFF)) return "";
        byte[] tx = new byte[9];
        tx[0] = (byte)((data[7]>>4) & 0x0F);
        tx[1] = (byte)((data[7]) & 0x0F);
        tx[2] = (byte)((data[6]>>4) & 0x0F);
        tx[3] = ',';
        tx[4] = (byte)((data[6]) & 0x0F);
        tx[5] = (byte)((data[5]>>4) & 0x0F);
        tx[6] = (byte)((data[5]) & 0x0F);
        tx[7] = (byte)((data[4]>>4) & 0x0F);
        tx[8] = (byte)((data[4]) & 0x0F);

        tx[0] += 0x30;
        tx[1] += 0x30;
        tx[2] += 0x30;
        tx[4] += 0x30;
        tx[5] += 0x30;
        tx[6] += 0x30;
        tx[7] += 0x30;
        tx[8] += 0x30;
        return new String(tx) + "0" + " МГц";
    }

    /**
     * A zero top nibble in offset+1 marks the three-digit form: offset+1 = 0x08 and offset = 0x85
     * read "88,5". Otherwise all four nibbles are digits, so 0x12, 0x30 reads "123,0". A nibble
     * above 9, or three zero digits, returns "0".
     */
    private static String getCTCSS_V2(byte[] data, int offset){
        byte[] CTCSS;
        if((data[offset+1] & 0xF0) == 0){
            CTCSS = new byte[4];
            CTCSS[0] = (byte)((data[offset+1]) & 0x0F);
            CTCSS[1] = (byte)((data[offset])>>4 & 0x0F);
            CTCSS[2] = ',';
            CTCSS[3] = (byte)((data[offset]) & 0x0F);
            if(CTCSS[0] > 0x9 || CTCSS[1] > 0x9 || CTCSS[3] > 0x9) return "0";
            if(CTCSS[0] == 0 && CTCSS[1] == 0 && CTCSS[3] == 0) return "0";
            else {
                CTCSS[0] += 0x30;
                CTCSS[1] += 0x30;
                CTCSS[3] += 0x30;
            }
        }else{
            CTCSS = new byte[5];
            CTCSS[0] = (byte)((data[offset+1]>>4) & 0x0F);
            CTCSS[1] = (byte)((data[offset+1]) & 0x0F);
            CTCSS[2] = (byte)((data[offset])>>4 & 0x0F);
            CTCSS[3] = ',';
            CTCSS[4] = (byte)((data[offset]) & 0x0F);
            if(CTCSS[0] > 0x9 || CTCSS[1] > 0x9 || CTCSS[2] > 0x9 || CTCSS[4] > 0x9) return "0";
            else {
                CTCSS[0] += 0x30;
                CTCSS[1] += 0x30;
                CTCSS[2] += 0x30;
                CTCSS[4] += 0x30;
            }
        }
        return new String(CTCSS);
    }

    private static String getDCS_V2(byte[] data, int offset){
        byte[] DCS = new byte[3];
        DCS[0] = (byte)((data[offset+1]) & 0x0F);
        DCS[1] = (byte)((data[offset])>>4 & 0x0F);
        DCS[2] = (byte)((data[offset]) & 0x0F);
        if(DCS[0] == 0 && DCS[1] == 0 && DCS[2] == 0) return "Выкл";
        else {
            DCS[0] += 0x30;
            DCS[1] += 0x30;
            DCS[2] += 0x30;
            if((data[offset+1] & 0x40) != 0) return "D" + new String(DCS) + "I";
            return "D" + new String(DCS);
        }
    }

    /**
     * Bit 7 of offset+1 picks DCS over CTCSS.
     */
    public static String getTone_V2(byte[] data, int offset){
        if(data[offset] == (byte)0xFF && data[offset+1] == (byte)0xFF) return "Выкл";
        if((data[offset+1] & 0x80) != 0) return getDCS_V2(data, offset);
        else return getCTCSS_V2(data, offset);
    }

    /** Записывает DCS код (второй вариант кодировки)
     * Младшая тетрада ячейки 1 и обе тетрады ячейки 0 хранят три цифры DCS кода в формате BCD
     * Старшая тетрада ячейки 1 содержит:
     * [6] - Инверсия
     * [7] - 0 - CTCSS; 1 - DCS;
     * @param offset - смещение первого из двух байтов тона
     * @param data - блок памяти для записи двух байтов тона
     * @param DCS - строка вида D023 или D023I (с инверсией)
     * */
    private static void set_DCS_V2(int offset, byte[] data, String DCS){
        byte tmp;
        try{
            boolean inverted = DCS.contains("I");
            data[offset+1] = 0;data[offset] = 0;
            DCS = DCS.replace("D", "");
            DCS = DCS.replace("I", "");
            // Parsing in base 16 keeps each decimal digit as its own nibble, so "023" becomes
            // 0x023. With the flags added, "D023I" is stored as 0x23 at offset and 0xC0 at
            // offset+1.
            int code = Integer.parseInt(DCS, 16) & 0x0FFF;
            if(inverted) code |= 0xC000;
            else code |= 0x8000;
            tmp = (byte)((code     ) & 0x0F);data[offset] = tmp;
            tmp = (byte)((code >> 4) & 0x0F);data[offset] |= (byte)(tmp << 4);
            tmp = (byte)((code >> 8) & 0x0F);data[offset+1] = tmp;
            tmp = (byte)((code >> 12) & 0x0F);data[offset+1] |= (byte)(tmp << 4);
        }catch (NumberFormatException | Error nfe){
            // The failure value is zero, not 0xFF, so getTone_V2 later returns "0" rather than the
            // off label.
            data[offset+1] = 0;data[offset] = 0;
        }
    }

    /** Записывает частоту CTCSS (второй вариант кодировки)
     * Значение в десятых долях Гц хранится в формате BCD: три цифры - в младшей тетраде ячейки 1 и в ячейке 0,
     * четыре цифры - в ячейках 1 и 0 целиком
     * @param offset - смещение первого из двух байтов тона
     * @param data - блок памяти для записи двух байтов тона
     * @param CTCSS - Строка CTCSS в формате XX.X или XXX.X (допускается запятая)
     * */
    private static void set_CTCSSFreq_V2(int offset, byte[] data, String CTCSS){
        byte[] ctss_code_str;
        try {
            data[offset+1] = 0;data[offset] = 0;
            CTCSS = CTCSS.replace(',', '.');
            double ctss_code_db;
            ctss_code_db = Double.parseDouble(CTCSS);
            ctss_code_db *= 10;
            int ctss_code_int;
            ctss_code_int = ((int)ctss_code_db & 0xFFFF);
            ctss_code_str = Integer.toString(ctss_code_int).getBytes();
            for (int i = 0; i < ctss_code_str.length; i++) {
                ctss_code_str[i] -= 0x30;
            }
            // Three digits fill the low nibble of offset+1 and all of offset, so 885 gives 0x08,
            // 0x85; four digits fill both bytes, so 1230 gives 0x12, 0x30. Other digit counts keep
            // the zeros written at the start.
            if(ctss_code_str.length == 3) {
                data[offset + 1] = 0;
                data[offset + 1] |= ctss_code_str[0];
                data[offset] = ctss_code_str[2];
                data[offset] |= (byte) (ctss_code_str[1] << 4);
            }else if(ctss_code_str.length == 4){
                data[offset + 1] = ctss_code_str[1];
                data[offset + 1] |= (byte) (ctss_code_str[0] << 4);
                data[offset] = ctss_code_str[3];
                data[offset] |= (byte) (ctss_code_str[2] << 4);
            }
        }catch (NumberFormatException | Error nfe){
            data[offset+1] = 0;data[offset] = 0;
        }
    }

    public static void setTone_V2(int offset, byte[] data, String CTCSS){
        // Any D anywhere selects DCS, unlike setTone_V1, which checks only the first character.
        if(CTCSS.contains("D")) set_DCS_V2(offset, data, CTCSS);
        else set_CTCSSFreq_V2(offset, data, CTCSS);
    }

    /**
     * Polls tmt/20 times at 20 ms, so tmt is roughly milliseconds, and below 20 it throws at once.
     * Each poll reads at most one byte and returns on 6 (ASCII ACK). Other bytes are consumed and
     * dropped, and timing out throws IllegalStateException.
     */
    public static void ok_wait(InputStream in, long tmt) throws IOException, InterruptedException {
        long i = tmt/20;
        while(i != 0){
            Thread.sleep(20);
            if(in.available() >= 1){
                int ret = in.read();
                if(ret == 6) return;//OK
            }
            i--;
        }
        throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
    }
}
