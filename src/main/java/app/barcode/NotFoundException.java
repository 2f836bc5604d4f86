package app.barcode;

/**
 * Exception with a shared, stack-trace-free instance outside of test runs.
 */


public final class NotFoundException extends BarcodeException {

	private static final NotFoundException INSTANCE;
	static {
		INSTANCE = new NotFoundException();
		// The stack is set to an empty array because fillInStackTrace never captures one.
		INSTANCE.setStackTrace(NO_STACK_TRACE);
	}

	private NotFoundException() {
		// do nothing
	}

	/**
	 * The shared instance goes to every caller, so nothing should change its state.
	 */
	public static NotFoundException getInstance() {
		return isTestRun
			? new NotFoundException()
			: INSTANCE;
	}
}
