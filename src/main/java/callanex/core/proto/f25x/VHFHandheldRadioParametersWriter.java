/*
 * Collects the handheld's channel and general settings from the parameters on screen and writes
 * them to the radio. Each field is read by its "ClassName:N" key, with a default when the tab
 * lacks that parameter, and the casts expect the type that the parameter's getValue returns.
 * Channels go out in pairs as 16-byte blocks, then the general record is saved with retries. Only
 * on success is the radio reset, followed by a two-second wait and resumed keep-alive.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.util.Map;

import callanex.core.StationParameter;
import callanex.core.parameters.TxToneStationParameter;

/**
 * Writes the handheld (F24K): its 16 channels of 8 bytes to memory offset 0 with WRITE, two per
 * 16-byte block, and the 32-byte general record with GEN_SAVE.
 */
public class VHFHandheldRadioParametersWriter extends VHFMobileRadioF140T174ParametersWriter {

    public VHFHandheldRadioParametersWriter(F2xProto proto) {
        super(proto);
    }

    /**
     * A missing key gives def; callers cast the result, so a value of another type throws
     * ClassCastException.
     */
    private static Object value(Map<String, StationParameter> map, String key, Object def) {
        StationParameter p = map.get(key);
        return p == null ? def : p.getValue();
    }

    private byte[] channel(Map<String, StationParameter> map, int ch) {
        // A fresh record supplies the defaults used for frequency, power and squelch level when a
        // parameter is missing.
        VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings s = new VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings();
        s.ChNo = ch;
        s.FreqRX = (Integer) value(map, getVHFRxFrequencyKey(ch), s.FreqRX);
        s.FreqTX = (Integer) value(map, getVHFTxFrequencyKey(ch), s.FreqTX);
        // Tone texts become indexes through TxToneStationParameter.getToneIdx; a missing tone
        // counts as its first suggestion.
        s.SubToneRX = TxToneStationParameter.getToneIdx((String) value(map, "RxToneStationParameter:" + ch, TxToneStationParameter.suggest[0]));
        s.SubToneTX = TxToneStationParameter.getToneIdx((String) value(map, "TxToneStationParameter:" + ch, TxToneStationParameter.suggest[0]));
        // A nonzero RX tone selects squelch type 1, as on the mobile radio.
        s.SqlType = s.SubToneRX != 0 ? 1 : 0;
        // A channel without an on/off parameter is written as off.
        s.isOn = (Boolean) value(map, "ChannelOnStationParameter:" + ch, false);
        s.TXPwr = (Integer) value(map, "TxPowerStationParameter:" + ch, s.TXPwr);
        // The parameter gives true for wide; the record's bit is 1 for narrow.
        s.BW = !(Boolean) value(map, "ChannelBWStationParameter:" + ch, true);
        s.BusyChTX = (Integer) value(map, "BusyLockStationParameter:" + ch, 0) == 1;
        s.SqlLev = (Integer) value(map, "ChannelSQLLevelStationParameter:" + ch, s.SqlLev);
        s.ScanProperty = (Integer) value(map, "ChannelScanListStationParameter:" + ch, 0);
        return s.getData();
    }

    @Override
    protected void settingsWrite(String path, Map<String, StationParameter> map) throws IOException {
        // The general record is built before programming mode is entered, so a failing cast stops
        // the write before the radio is touched.
        VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings g = new VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings();
        g.gsFPKey1Func = (Integer) value(map, "KeyFunc01HandheldStationParameter:1", 0);
        g.gsFPKey2Func = (Integer) value(map, "KeyFunc02HandheldStationParameter:1", 0);
        g.gsFPKey3Func = (Integer) value(map, "KeyFunc03HandheldStationParameter:1", 0);
        g.gsTOT = (Integer) value(map, "PTTTimeoutStationParameter:1", 0);
        g.gsScanMode = (Integer) value(map, "ScanModeStationParameter:1", 0);
        g.gsCallTone1 = (Integer) value(map, "KeyToneStationParameter:1", 1000);
        g.gsCallTone1Interval = (Integer) value(map, "KeyToneDurationStationParameter:1", 200);
        g.gsEnergySave = (Boolean) value(map, "EnergySaveStationParameter:1", false) ? 1 : 0;

        // Keep-alive stays paused for the whole transfer; every throwing path releases it.
        proto.setPauseKa(true);
        try {
            if (!proto.C_Prog()) {
                throw new IOException("Ошибка входа в режим программирования!");
            }
            int channels = VHFHandheldRadioParametersReader.CHANNELS;
            // ch runs 1, 3, ..., 15, and channels ch and ch+1 share a block at offset (ch-1)*8: 0
            // for channels 1-2 and 112 for channels 15-16.
            for (int ch = 1; ch <= channels; ch += 2) {
                byte[] block = new byte[16];
                System.arraycopy(channel(map, ch), 0, block, 0, 8);
                System.arraycopy(channel(map, ch + 1), 0, block, 8, 8);
                proto.C_Write(block, (ch - 1) * 8, progressController);
                // Reports up to 90 percent: ch 1 gives 5, and ch 15 gives 84.
                progressController.updateProgress(ch * 90 / channels);
                // Checked after each block, so blocks already written stay in the radio.
                if (progressController.isStopped()) {
                    throw new IOException("Операция прервана.");
                }
            }
            boolean ret;
            int rtr = 4;
            while (!(ret = proto.C_GenSettingsSave(g)) && rtr-- != 0);
            if (!ret) {
                throw new IOException("Ошибка соединения с радиостанцией!");
            }
        } catch (IOException | IllegalStateException ex) {
            proto.setPauseKa(false);
            // An IllegalStateException from the protocol becomes the connection IOException, with
            // its cause kept.
            throw ex instanceof IOException ? (IOException) ex : new IOException("Ошибка соединения с радиостанцией!", ex);
        }
        // Skipped when an exception leaves the method; keep-alive has then already been resumed in
        // the catch.
        proto.C_Reset();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        proto.setPauseKa(false);
    }
}
