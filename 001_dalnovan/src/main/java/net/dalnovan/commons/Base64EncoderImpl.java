/*
 * Encodes byte arrays to Base64 text by delegating to Apache Commons Codec, building a new codec
 * on each call.
 */
package net.dalnovan.commons;

import org.apache.commons.codec.binary.Base64;

/**
 * Implementation of the Base64 encoder.
 */
public class Base64EncoderImpl implements Base64Encoder {
	
	@Override
	public String encode(byte[] data) {		
		Base64 base64 = new Base64();	
	    return base64.encodeToString(data);		
	}
}
