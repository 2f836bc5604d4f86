package image.loader;

/**
 * Order in which queued tasks are taken.
 */
public enum QueueOrder {

	/**
	 * First-in, first-out order.
	 */
	FIFO,

	/**
	 * Last-in, first-out order.
	 */
	LIFO

}
