package app.barcode;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */


public enum EncodeHintType {

	/**
	 * Specifies the error correction level to use.
	 */
	ERROR_CORRECTION,

	/**
	 * Specifies what character encoding to use where applicable.
	 */
	CHARACTER_SET,

	/**
	 * Data Matrix symbol shape and size constraints.
	 */
	DATA_MATRIX_SHAPE,
	/**
	 * MIN_SIZE and MAX_SIZE have no description of their own. Adding a constant before any other
	 * shifts the ordinal() of every later one.
	 */
	MIN_SIZE, MAX_SIZE,

	/**
	 * Specifies margin to use when generating the barcode.
	 */
	MARGIN,

	/**
	 * Specifies whether to use compact mode for PDF417.
	 */
	PDF417_COMPACT,

	/**
	 * Specifies what compaction mode to use for PDF417.
	 */
	PDF417_COMPACTION,

	/**
	 * Specifies the minimum and maximum size of the PDF417 barcode.
	 */
	PDF417_DIMENSIONS,

	/**
	 * Specifies the number of layers for an Aztec code.
	 */
	AZTEC_LAYERS,

	/**
	 * Specifies the QR code version.
	 */
	QR_VERSION,

	/**
	 * GS1 mode flag.
	 */
	GS1_FORMAT
}
