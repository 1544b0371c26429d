/*
 * Factory variant whose codec list offers only the two HAM codecs, G.711 HAM then GSM HAM. Each is
 * listed only if its decoder and encoder both construct without an Error. Id lookups and
 * decoder/encoder creation are inherited unchanged.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.mmedia.decoders.GSMHAMDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWHAMDecoder_impl;
import cnt.forcom.mmedia.encoders.Encoder;
import cnt.forcom.mmedia.encoders.GSMHAMEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWHAMEncoder_impl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Специальная версия фабрики с кодеками
 * рекомендуемыми для радиолюбителей
 * 
 */
public class VocoderFactoryHAM extends VocoderFactory {

	@Override
	public Collection<String> getAvailebleCodecs() {
		// codecList is VocoderFactory's static field, so if a base factory filled it first, this
		// returns that full list; if this method runs first, the base factory returns the
		// two-entry list.
		if(codecList != null){
			return codecList;
		}
		
		codecList = new ArrayList<String>();
		
		Decoder decoder;
		Encoder coder;

		try {
			decoder = new ULAWHAMDecoder_impl();
			coder = new ULAWHAMEncoder_impl();
		} catch (Error err) {
			decoder = null;
			coder = null;
		}
		
		if ((decoder != null) && (coder != null)) {
			codecList.add(CODEC_G711U_HAM_STR);
		}
	
		try {
			decoder = new GSMHAMDecoder_impl();
			coder = new GSMHAMEncoder_impl();
		} catch (Error err) {
			decoder = null;
			coder = null;
		}		
		if ((decoder != null) && (coder != null)) {
			codecList.add(CODEC_GSM_HAM_STR);
		}
		
		return codecList;
	}
}
