/*
 * Reads the handheld radio's channel and general settings over the protocol and puts them into the
 * parameters of the tabs on screen. With keep-alive paused, it enters programming mode, reads the
 * channel blocks, asks for the general record, resets the radio and waits two seconds before
 * resuming keep-alive. Parsed records are kept in a list and applied afterwards on the event
 * thread, each value through its "ClassName:N" key; keys not in the map are skipped.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import callanex.core.StationParameter;

/**
 * Reads the handheld (F24K): its 16 channels of 8 bytes from memory offset 0 with READ, two per
 * 16-byte block, and the 32-byte general record with GEN_GET.
 */
public class VHFHandheldRadioParametersReader extends VHFMobileRadioF140T174ParametersReader
{
 /**
  * Shared with the writer: 16 channels of 8 bytes make 128 bytes, read as eight 16-byte blocks.
  */
 static final int CHANNELS = 16;

 private final VHFHandheldRadioSettingsParser settingsParser = new VHFHandheldRadioSettingsParser();

 public VHFHandheldRadioParametersReader(F2xProto proto)
 {
  super(proto);
 }

 @Override
 protected void read(String path, Map<String, StationParameter> map) throws IOException
 {
  // Every early exit below resumes keep-alive before throwing.
  proto.setPauseKa(true);
  if (!proto.C_Prog())
  {
   proto.setPauseKa(false);
   throw new IOException("Ошибка входа в режим программирования!");
  }

  List<VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings> channels = new LinkedList<>();
  for (int offset = 0; offset < CHANNELS * 8; offset += 16)
  {
   byte[] block = proto.C_Read(offset, progressController);
   if (block == null)
   {
    proto.setPauseKa(false);
    throw new IOException("Ошибка соединения с радиостанцией!");
   }
   // The first record is parsed from the whole block, the second from a copy of bytes 8 to 15.
   channels.add((VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) settingsParser.parseChSettings(block));
   channels.add((VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) settingsParser.parseChSettings(Arrays.copyOfRange(block, 8, 16)));
   // Channels take progress from 0 to 90 percent: offsets 0, 64 and 112 report 0, 45 and 78.
   progressController.updateProgress(offset * 90 / (CHANNELS * 8));
  }
  RadioSettingsParser.GeneralSettings genSettings = null;
  // A general record that fails to parse is only logged; the channels are still applied, and the
  // general parameters keep their values.
  try
  {
   genSettings = proto.C_GenSettingsGet(settingsParser);
  }
  catch (RuntimeException ex)
  {
   System.err.println("General settings - parsing error: " + ex.getMessage());
  }
  // Runs after the reads whether or not the general settings parsed; an interrupted sleep just
  // ends the wait early.
  proto.C_Reset();

  try
  {
   Thread.sleep(2000);
  }
  catch (InterruptedException ex)
  {
  }

  proto.setPauseKa(false);
  // Values are applied on the event thread because the parameters belong to the panels on screen.
  channels.forEach(chs -> SwingUtilities.invokeLater(() -> setChannel(chs, map)));
  if (genSettings != null)
  {
   // The record came from the handheld parser, so the cast to its general type holds.
   VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings gs = (VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings) genSettings;
   SwingUtilities.invokeLater(() -> setGeneral(gs, map));
  }
 }

 /**
  * A failing setter skips the remaining setters of that channel.
  */
 private void setChannel(VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings chs, Map<String, StationParameter> map)
 {
  // Keys use the record's own channel number.
  int ch = chs.ChNo;
  // A true BW bit is shown as narrow ("Узкая"), and a true BusyChTX as "1".
  try
  {
   set(map, getVHFRxFrequencyKey(ch), Integer.toString(chs.FreqRX));
   set(map, getVHFTxFrequencyKey(ch), Integer.toString(chs.FreqTX));
   set(map, "RxToneStationParameter:" + ch, Integer.toString(chs.SubToneRX));
   set(map, "TxToneStationParameter:" + ch, Integer.toString(chs.SubToneTX));
   set(map, "ChannelOnStationParameter:" + ch, chs.isOn ? "Вкл" : "Выкл");
   set(map, "TxPowerStationParameter:" + ch, Integer.toString(chs.TXPwr));
   set(map, "ChannelBWStationParameter:" + ch, chs.BW ? "Узкая" : "Широкая");
   set(map, "BusyLockStationParameter:" + ch, chs.BusyChTX ? "1" : "0");
   set(map, "ChannelSQLLevelStationParameter:" + ch, Integer.toString(chs.SqlLev));
   set(map, "ChannelScanListStationParameter:" + ch, Integer.toString(chs.ScanProperty));
  }
  catch (IllegalArgumentException ex)
  {
   System.err.println("CH: " + ch + " - parsing error: " + ex.getMessage());
  }
 }

 private void setGeneral(VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings gs, Map<String, StationParameter> map)
 {
  // The record's tone duration is divided by 1000 and a trailing ".0" is dropped: 200 gives "0.2
  // с", and 1000 gives "1 с".
  try
  {
   set(map, "KeyFunc01HandheldStationParameter:1", Integer.toString(gs.gsFPKey1Func));
   set(map, "KeyFunc02HandheldStationParameter:1", Integer.toString(gs.gsFPKey2Func));
   set(map, "KeyFunc03HandheldStationParameter:1", Integer.toString(gs.gsFPKey3Func));
   set(map, "PTTTimeoutStationParameter:1", Integer.toString(gs.gsTOT));
   set(map, "ScanModeStationParameter:1", Integer.toString(gs.gsScanMode));
   set(map, "KeyToneStationParameter:1", Integer.toString(gs.gsCallTone1));
   set(map, "KeyToneDurationStationParameter:1", (Float.toString(gs.gsCallTone1Interval / 1000.f) + " с").replace(".0 с", " с"));
   set(map, "EnergySaveStationParameter:1", Integer.toString(gs.gsEnergySave));
  }
  catch (IllegalArgumentException ex)
  {
   System.err.println("General settings - parsing error: " + ex.getMessage());
  }
 }

 /**
  * A key with no parameter in the map is ignored; an IllegalArgumentException from setValue
  * reaches the caller's catch.
  */
 private static void set(Map<String, StationParameter> map, String key, String value)
 {
  StationParameter p = map.get(key);
  if (p != null)
  {
   p.setValue(value);
  }
 }
}
