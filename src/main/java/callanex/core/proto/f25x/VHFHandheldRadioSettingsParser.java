/*
 * Converts raw byte blocks from a VHF handheld radio into editable settings objects and back, with
 * one class for a single channel and one for the radio-wide settings. Each class's byte-array
 * constructor decodes a block, and its getData re-encodes the same fields at the same positions,
 * so a parsed object can be edited and written back. The outer parser only passes blocks to those
 * constructors. The two static helpers convert the call tone between hertz and the 16-bit value
 * stored in the general block.
 */
package callanex.core.proto.f25x;

import java.util.Arrays;

public class VHFHandheldRadioSettingsParser implements RadioSettingsParser
{
 /**
  * Inverse of pwm2tone, since 21477000/64 equals 10738500/32. Integer division truncates: tone
  * 1000 gives 10738500/32000 = 335. A tone of 0 throws ArithmeticException.
  */
 private static int tone2pwm(int tone)
 {
  return 10738500 / (tone * 32);
 }

 /**
  * Rounds down to a multiple of 10 so that a round trip returns the entered tone: 335 gives
  * 21477000/21440 = 1001, then 1000. A stored value of 0 throws ArithmeticException.
  */
 private static int pwm2tone(int pwm)
 {
  int t = 21477000 / (pwm * 64);

  t /= 10;
  t *= 10;

  return t;
 }

 /**
  * One channel in an 8-byte block. Bytes 0–2 hold two 12-bit frequency offsets, bytes 3–5 hold the
  * sub-tones and squelch level, and bytes 6–7 hold a big-endian word of flags and small fields.
  */
 public static class VHFHandheldRadioChSettings implements RadioSettingsParser.ChSettings
 {
  public int ChNo;             //Номер сохраненного канала – 0000b (канал 1) ... 1111b (канал 16)

  public int TXPwr;            //Выходная мощность
  
  public int ScanProperty;     //Режим сканирования канала

  public boolean BusyChTX;     //Запрет передачи в занятом канале
  
  public boolean BW;           //Бит управления полосой – 0(Wide), 1(Narrow)

  public int SqlType;          //Тип шумоподавителя
  
  public boolean isOn;         //Канал включен
 
  public int SqlLev;           //Уровень шумоподавителя
  
  public int SubToneRX;        //sub-tone of receiver
  public int SubToneTX;        //sub-tone of transmitter 

  public int FreqRX;
  public int FreqTX;
  
  
  public VHFHandheldRadioChSettings()
  {
   SubToneRX =0;
   SubToneTX =0; 
   FreqRX = 140000000;
   FreqTX = 140000000;
   SqlLev=3;
   isOn = false;
   SqlType = 0;
   BW=false;
   BusyChTX=false;
   ScanProperty=0;
   TXPwr=3;
  }

 
  public VHFHandheldRadioChSettings(byte [] data)
  {
   
   // The RX offset is all of byte 0 followed by the high nibble of byte 1. The TX offset is the
   // low nibble of byte 1 followed by byte 2. Both range from 0 to 4095, and the masks remove
   // Java's byte sign extension.
   int RXoffset = ((data[0]<<4) & 0x0ff0) | ((data[1]>>4) & 0x0f);
   int TXoffset = ((data[1]<<8) & 0x0f00) | (data[2] & 0x00ff);
   
    // Offset 1280 gives 140000000 + 16000000 = 156000000 Hz, and the top offset 4095 gives
    // 191187500 Hz.
    FreqRX = 140000000 + RXoffset*12500;  //берем смещение, умножаем на шаг сетки и добавляем начало сетки
    FreqTX = 140000000 + TXoffset*12500;
        

    //Параметры канала
    SubToneRX = data[3] & 0x00ff;
    SubToneTX = data[4] & 0x00ff;

    SqlLev = data[5] & 0x00ff;

    // Bit 0 is on/off, bits 1–2 squelch type, bit 3 bandwidth, bit 4 busy-channel lock, bits 5–7
    // scan mode, bits 8–9 power and bits 12–15 channel number. Bits 10–11 are not read.
    int uXtraParams = ((data[6]<<8) & 0xff00 )| (data[7] & 0x00ff);

    isOn = (uXtraParams & 0x0001) != 0; //Вкл/выкл
    SqlType = ((uXtraParams>>1) & 0x0003);  //00/01/10/11

    BW = (uXtraParams & 0x0008) != 0; //ширина канала

    BusyChTX = (uXtraParams & 0x0010) != 0; //запрет передачи в занятом канале
    
    ScanProperty = ((uXtraParams >>5) & 0x0007);    //режим сканирования
  
    TXPwr = ((uXtraParams >>8) & 0x0003); //Выходная мощность

    // The stored nibble is zero-based, so 0 becomes channel 1 and 15 becomes channel 16.
    ChNo = (uXtraParams >>12) & 0x000f;
    ChNo+=1;
   }

   @Override
   public byte[] getData()
   {
    byte[] data = new byte[8];

    Arrays.fill(data, (byte)0);

    // Integer division drops any part below the 12.5 kHz grid, so 156006000 gives offset 1280, the
    // same as 156000000.
    int RXoffset = (FreqRX - 140000000) / 12500;
    int TXoffset = (FreqTX - 140000000) / 12500;

    data[0] = (byte)(RXoffset >> 4); //biggest byte
    data[1] = (byte)((RXoffset << 4) & 0x00f0);

    data[1] |= (byte)((TXoffset >> 8) & 0x000f);
    data[2] = (byte)(TXoffset & 0x00ff);

    data[3] = (byte)(SubToneRX & 0x00ff);
    data[4] = (byte)(SubToneTX & 0x00ff);

    data[5] = (byte)(SqlLev & 0x00ff);

    int uXtraParams = 0;

    uXtraParams |= (isOn) ? 0x0001 : 0; // 0x0001 ch is on

    uXtraParams |= (SqlType & 0x0003)<<1;   //1&2
    
    uXtraParams |= (BW) ? 0x0008 : 0;         //3 ширина канала

    uXtraParams |= (BusyChTX) ? 0x0010 : 0;  // запрет передачи в занятом канале
    
    uXtraParams |= (ScanProperty & 0x0007)<<5; // режим сканирования
    
    uXtraParams |= (TXPwr & 0x0003)<<8;      // Выходная мощность

    // Written zero-based to match the constructor; ChNo 0 masks to nibble 15.
    uXtraParams |= ((ChNo-1) & 0x000f)<<12;    // номер канала
    
    data[6]  = (byte)((uXtraParams >> 8) & 0x00ff);
    data[7]  = (byte)(uXtraParams & 0x00ff);

    return data;
   }

   /**
    * Equality and hashing use only ChID, which neither constructor sets, so any two channels
    * compare equal until a caller assigns ChID.
    */
   @Override
   public int hashCode()
   {
    int hash = 3;
    
    hash = 43 * hash + this.ChID;
    
    return hash;
   }

   @Override
   public boolean equals(Object obj)
   {
    if (obj == null)
    {
     return false;
    }
    if (getClass() != obj.getClass())
    {
     return false;
    }
    
    final VHFHandheldRadioChSettings other = (VHFHandheldRadioChSettings) obj;
    
    if (this.ChID != other.ChID)
    {
     return false;
    }
    
    return true;
   }

   public int ChID;
  }

  //========================================================================================================
  public static class VHFHandheldRadioGeneralSettings implements RadioSettingsParser.GeneralSettings
  {

   public static class KEYS_FUNCTIONS
   {
    public static final int NO_FUNC   = 0;
    public static final int SCAN_FUNC = 1;
    public static final int EMER_FUNC = 2;
    public static final int RESCH_FUNC= 3;
    public static final int SQL1_FUNC = 4;
    public static final int SQL2_FUNC = 5;
    public static final int TONE_FUNC = 6;
    public static final int BANK_FUNC = 7;
   }
   
   public int  gsCurrBank;
   public int  gsTOT;                       //Time-out timer (TOT)
   public int  gsScanMode;
   public int  gsCallTone1;
   public int  gsCallTone1Interval;
   public int  gsFPKey1Func;                // см. KEYS_FUNCTIONS
   public int  gsFPKey2Func;                // см. KEYS_FUNCTIONS
   public int  gsFPKey3Func;                // см. KEYS_FUNCTIONS
   public int  gsScanPriorityCh;
   public int  gsScanListAPriorityCh;
   public int  gsScanListBPriorityCh;
   public int  gsEnergySave;                //0 .. 1
   
   public VHFHandheldRadioGeneralSettings(){}
   
   /**
    * Needs at least 16 bytes, and only bytes 0–8 and 15 are read. A bad scan mode or a short
    * interval is corrected, while bad key-function or energy-save values throw
    * IllegalArgumentException.
    */
   public VHFHandheldRadioGeneralSettings(byte[] data)
   {
    gsScanPriorityCh = 1;
    
    gsCurrBank          = data[0] & 0x0007;
    gsTOT               = data[1] & 0x00ff;
    gsScanMode          = data[2] & 0x00ff;
    
    if (gsScanMode > 10)
    {
     gsScanMode = 1;
    }
   
    // The tone is stored big-endian in bytes 3–4 as the value tone2pwm produces; a stored 0 throws
    // ArithmeticException.
    int tone = pwm2tone(((data[3]<<8) & 0xff00)|(data[4] & 0x00ff));
    gsCallTone1 = tone;
    gsCallTone1Interval = data[5] & 0x00ff;
    // Stored in 50 ms units with a 200 ms floor: a byte of 2 gives 100, raised to 200, and a byte
    // of 6 gives 300.
    gsCallTone1Interval = gsCallTone1Interval*50;
    
    if (gsCallTone1Interval < 200)
    {
     gsCallTone1Interval = 200;
    }
    
    
    gsFPKey1Func        = data[6] & 0x00ff;
    if (gsFPKey1Func > 10)
    {
     throw new IllegalArgumentException(" ( gsFPKey1Func > 10 ) ");
    }
    
    gsFPKey2Func        = data[7] & 0x00ff;
    if (gsFPKey2Func > 10)
    {
     throw new IllegalArgumentException(" ( gsFPKey2Func > 10 ) ");
    }
    
    gsFPKey3Func        = data[8] & 0x00ff;
    if (gsFPKey3Func > 10)
    {
     throw new IllegalArgumentException(" ( gsFPKey3Func > 10 ) ");
    }
    
    gsEnergySave        = data[15] & 0x00ff;
    if (gsEnergySave > 1)
    {
     throw new IllegalArgumentException(" ( gsEnergySave > 1 ) ");
    }
    
   }

   @Override
   public byte[] getData()
   {
    // The block is 32 bytes, and bytes not set below stay zero. Each field is written before its
    // check, but a failed check throws, so no partly filled array is returned.
    byte[] data = new byte[32];

    Arrays.fill(data, (byte)0);
    
    data[0] = (byte)gsCurrBank;
    data[1] = (byte)gsTOT;
    data[2] = (byte)gsScanMode;

    if (gsScanMode > 10)
    {
     throw new IllegalArgumentException("gsScanMode > 10");
    }
    
    int tone = tone2pwm(gsCallTone1);
    data[3] = (byte)((tone >> 8) & 0xff);
    data[4] = (byte)(tone & 0xff);
      
    // Tones from 500 to 2700 Hz inclusive pass. tone2pwm already ran, so a tone of 0 throws
    // ArithmeticException before this test.
    if (!(gsCallTone1 < 500 || gsCallTone1 > 2700))
    {
     // Truncates to 50 ms units, so 250 and 275 both store 5.
     data[5] = (byte)(gsCallTone1Interval / 50);
     
     if (gsCallTone1Interval < 200)
     {
      throw new IllegalArgumentException("gsCallTone1Interval < 4");
     }
     
     data[6] = (byte)gsFPKey1Func;
     if (gsFPKey1Func > 10)
     {
      throw new IllegalArgumentException(" ( gsFPKey1Func > 10 ) ");
     }
     
     data[7] = (byte)gsFPKey2Func;
     if (gsFPKey2Func > 10)
     {
      throw new IllegalArgumentException(" ( gsFPKey2Func > 10 ) ");
     }
     
     data[8] = (byte)gsFPKey3Func;
     if (gsFPKey3Func > 10)
     {
      throw new IllegalArgumentException(" ( gsFPKey3Func > 10 ) ");
     }
     
     data[15] = (byte)gsEnergySave;
     if (gsEnergySave > 1)
     {
      throw new IllegalArgumentException(" ( gsEnergySave > 1 ) ");
     }
     
    }
    else
    {
     throw new IllegalArgumentException("gsCallTone < 500 || gsCallTone > 2500");
    }
    
    return data;
   }
  }
  //========================================================================================================

 @Override
 public RadioSettingsParser.ChSettings parseChSettings(byte[] data)
 {
  return new VHFHandheldRadioChSettings(data);
 }

 @Override
 public RadioSettingsParser.GeneralSettings parseGeneralSettings(byte[] data)
 {
  return new VHFHandheldRadioGeneralSettings(data);
 }
}
