/*
 * Decides whether a stream of 16-bit little-endian PCM blocks contains voice. Each sample is
 * rectified, smoothed by a 40-tap moving average and compared with a threshold. A hangover counter
 * keeps the flag set for a while after the level drops. The filter history, counter and flag all
 * persist between process calls, so one instance should serve one continuous stream.
 */
package cnt.forcom.mmedia;

public class VoiceActivityDetector {

    private boolean voice_detected = false;
    /**
     * Compared against the smoothed absolute amplitude, not against raw sample values.
     */
    private short threshold = 300;
    private short last_max_value = 0;
    /**
     * Hangover length counted in samples: the flag stays true for this many below-threshold
     * samples after the last loud one.
     */
    private int stop_timeout = 12000;
    private int stop_timeout_cnt = 0;
    /**
     * Holds the last taps.length inputs, oldest at index 0 and newest at the end.
     */
    private double xv[];

    /**
     * Every tap equals 1/len, so the output is the plain mean; for 40 taps each weight is 0.025.
     */
    private static double[] get_moving_average_taps(int len){
        double tap_value = 1.0;
        tap_value = tap_value / len;
        double taps[] = new double[len];
        for(int i = 0; i < len; i++) {
            taps[i] = tap_value;
        }
        return taps;
    }

    private final double taps[] = get_moving_average_taps(40);

    /**
     * Фильтр скользящего среднего
     * @param data_raw входные отсчеты
     * @return выходной отсчет
     */
    private double moving_average_filter(double data_raw){

        int NZEROS = taps.length - 1;

        // Shifts the history left by one, dropping the oldest sample to make room for the new one
        // at the end.
        for(int k = 0; k<NZEROS;k++){
            xv[k] = xv[k+1];
        }

        xv[NZEROS] = data_raw;
        
        double sum = 0.0;
        for(int k = 0; k<=NZEROS; k++){
            sum+=taps[k]*xv[k];
        }

        return sum;
    }

    public VoiceActivityDetector(){
        xv = new double[taps.length];
    }

    public void setThreshold(short th){
        threshold = th;
    }

    public short getThreshold(){
        return threshold;
    }

    public boolean is_voice_detected(){
        return voice_detected;
    }

    public short getLastMaxValue(){
        return last_max_value;
    }

    /**
     * Анализирует переданные блок данных контроля наличия голосовой активности
     * @param rawBuf данные для анализа
     * @return флаг наличия голосовой активности
     */
    public boolean process(byte[] rawBuf){

        // A null block leaves the flag, counter and last_max_value untouched.
        if(rawBuf == null) return voice_detected;

        int max = 0;
        last_max_value = 0;

        for(int i = 0; i < rawBuf.length; i+=2){

            // Combines two bytes, low byte first. For example, 0x34 then 0x12 gives 0x1234. The
            // block length must be even, or reading index i+1 runs past the end.
            int sample = (short) ((rawBuf[i+1] << 8) | (rawBuf[i]&0xFF) );
            sample = Math.abs(sample);
            sample = (short) moving_average_filter(sample);


            if(sample > max){
                max = sample;
            }
            
            // Because of the averaging, a lone spike of 12000 in silence lifts the output only to
            // 300, which does not exceed the default threshold.
            if(sample > threshold){
                stop_timeout_cnt = stop_timeout;
                voice_detected = true;
            } else {

                // The counter is reloaded on every loud sample, so the flag clears only after
                // 12000 consecutive quiet samples.
                if(stop_timeout_cnt != 0){
                    stop_timeout_cnt--;
                } else {
                    voice_detected = false;
                };
            }

        } // for
        // Peak of the smoothed level within this block only, not of the raw samples.
        last_max_value = (short)max;

        return voice_detected;
    }
}
