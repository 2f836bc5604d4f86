/*
 * Enumerates six downsampling options; no behavior is attached to them here.
 */
package image.loader;

public enum DownsampleMode {

	NONE,

	NONE_SAFE,

	IN_SAMPLE_POWER_OF_2,

	IN_SAMPLE_INT,

	EXACTLY,

	EXACTLY_STRETCHED
}
