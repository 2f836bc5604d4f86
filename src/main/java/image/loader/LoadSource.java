/*
 * Enumerates three load sources with no attached behavior.
 */
package image.loader;

public enum LoadSource {

	NETWORK, DISC_CACHE, MEMORY_CACHE

}
