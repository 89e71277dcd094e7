/*
 * Thin wrappers over java.util.Base64: encode writes padded output without line breaks, and decode
 * uses the MIME decoder, which skips characters outside the alphabet.
 */
package de.dortaria.netcasting;

/**
 * Base64 (RFC 4648, padded) for the stored password; decoding also accepts line breaks.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
