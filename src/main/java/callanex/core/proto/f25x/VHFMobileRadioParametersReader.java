/*
 * Reads a mobile VHF radio's settings over F2xProto and copies them into StationParameter objects.
 * The public read indexes the parameters by simple class name and ID. The protected read then
 * pauses via setPauseKa, enters programming mode, fetches the channel and general blocks, resets
 * the radio and waits before resuming. parseChannelSettings fills each channel's parameters on the
 * Swing event thread, and parseGenSettings fills the radio-wide ones directly. Subclasses change
 * only the frequency key names.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;

public class VHFMobileRadioParametersReader implements ParametersReader
{

 protected final F2xProto proto;
 private final VHFMobileRadioSettingsParser settingsParser;
 /**
  * Optional; when null, channel parsing reports no progress.
  */
 protected ProgressController progressController = null;

 public VHFMobileRadioParametersReader(F2xProto proto)
 {
  this.settingsParser = new VHFMobileRadioSettingsParser();
  this.proto = proto;
 }

 /**
  * Keys follow the "SimpleClassName:ID" form built in the public read, so channel 2 maps to
  * "VHFRxFrequencyStationParameter:2".
  */
 protected String getVHFRxFrequencyKey(int chNo)
 {
  return "VHFRxFrequencyStationParameter:" + chNo;
 }

 protected String getVHFTxFrequencyKey(int chNo)
 {
  return "VHFTxFrequencyStationParameter:" + chNo;
 }

 /**
  * Counts bytes up to the first 0 or the array end, so a label that fills the array with no
  * terminator still decodes in full.
  */
 private int strlen(byte[] value)
 {
  int ret = 0;
  while (ret < value.length && value[ret] != 0)
  {
   ret++;
  }

  return ret;
 }

 /**
  * The cast comes before any try, so a settings object of another type throws ClassCastException
  * before anything is set. Each parameter then has its own try, so a failure is logged and the
  * rest are still set. The five KeyFunc parameters take gsFPKey3Func through gsFPKey7Func in
  * order.
  */
 protected void parseGenSettings(RadioSettingsParser.GeneralSettings settings, Map<String, StationParameter> map) throws IOException
 {
  VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings genSettings = (VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings) settings;

  try
  {
   StationParameter p = map.get("KeyFunc01MobileStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsFPKey3Func));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyFunc01MobileStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyFunc02MobileStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsFPKey4Func));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyFunc02MobileStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyFunc03MobileStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsFPKey5Func));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyFunc03MobileStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyFunc04MobileStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsFPKey6Func));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyFunc04MobileStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyFunc05MobileStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsFPKey7Func));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyFunc05MobileStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("PTTTimeoutStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsTOT));
   }
  }
  catch (Exception ex)
  {
   System.err.println("PTTTimeoutStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyToneDurationStationParameter:1");
   if (p != null)
   {
    // Converts milliseconds to seconds and drops a trailing ".0", so 1500 gives "1.5 с", 1050
    // gives "1.05 с" and 2000 gives "2 с".
    float d = genSettings.gsCallToneInterval;
    d /= 1000.f;
    String arg = Float.toString(d) + " с";
    arg = arg.replace(".0 с", " с");
    p.setValue(arg);
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyToneDurationStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("KeyToneStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsCallTone));
   }
  }
  catch (Exception ex)
  {
   System.err.println("KeyToneStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("ScanModeStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsScanMode));
   }
  }
  catch (Exception ex)
  {
   System.err.println("ScanModeStationParameter:1 - parsing error: " + ex.getMessage());
  }

  try
  {
   StationParameter p = map.get("ScanPriorityChannelStationParameter:1");
   if (p != null)
   {
    p.setValue(Integer.toString(genSettings.gsScanPriorityCh));
   }
  }
  catch (Exception ex)
  {
   System.err.println("ScanPriorityChannelStationParameter:1 - parsing error: " + ex.getMessage());
  }
 }

 protected void parseChannelSettings(RadioSettingsParser.ChSettings[] settings, Map<String, StationParameter> map) throws IOException
 {
  // A null array from proto is reported as a failed connection to the radio.
  if (settings == null)
  {
   throw new IOException("Ошибка соединения с радиостанцией!");
  }

  // The step is an integer: 16 channels give 6 each, so progress ends at 96. An empty array throws
  // ArithmeticException here.
  long progressStep = 100 / settings.length;
  long progress = 0;
  for (RadioSettingsParser.ChSettings c : settings)
  {
   VHFMobileRadioSettingsParser.VHFMobileRadioChSettings chs = (VHFMobileRadioSettingsParser.VHFMobileRadioChSettings) c;

   // ChID is set from ChNo so that every key below uses the radio's channel number.
   chs.ChID = chs.ChNo;

   StationParameter chName = map.get("ChannelNameStationParameter:" + chs.ChID);
   StationParameter VHFRxFrequency = map.get(getVHFRxFrequencyKey(chs.ChID));
   StationParameter VHFTxFrequency = map.get(getVHFTxFrequencyKey(chs.ChID));
   StationParameter RxTone = map.get("RxToneStationParameter:" + chs.ChID);
   StationParameter TxTone = map.get("TxToneStationParameter:" + chs.ChID);
   StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + chs.ChID);
   StationParameter TxPower = map.get("TxPowerStationParameter:" + chs.ChID);
   StationParameter BW = map.get("ChannelBWStationParameter:" + chs.ChID);
   StationParameter SQL = map.get("ChannelSQLLevelStationParameter:" + chs.ChID);
   StationParameter Scan = map.get("ChannelScanListStationParameter:" + chs.ChID);

   if (progressController != null)
   {
    progressController.updateProgress((int)(progress += progressStep));
   }

   // A channel whose RX or TX frequency is not above zero is skipped, leaving all its parameters
   // unchanged.
   if (chs.FreqRX > 0 && chs.FreqTX > 0)
   {
    // The setters run later on the Swing event thread, in channel order, after this method may
    // have returned. If one setter throws a listed exception, that channel's remaining parameters
    // are not set.
    Runnable r = () ->
    {
     try
     {
      if (VHFRxFrequency != null)
      {
       VHFRxFrequency.setValue(Integer.toString(chs.FreqRX));
      }
      if (VHFTxFrequency != null)
      {
       VHFTxFrequency.setValue(Integer.toString(chs.FreqTX));
      }
      if (chName != null)
      {
       if (chs.ShowChLabel)
       {
        // Decoded as cp1251 up to the first zero byte; with ShowChLabel off, the name is cleared.
        chName.setValue(new String(chs.RXChLabel, 0, strlen(chs.RXChLabel), "cp1251"));
       }
       else
       {
        chName.setValue("");
       }
      }
      if (RxTone != null)
      {
       RxTone.setValue(Integer.toString(chs.SubToneRX));
      }
      if (TxTone != null)
      {
       TxTone.setValue(Integer.toString(chs.SubToneTX));
      }
      if (ChannelOn != null)
      {
       ChannelOn.setValue(chs.isOn ? "Вкл" : "Выкл");
      }
      if (TxPower != null)
      {
       // Power codes 0–2 show as "1"–"3"; any other code, including 3, shows "0".
       switch (chs.TXPwr)
       {
        case 0:
         TxPower.setValue("1");
         break;
        case 1:
         TxPower.setValue("2");
         break;
        case 2:
         TxPower.setValue("3");
         break;
        default:
         TxPower.setValue("0");
       }
      }
      if (BW != null)
      {
       BW.setValue(chs.BW ? "Узкая" : "Широкая");
      }
      if (SQL != null)
      {
       SQL.setValue(Integer.toString(chs.SqlLev));
      }
      if (Scan != null)
      {
       // Scan codes 0, 1 and 4–7 map to positions 0–5; codes 2 and 3 leave the parameter
       // unchanged.
       switch (chs.ScanProperty)
       {
        case 0:
         Scan.setValue(Integer.toString(0));
         break;
        case 1:
         Scan.setValue(Integer.toString(1));
         break;
        case 4:
         Scan.setValue(Integer.toString(2));
         break;
        case 5:
         Scan.setValue(Integer.toString(3));
         break;
        case 6:
         Scan.setValue(Integer.toString(4));
         break;
        case 7:
         Scan.setValue(Integer.toString(5));
         break;
       }
      }
     }
     catch (IllegalArgumentException | UnsupportedEncodingException e)
     {
      System.err.println("CH: " + chs.ChID + " - parsing error: " + e.getMessage());
     }
    };
    SwingUtilities.invokeLater(r);
   }
  }
 }

 /**
  * The pause is set before entering programming mode and lifted only after the reset and wait. If
  * programming mode fails, the pause is lifted before the IOException.
  */
 protected void read(String path, Map<String, StationParameter> map) throws IOException
 {
  proto.setPauseKa(true);
  if (!proto.C_Prog())
  {
   proto.setPauseKa(false);
   throw new IOException("Ошибка входа в режим программирования!");
  }

  RadioSettingsParser.ChSettings[] settings = proto.C_ChSettingsGet(settingsParser, progressController);
  RadioSettingsParser.GeneralSettings genSettings = proto.C_GenSettingsGet(settingsParser);
  // Parsing below uses only the blocks already fetched, so it runs after the reset.
  proto.C_Reset();

  try
  {
   // A fixed 2-second wait follows the reset before the pause is lifted; an interrupt ends it
   // early and is ignored.
   Thread.sleep(2000);
  }
  catch (InterruptedException ex)
  {
  }

  proto.setPauseKa(false);
  parseChannelSettings(settings, map);
  parseGenSettings(genSettings, map);
 }

 @Override
 public void setProgressController(ProgressController progressController)
 {
  this.progressController = progressController;
 }

 @Override
 public void read(String path, Set<StationParameter> parameters) throws IOException
 {
  Map<String, StationParameter> map = new HashMap<>();
  parameters.forEach((p) ->
  {
   // If two parameters give the same key, the later one replaces the earlier in the map.
   map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
  });
  read(path, map);
 }
}
