/*
 * Converts the radio's 32-byte channel and general settings blocks into objects with fields, and
 * back again. The two parse methods wrap the constructors that decode a received block, and each
 * class's getData encodes its fields into a new block for saving. Decoding checks most
 * general-settings values against a range and substitutes a default, logging to stderr. Encoding
 * applies similar checks by patching the output bytes, and it writes several bytes as constants
 * rather than from fields. Multi-byte numbers are little-endian in both directions.
 */
package callanex.core.proto.f25x;

import java.util.Arrays;

public class VHFMobileRadioSettingsParser implements RadioSettingsParser {

    /**
     * Channel block layout: bytes 0-3 hold the receive frequency and 4-7 the transmit frequency, 8
     * the channel number, 9-10 the receive and transmit tones, 11 the squelch level and 12-13 a
     * bit field. Bytes 15-22 and 23-30 hold the two 8-byte labels, and bytes 14 and 31 stay 0 when
     * encoding.
     */
    public static class VHFMobileRadioChSettings implements ChSettings {

        public boolean isOn;

        public boolean BusyChTX;

        public boolean ShowChLabel;

        public boolean BW;

        public int ChNo;

        public int ChID;

        public int SubToneRX;

        public int SubToneTX;

        public int SqlLev;

        public int SqlType;

        public int TXPwr;

        public int FreqRX;

        public int FreqTX;

        public VHFMobileRadioChSettings() {
        }

        
        /**
         * The block must have at least 31 bytes. A zero channel number at byte 8 is rejected with
         * IllegalArgumentException before any field is set.
         */
        public VHFMobileRadioChSettings(byte[] data) {
            if (data[8] == 0) {
                throw new IllegalArgumentException("ChNo == 0");
            }

            // Each byte is shifted and masked so the sign extension of Java's signed bytes cannot
            // leak into higher bits; for example, bytes 40 42 0F 00 give 0x000F4240.
            this.FreqRX = (data[3] << 24 & 0xFF000000) | (data[2] << 16 & 0x00FF0000) | (data[1] << 8 & 0x0000FF00) | (data[0] & 0x000000FF);
            this.FreqTX = (data[7] << 24 & 0xFF000000) | (data[6] << 16 & 0x00FF0000) | (data[5] << 8 & 0x0000FF00) | (data[4] & 0x000000FF);
            this.ChNo = data[8] & 0xff;                
            
            this.SubToneRX = data[9] & 0xff;            
            this.SubToneTX = data[10] & 0xff;           
            
            this.SqlLev = data[11] & 0xff;
            // Bit field: bit 0 is BW, bits 1-2 TXPwr, bit 4 ShowChLabel, bit 5 isOn and bits 6-8
            // ScanProperty. Bits 14-15 carry SqlType when encoding but are not read back here.
            int bf = (data[12] & 0xff) | (data[13] << 8 & 0xff00);
            
            this.ShowChLabel = (bf & 0x00000010) != 0;
            this.BW = (bf & 0x00000001) != 0;
            // For example, bf 0x0035 gives BW true, TXPwr 2, ShowChLabel true and isOn true.
            this.TXPwr = bf >> 1 & 0x0003;
            this.isOn = (bf & 0x00000020) != 0;
            
            this.ScanProperty = (bf >> 6) & 7;
            
            System.arraycopy(data, 15, this.RXChLabel, 0, this.RXChLabel.length);
            System.arraycopy(data, 23, this.TXChLabel, 0, this.TXChLabel.length);
        }

        /**
         * Fixed 8-byte label buffers; the writer fills them from the channel name, and getData
         * pads their zero bytes with spaces.
         */
        public final byte[] RXChLabel = new byte[8];

        public final byte[] TXChLabel = new byte[8];

        public int ScanProperty;

        @Override
        public byte[] getData() {
            // Encodes into a new zero-filled 32-byte block in the layout read by the byte
            // constructor. ChNo, the tones and the squelch level keep only their low 8 bits.
            byte[] data = new byte[32];
            Arrays.fill(data, (byte) 0);

            data[0] = (byte) (this.FreqRX & 0xFF);
            data[1] = (byte) (this.FreqRX >> 8 & 0xFF);
            data[2] = (byte) (this.FreqRX >> 16 & 0xFF);
            data[3] = (byte) (this.FreqRX >> 24 & 0xFF);

            data[4] = (byte) (this.FreqTX & 0xFF);
            data[5] = (byte) (this.FreqTX >> 8 & 0xFF);
            data[6] = (byte) (this.FreqTX >> 16 & 0xFF);
            data[7] = (byte) (this.FreqTX >> 24 & 0xFF);

            data[8] = (byte) ( this.ChNo );
            
            data[9] = (byte) ( this.SubToneRX );
            
            data[10] = (byte) ( this.SubToneTX );
            data[11] = (byte) ( this.SqlLev );
            int bf = 0;
            
            bf |= (this.TXPwr & 3) << 1;
            bf |= this.ShowChLabel ? 0x10 : 0;
            // Bit 0 is set when BW is true, as it is parsed.
            bf |= this.BW ? 1 : 0;
            bf |= this.isOn ? 0x20 : 0;
            // Fields are masked to their widths. For example, ScanProperty 7 lands in bits 6-8 as
            // 0x1C0 and SqlType 1 as 0x4000, so together they make byte 13 equal 0x41.
            bf |= (this.ScanProperty & 7) << 6;            
            bf |= (this.SqlType & 3) << 14;
            
            data[12] = (byte) (bf & 0xff);
            data[13] = (byte) (bf >> 8 & 0xff);
            // Padding writes spaces back into the label arrays themselves, so encoding changes the
            // object and a later call sees spaces instead of zeros.
            for (int i = 0; i < this.RXChLabel.length; i++) {
                if (this.RXChLabel[i] == 0) {
                    this.RXChLabel[i] = (byte) ' ';
                }
                if (this.TXChLabel[i] == 0) {
                    this.TXChLabel[i] = (byte) ' ';
                }
            }
            System.arraycopy(this.RXChLabel, 0, data, 15, this.RXChLabel.length);
            System.arraycopy(this.TXChLabel, 0, data, 23, this.TXChLabel.length);
            return data;
        }
        @Override
        public boolean equals ( Object obj )
        {
            // Equality and hashCode depend on ChID alone, so records that differ in any other
            // field, including ChNo, compare equal; hashCode is 295 + ChID.
            if ( obj == null ) return false;
            if ( this.getClass() != obj.getClass() ) return false;
            final VHFMobileRadioChSettings other = (VHFMobileRadioChSettings) obj;
            return (this.ChID == other.ChID);
        }
        @Override
        public int hashCode()
        {
            int hash = 5;
            hash = 59 * hash + this.ChID;
            return hash;
        }
    }

    /**
     * General block layout by byte: 0 current channel, 1 volume, 4 timeout, 5 scan mode, 6-7 call
     * tone, 8 tone interval in steps of 50, 9 backlight, 10-18 nine key functions, 19 key lock and
     * 20 scan priority channel.
     */
    public static class VHFMobileRadioGeneralSettings implements GeneralSettings {

        /**
         * Key function codes 0 to 5 are named here; the range checks below also accept codes 16 to
         * 32.
         */
        public static class KEYS_FUNCTIONS {

            public static final int NO_FUNC = 0;

            public static final int SCAN_FUNC = 1;

            public static final int SQL_FUNC = 2;

            public static final int EXT_FUNC = 3;

            public static final int RESCH_FUNC = 4;

            public static final int TONE_FUNC = 5;
        }

        public int gsCurrCh;

        public int gsCurrVol;

        public int gsFREFDPVal;

        public int gsTXPWRDPVal;

        public int gsTOT;

        public int gsScanMode;

        public int gsCallTone;

        public int gsCallToneInterval;

        public int gsFPBLBright;

        public int gsFPKey1Func;

        public int gsFPKey2Func;

        public int gsFPKey3Func;

        public int gsFPKey4Func;

        public int gsFPKey5Func;

        public int gsFPKey6Func;

        public int gsFPKey7Func;

        public int gsFPKey8Func;

        public int gsFPKey9Func;

        public int gsFPKeysLock;

        public int gsScanPriorityCh;

        public VHFMobileRadioGeneralSettings() {
        }

        /**
         * Out-of-range values are logged to stderr and replaced rather than rejected, so any block
         * of at least 21 bytes produces an object.
         */
        public VHFMobileRadioGeneralSettings(byte[] data) {
            this.gsCurrCh = data[0] & 0xff;
            if (gsCurrCh > 100) {
                System.err.println("gsCurrCh > 100");
                this.gsCurrCh = 1;
            }

            this.gsCurrVol = data[1] & 0xff;
            
            if (this.gsCurrVol > 8) {
                System.err.println("gsCurrVol > 8");
                this.gsCurrVol = 0;
            }

            this.gsTOT = data[4] & 0xff;
            this.gsScanMode = (data[5] & 0xff);
            
            if (this.gsScanMode > 10) {
                System.err.println("gsScanMode > 10");
                this.gsScanMode = 0;
            }

            // The call tone is read little-endian from bytes 6 and 7; any value outside 500 to
            // 2700 becomes 1000.
            this.gsCallTone = (data[7] << 8 & 0xff00 | data[6] & 0xff);
            
            if ( ( this.gsCallTone < 500 ) || ( this.gsCallTone > 2700 ) ) {
                System.err.println("gsCallTone < 500 || gsCallTone > 2700");
                this.gsCallTone = 1000;
            }

            this.gsCallToneInterval = data[8] & 0xff;
            // Converts from steps of 50 with a floor of 200: byte 3 gives 150, which is raised to
            // 200, and byte 6 gives 300.
            this.gsCallToneInterval *= 50;
            if (this.gsCallToneInterval < 200) {
                this.gsCallToneInterval = 200;
            }

            this.gsFPBLBright = data[9] & 0xff;
            if ( ( this.gsFPBLBright != 0 ) && ( this.gsFPBLBright != 1 ) ) {
                System.err.println("( gsFPBLBright != 0 ) && ( gsFPBLBright != 1 )");
                this.gsFPBLBright = 0;
            }

            this.gsFPKey1Func = data[10] & 0xff;
            // Key codes 0 to 5 and 16 to 32 pass, while a code such as 10 or 40 is reset to 0. The
            // same rule repeats for keys 2 through 9.
            if ( ( this.gsFPKey1Func > 5) && ( ( this.gsFPKey1Func  < 16 ) || ( this.gsFPKey1Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey1Func > 5 ) && ( ( gsFPKey1Func < 16 ) || ( gsFPKey1Func > 32 ) ) ");
                this.gsFPKey1Func = 0;
            }

            this.gsFPKey2Func = data[11] & 0xff;
            if ( ( this.gsFPKey2Func > 5) && ( ( this.gsFPKey2Func  < 16 ) || ( this.gsFPKey2Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey2Func > 5 ) && ( ( gsFPKey2Func < 16 ) || ( gsFPKey2Func > 32 ) ) ");
                this.gsFPKey2Func = 0;
            }

            this.gsFPKey3Func = data[12] & 0xff;
            if ( ( this.gsFPKey3Func > 5) && ( ( this.gsFPKey3Func  < 16 ) || ( this.gsFPKey3Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey3Func > 5 ) && ( ( gsFPKey3Func < 16 ) || ( gsFPKey3Func > 32 ) ) ");
                this.gsFPKey3Func = 0;
            }

            this.gsFPKey4Func = data[13] & 0xff;
            if ( ( this.gsFPKey4Func > 5) && ( ( this.gsFPKey4Func  < 16 ) || ( this.gsFPKey4Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey4Func > 5 ) && ( ( gsFPKey4Func < 16 ) || ( gsFPKey4Func > 32 ) ) ");
                this.gsFPKey4Func = 0;
            }

            this.gsFPKey5Func = data[14] & 0xff;
            if ( ( this.gsFPKey5Func > 5) && ( ( this.gsFPKey5Func  < 16 ) || ( this.gsFPKey5Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey5Func > 5 ) && ( ( gsFPKey5Func < 16 ) || ( gsFPKey5Func > 32 ) ) ");
                this.gsFPKey5Func = 0;
            }

            this.gsFPKey6Func = data[15] & 0xff;
            if ( ( this.gsFPKey6Func > 5) && ( ( this.gsFPKey6Func  < 16 ) || ( this.gsFPKey6Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey6Func > 5 ) && ( ( gsFPKey6Func < 16 ) || ( gsFPKey6Func > 32 ) ) ");
                this.gsFPKey6Func = 0;
            }

            this.gsFPKey7Func = data[16] & 0xff;
            if ( ( this.gsFPKey7Func > 5) && ( ( this.gsFPKey7Func  < 16 ) || ( this.gsFPKey7Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey7Func > 5 ) && ( ( gsFPKey7Func < 16 ) || ( gsFPKey7Func > 32 ) ) ");
                this.gsFPKey7Func = 0;
            }

            this.gsFPKey8Func = data[17] & 0xff;
            if ( ( this.gsFPKey8Func > 5) && ( ( this.gsFPKey8Func  < 16 ) || ( this.gsFPKey8Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey8Func > 5 ) && ( ( gsFPKey8Func < 16 ) || ( gsFPKey8Func > 32 ) ) ");
                this.gsFPKey8Func = 0;
            }

            this.gsFPKey9Func = data[18] & 0xff;
            if ( ( this.gsFPKey9Func > 5) && ( ( this.gsFPKey9Func  < 16 ) || ( this.gsFPKey9Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey9Func > 5 ) && ( ( gsFPKey9Func < 16 ) || ( gsFPKey9Func > 32 ) ) ");
                this.gsFPKey9Func = 0;
            }

            this.gsFPKeysLock = data[19] & 0xff;
            if ( ( this.gsFPKeysLock != 0 ) && ( this.gsFPKeysLock != 1 ) ) {
                System.err.println("( gsFPKeysLock != 0 ) && ( gsFPKeysLock != 1 )");
                this.gsFPKeysLock = 0;
            }

            this.gsScanPriorityCh = data[20] & 0xff;
            // A zero byte sets the priority channel to 1.
            if ( ( this.gsScanPriorityCh < 1 ) || ( this.gsScanPriorityCh > 255 ) ) {
                data[20] = (byte) 0;
                System.err.println("( gsScanPriorityCh < 1 || gsScanPriorityCh > 255 )");
                this.gsScanPriorityCh = 1;
            }

        }

        @Override
        public byte[] getData() {
            // Bytes 0 and 1 are written as the constants 1 and 2, and bytes 10, 11, 17 and 18 as
            // the key codes 0x10, 0x11, 0x13 and 0x12. So gsCurrCh, gsCurrVol and keys 1, 2, 8 and
            // 9 do not come from the fields, and bytes 2 and 3 stay 0.
            byte[] data = new byte[32];
            Arrays.fill(data, (byte) 0);

            data[0] = (byte) ( 1 );
            data[1] = (byte) ( 2 );
            
            data[4] = (byte) ( this.gsTOT );
            
            data[5] = (byte) ( this.gsScanMode );
            if ( this.gsScanMode > 10 ) {
                System.err.println("gsScanMode > 10");
                this.gsScanMode = 0;
            }
            // The tone is written little-endian to match the parser. An out-of-range tone is
            // replaced by bytes 0xE8 and 0x03, which is 1000, the same default the parser uses.
            data[7]  = (byte) ( ( this.gsCallTone & 0x0000ff00) >> 8);
            data[6] = (byte) ( this.gsCallTone & 0x000000ff);
            
            if ( ( this.gsCallTone < 500 ) || ( this.gsCallTone > 2700 ) ) {
                System.err.println("gsCallTone < 500 || gsCallTone > 2700");
                data[7] = (byte) 3;
                data[6] = (byte) 0xE8;
            }
                        
            // Here the field is already in steps of 50, since the writer divides by 50. A value
            // below 4, which means under 200 before dividing, is written as 0.
            data[8] = (byte) ( this.gsCallToneInterval );
            
            if ( this.gsCallToneInterval < 4 ) { 
                System.err.println("gsCallToneInterval < 4");
                data[8] = 0;
            }
            
            data[9] = (byte) ( this.gsFPBLBright );
            if ( ( this.gsFPBLBright != 0 ) && ( this.gsFPBLBright != 1 ) ) {
                System.err.println("( gsFPBLBright != 0 ) && ( gsFPBLBright != 1 )");
                data[9] = 0;
            }
            
            data[10] = (byte) 0x10;
            data[11] = (byte) 0x11;
            
            // Invalid key codes are written as 0, using the same accepted ranges as the parser.
            data[12] = (byte) ( this.gsFPKey3Func );
            if ( ( this.gsFPKey3Func > 5) && ( ( this.gsFPKey3Func  < 16 ) || ( this.gsFPKey3Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey3Func > 5 ) && ( ( gsFPKey3Func < 16 ) || ( gsFPKey3Func > 32 ) ) ");
                data[12] = 0;
            }

            data[13] = (byte) ( this.gsFPKey4Func );
            if ( ( this.gsFPKey4Func > 5) && ( ( this.gsFPKey4Func  < 16 ) || ( this.gsFPKey4Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey4Func > 5 ) && ( ( gsFPKey4Func < 16 ) || ( gsFPKey4Func > 32 ) ) ");
                data[13] = 0;
            }

            data[14] = (byte) ( this.gsFPKey5Func );
            if ( ( this.gsFPKey5Func > 5) && ( ( this.gsFPKey5Func  < 16 ) || ( this.gsFPKey5Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey5Func > 5 ) && ( ( gsFPKey5Func < 16 ) || ( gsFPKey5Func > 32 ) ) ");
                data[14] = 0;
            }

            data[15] = (byte) ( this.gsFPKey6Func );
            if ( ( this.gsFPKey6Func > 5) && ( ( this.gsFPKey6Func  < 16 ) || ( this.gsFPKey6Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey6Func > 5 ) && ( ( gsFPKey6Func < 16 ) || ( gsFPKey6Func > 32 ) ) ");
                data[15] = 0;
            }

            data[16] = (byte) ( this.gsFPKey7Func );
            if ( ( this.gsFPKey7Func > 5) && ( ( this.gsFPKey7Func  < 16 ) || ( this.gsFPKey7Func > 32 ) ) )  {
                System.err.println(" ( gsFPKey7Func > 5 ) && ( ( gsFPKey7Func < 16 ) || ( gsFPKey7Func > 32 ) ) ");
                data[16] = 0;
            }

            data[17] = (byte) 0x13;
            data[18] = (byte) 0x12;

            data[19] = (byte) ( this.gsFPKeysLock );
            if ( ( this.gsFPKeysLock != 0 ) && ( this.gsFPKeysLock != 1 ) ) {
                System.err.println("( gsFPKeysLock != 0 ) && ( gsFPKeysLock != 1 )");
                data[19] = 0;
            }

            // The cast keeps only the low 8 bits; a value below 1 or above 255 is written as 1
            // instead.
            data[20] = (byte) ( this.gsScanPriorityCh );
            if ( ( this.gsScanPriorityCh < 1 ) || ( this.gsScanPriorityCh > 255 ) ) {
                System.err.println("( gsScanPriorityCh < 1 || gsScanPriorityCh > 255 )");
                data[20] = 1;
            }
            

            return data;
        }

    }

    /**
     * Both parse methods only construct from the block, so they throw whatever the constructors
     * throw, such as IllegalArgumentException for channel number 0 or an index exception for a
     * short array.
     */
    @Override
    public ChSettings parseChSettings(byte[] data) {
        return new VHFMobileRadioChSettings(data);
    }

    @Override
    public GeneralSettings parseGeneralSettings(byte[] data) {
        return new VHFMobileRadioGeneralSettings(data);
    }

}
