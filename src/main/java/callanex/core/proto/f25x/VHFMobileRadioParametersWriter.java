/*
 * Turns a set of station parameters into the radio's channel and general settings records and
 * uploads them over the F2xProto link. write keys every parameter by its simple class name and ID.
 * getChannelSettings and getGenSettings read those keys to fill 96 channel records and one general
 * record. settingsWrite then sends the channels one by one, then the general record, and finally
 * resets the radio. The proto's pause flag is set before programming starts and cleared on each
 * exit path that settingsWrite handles itself, and an optional ProgressController receives
 * progress and can stop the upload between channels.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.TxToneStationParameter;

public class VHFMobileRadioParametersWriter implements ParametersWriter {

    protected final F2xProto proto;
    /**
     * Stays null until setProgressController is called; while null, settingsWrite skips both
     * progress reporting and the stop check.
     */
    protected ProgressController progressController = null;

    public VHFMobileRadioParametersWriter(F2xProto proto) {
        this.proto = proto;
    }

    /**
     * Frequency keys use the same "ClassName:ID" form that write builds, so channel 5 is looked up
     * under "VHFRxFrequencyStationParameter:5".
     */
    protected String getVHFRxFrequencyKey(int chNo) {
        return "VHFRxFrequencyStationParameter:" + chNo;
    }

    protected String getVHFTxFrequencyKey(int chNo) {
        return "VHFTxFrequencyStationParameter:" + chNo;
    }

    /**
     * Builds one record per channel, 1 through 96, reading each field from the map under
     * "<ParameterClass>:<channel>". A missing parameter leaves the record's default of 0 or false.
     * A present parameter must hold the type its cast expects, or a ClassCastException ends the
     * build.
     */
    private List<RadioSettingsParser.ChSettings> getChannelSettings(Map<String, StationParameter> map) {
        List<RadioSettingsParser.ChSettings> data = new LinkedList<>();
        for (int i = 1; i <= 96; i++) {
            StationParameter chName = map.get("ChannelNameStationParameter:" + i);
            StationParameter VHFRxFrequency = map.get(getVHFRxFrequencyKey(i));
            StationParameter VHFTxFrequency = map.get(getVHFTxFrequencyKey(i));

            StationParameter RxTone = map.get("RxToneStationParameter:" + i);
            StationParameter TxTone = map.get("TxToneStationParameter:" + i);

            StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + i);
            StationParameter VHFTxPower = map.get("TxPowerStationParameter:" + i);
            StationParameter VHFChannelBW = map.get("ChannelBWStationParameter:" + i);
            StationParameter VHFChannelSQLLevel = map.get("ChannelSQLLevelStationParameter:" + i);
            StationParameter VHFChannelScanList = map.get("ChannelScanListStationParameter:" + i);

            VHFMobileRadioSettingsParser.VHFMobileRadioChSettings chSettings = new VHFMobileRadioSettingsParser.VHFMobileRadioChSettings();
            chSettings.ChNo = i;

            // The name is upper-cased and encoded as cp1251, falling back to the platform charset
            // if that encoding is unavailable.
            String upperName = chName.toString().toUpperCase();
            byte[] name;
            try {
                name = upperName.getBytes("cp1251");
            } catch (UnsupportedEncodingException e) {
                name = upperName.getBytes();
            }

            if (name.length != 0) {
                // At most 8 bytes (the label array length) are copied into both labels. For
                // example, "ch 12a" gives 6 bytes, and the last two stay 0 until getData turns
                // them into spaces. An empty name hides the label.
                int len = chSettings.RXChLabel.length > name.length ? name.length : chSettings.RXChLabel.length;
                for (int k = 0; k < len; k++) {
                    chSettings.RXChLabel[k] = chSettings.TXChLabel[k] = name[k];
                }
                chSettings.ShowChLabel = true;
            } else {
                chSettings.ShowChLabel = false;
            }

            if (VHFRxFrequency != null) {
                chSettings.FreqRX = ((Integer) VHFRxFrequency.getValue());
            }

            if (VHFTxFrequency != null) {
                chSettings.FreqTX = ((Integer) VHFTxFrequency.getValue());
            }

            if (ChannelOn != null) {
                // A null value leaves isOn at its default of false.
                Object isOn = ChannelOn.getValue();
                if (isOn != null) {
                    chSettings.isOn = (boolean) isOn;
                }
            }

            // UI power index -> radio power code
            if (VHFTxPower != null) {
                // For example, UI index 0 sends code 3 and index 1 sends code 0; an index outside
                // 0..3 leaves TXPwr at 0.
                switch ((Integer) VHFTxPower.getValue()) {
                    case 0:
                        chSettings.TXPwr = 3;
                        break;

                    case 1:
                        chSettings.TXPwr = 0;
                        break;

                    case 2:
                        chSettings.TXPwr = 1;
                        break;

                    case 3:
                        chSettings.TXPwr = 2;
                        break;
                }
            }

            if (VHFChannelBW != null) {
                // BW is true for a narrow channel, as the reader has it.
                chSettings.BW = !(boolean) VHFChannelBW.getValue();
            }

            if (VHFChannelSQLLevel != null) {
                chSettings.SqlLev = (Integer) VHFChannelSQLLevel.getValue();
            }

            if (RxTone != null) {
                // Both receive and transmit tones go through TxToneStationParameter.getToneIdx,
                // which turns the stored tone string into the radio's tone index.
                chSettings.SubToneRX = TxToneStationParameter.getToneIdx((String) RxTone.getValue());
            }

            // UI scan list index -> radio scan property code
            if (VHFChannelScanList != null) {
                // Codes 2 and 3 are skipped, so UI index 2 sends 4 and index 5 sends 7; any other
                // index leaves ScanProperty at 0.
                switch ((Integer) VHFChannelScanList.getValue()) {
                    case 0:
                        chSettings.ScanProperty = 0;
                        break;
                    case 1:
                        chSettings.ScanProperty = 1;
                        break;
                    case 2:
                        chSettings.ScanProperty = 4;
                        break;
                    case 3:
                        chSettings.ScanProperty = 5;
                        break;
                    case 4:
                        chSettings.ScanProperty = 6;
                        break;
                    case 5:
                        chSettings.ScanProperty = 7;
                        break;

                }
            }

            // SqlType depends on the receive tone set above, so this step must stay after the
            // RxTone step. A nonzero tone index selects type 1, and index 0 (also the result when
            // RxTone is missing) selects type 0.
            if (chSettings.SubToneRX != 0) {
                chSettings.SqlType = 1;
            } else {
                chSettings.SqlType = 0;
            }

            if (TxTone != null) {
                chSettings.SubToneTX = TxToneStationParameter.getToneIdx((String) TxTone.getValue());
            }
            data.add(chSettings);
        }
        return data;
    }

    /**
     * Fills only the fields this writer controls, each read under ID 1; the five mobile
     * key-function parameters go to keys 3 through 7. All other fields keep 0, and getData writes
     * fixed bytes for keys 1, 2, 8 and 9.
     */
    private RadioSettingsParser.GeneralSettings getGenSettings(Map<String, StationParameter> map) throws IOException {
        VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings s = new VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings();
        StationParameter KeyFunc01 = map.get("KeyFunc01MobileStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsFPKey3Func = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("KeyFunc02MobileStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsFPKey4Func = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("KeyFunc03MobileStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsFPKey5Func = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("KeyFunc04MobileStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsFPKey6Func = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("KeyFunc05MobileStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsFPKey7Func = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("PTTTimeoutStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsTOT = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("KeyToneDurationStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsCallToneInterval = (Integer) KeyFunc01.getValue();
            // The duration is stored in units of 50, the reverse of the parser's multiply; for
            // example, 300 becomes 6. Durations below 200 give less than 4, which getData writes
            // as 0.
            s.gsCallToneInterval /= 50;
        }

        KeyFunc01 = map.get("KeyToneStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsCallTone = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("ScanModeStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsScanMode = (Integer) KeyFunc01.getValue();
        }

        KeyFunc01 = map.get("ScanPriorityChannelStationParameter:1");
        if (KeyFunc01 != null) {
            s.gsScanPriorityCh = (Integer) KeyFunc01.getValue();
        }
        return s;
    }

    /**
     * Both records are built before the radio is contacted, so a bad parameter fails before
     * programming mode is entered.
     */
    protected void settingsWrite(String path, Map<String, StationParameter> map) throws IOException {
        List<RadioSettingsParser.ChSettings> data = getChannelSettings(map);
        RadioSettingsParser.GeneralSettings genSettings = getGenSettings(map);

        proto.setPauseKa(true);
        if (!proto.C_Prog()) {
            proto.setPauseKa(false);
            throw new IOException("Ошибка входа в режим программирования!");
        }

        // With 96 channels the integer step is 100 / 96 = 1, so reported progress rises by 1 per
        // channel and ends at 96.
        long progressStep = 100 / data.size();
        long progress = 0;
        for (RadioSettingsParser.ChSettings s : data) {
            boolean ret = false;
            // Each channel gets up to 4 save attempts. Exceptions are printed and retried, and
            // after the fourth failure the pause flag is cleared and an IOException is thrown.
            int rtr = 4;
            while (rtr-- != 0) {
                try {
                    proto.C_ChSettingsSave(s);
                    ret = true;
                    break;
                } catch (Exception ex) {
                    System.err.println("CH: " + ((VHFMobileRadioSettingsParser.VHFMobileRadioChSettings) s).ChNo + ", exception - " + ex.getMessage());
                }
            }
            if (!ret) {
                proto.setPauseKa(false);
                throw new IOException("Ошибка соединения с радиостанцией!");
            }

            if (progressController != null) {
                progress += progressStep;
                progressController.updateProgress((int) progress);
                // A stop request is checked after each saved channel; it clears the pause flag and
                // throws, skipping the general settings and the reset.
                if (progressController.isStopped()) {
                    proto.setPauseKa(false);
                    throw new IOException("Операция прервана.");
                }
            }
        }

        boolean ret;
        int rtr = 4;
        while (!(ret = proto.C_GenSettingsSave(genSettings)) && rtr-- != 0);
        if (!ret) {
            proto.setPauseKa(false);
            throw new IOException("Ошибка соединения с радиостанцией!");
        }

        // After the reset, the thread waits 2 seconds before clearing the pause flag; an interrupt
        // ends the wait early and is otherwise ignored.
        proto.C_Reset();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        proto.setPauseKa(false);
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    @Override
    public void write(String path, Set<StationParameter> params) throws IOException {
        // Keys are the parameter's simple class name and ID, such as
        // "ChannelNameStationParameter:3". Two parameters with the same class and ID collapse into
        // the one iterated last.
        Map<String, StationParameter> map = new HashMap<>();
        params.forEach(param -> {
            map.put(param.getClass().getSimpleName() + ":" + param.getID(), param);
        });
        this.settingsWrite(path, map);
    }
}
