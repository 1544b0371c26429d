package callanex.core.parameters;

/**
 * Restarts per-channel ID numbering so a newly built channel set is numbered from 1 again.
 */
public class ChannelStationParametersIDReset {

    /**
     * Call before creating a new channel set; instances built earlier keep their IDs. Counters of
     * classes not listed, such as ChannelScanOnOffStationParameter, keep counting.
     */
    public static void reset() {
        ChannelBWStationParameter._id = 1;
        ChannelNameStationParameter._id = 1;
        ChannelNumStationParameter._id = 1;
        ChannelOnStationParameter._id = 1;
        ChannelSQLLevelStationParameter._id = 1;
        ChannelScanListStationParameter._id = 1;
        TxPowerStationParameter._id = 1;
        RxToneStationParameter._id = 1;
        TxToneStationParameter._id = 1;
        UHFRxFrequencyStationParameter._id = 1;
        UHFTxFrequencyStationParameter._id = 1;
        VHFRxFrequencyF140T174StationParameter._id = 1;
        VHFRxFrequencyF140T175StationParameter._id = 1;
        VHFRxFrequencyStationParameter._id = 1;
        VHFTxFrequencyF140T174StationParameter._id = 1;
        VHFTxFrequencyF140T175StationParameter._id = 1;
        VHFTxFrequencyStationParameter._id = 1;
        ChannelStateStationParameter._id = 1;
        RxToneDCSStationParameter._id = 1;
        TxToneDCSStationParameter._id = 1;
        UHFRxFrequencyDR1000StationParameter._id = 1;
        UHFTxFrequencyDR1000StationParameter._id = 1;
        TxToneDR1000StationParameter._id = 1;
        RxToneDR1000StationParameter._id = 1;
        TxCcDR1000StationParameter._id = 1;
        RxCcDR1000StationParameter._id = 1;
        TxPowerHighMidLowStationParameter._id = 1;
        ChannelModeDR1000StationParameter._id = 1;
        ChannelRepeaterModeDR1000StationParameter._id = 1;
        RoIPSiteSettingsDR1000StationParameter._id = 1;
        RoIPModeDR1000StationParameter._id = 1;
    }
}
