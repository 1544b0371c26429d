/*
 * Points the inherited mobile-radio reader at the F140T174 frequency parameters; for example,
 * channel 3 reads "VHFRxFrequencyF140T174StationParameter:3".
 */
package callanex.core.proto.f25x;

public class VHFMobileRadioF140T174ParametersReader extends VHFMobileRadioParametersReader
{
 public VHFMobileRadioF140T174ParametersReader(F2xProto proto)
 {
  super(proto);
 }

 @Override
 protected String getVHFRxFrequencyKey(int chNo)
 {
  return "VHFRxFrequencyF140T174StationParameter:" + chNo;
 }

 @Override
 protected String getVHFTxFrequencyKey(int chNo)
 {
  return "VHFTxFrequencyF140T174StationParameter:" + chNo;
 }
}
