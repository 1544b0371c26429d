/*
 * Shared stereo format: signed 16-bit little-endian PCM at 8000 Hz with two channels, so each
 * frame is 4 bytes.
 */
package cnt.forcom.mmedia;

import javax.sound.sampled.AudioFormat;

/**
 * Формат стерео звука в использовании RoIP соединении
 * 
 */
public class RoIPAudioStereoFormat extends AudioFormat {

	private static final AudioFormat instance = new RoIPAudioStereoFormat();
	
	public static AudioFormat getInstance() {
		return instance;
	}
	
	private RoIPAudioStereoFormat() {
		super(8000.0f, 16, 2, true, false);
	}
}
