/*
 * Sets the static instance counters of the channel and station parameter classes back to 1 in one
 * call. Each listed class reads its counter only while an instance is being built, so after a
 * reset the next instance of each class gets the ID "1" again. The assignments touch separate
 * fields and do not depend on each other, so their order does not matter. An instance built before
 * a reset keeps its ID, so instances from before and after a reset can share an ID.
 */
package callanex.core.parameters;

/**
 * Restarts per-class ID numbering so a newly built channel set is numbered from 1 again.
 */
public class ChannelStationParametersIDReset {

    /**
     * Call before creating a new channel set; instances built earlier keep their IDs. Every class
     * that numbers its instances with a counter is listed here.
     */
    public static void reset() {
        // Each class is referenced without an import, so it is in this package, which is what
        // makes its protected static _id reachable from here.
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
        APOStationParameter._id = 1;
        BasestationModeStationParameter._id = 1;
        BeepStationParameter._id = 1;
        BusyLockQTDQTStationParameter._id = 1;
        BusyLockStationParameter._id = 1;
        CallToneArgutA44StationParameter._id = 1;
        CallToneArgutA53StationParameter._id = 1;
        ChannelDR1000StationParameter._id = 1;
        ChannelScanOnOffStationParameter._id = 1;
        CompandOnOffStationParameter._id = 1;
        DeviceNameDR1000StationParameter._id = 1;
        FMReturnStationParameter._id = 1;
        FMSelectStationParameter._id = 1;
        PriorityChannelX679StationParameter._id = 1;
        ReturnChannelX679StationParameter._id = 1;
        RxCcDR25DMRStationParameter._id = 1;
        ScanModeX679StationParameter._id = 1;
        ScanOnOffStationParameter._id = 1;
        SelectedChannelStationParameter._id = 1;
        TxCcDR25DMRStationParameter._id = 1;
        TxPowerHighLowStationParameter._id = 1;
        UHF0RxFrequencyDR25StationParameter._id = 1;
        UHF0TxFrequencyDR25StationParameter._id = 1;
        UserNameDR1000StationParameter._id = 1;
        UserPwdDR1000StationParameter._id = 1;
        VHFRxFrequencyDR25StationParameter._id = 1;
        VHFTxFrequencyDR25StationParameter._id = 1;
        VOXDelayStationParameter._id = 1;
        VOXInhibitReceiveStationParameter._id = 1;
        VoIPRetransmissionStationParameter._id = 1;
        VoiceOnOffStationParameter._id = 1;
    }
}
