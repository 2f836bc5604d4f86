package app.barcode;

import java.util.Map;

/**
 * The base type for all objects which encode/generate a barcode image.
 *
 */


public interface Writer2 {

	/**
	 * Encode a barcode.
	 *
	 * @param contents The contents to encode in the barcode
	 * @param format The barcode format to generate
	 * @param width The preferred width in pixels
	 * @param height The preferred height in pixels
	 * @param hints Additional encoding parameters
	 */
	c7.b_2 encode(String contents, BarcodeFormat format, int width, int height,
							Map hints) throws WriterException;
}
