package app.barcode;

/**
 * Base exception that does not fill in its stack trace.
 */


public abstract class BarcodeException extends Exception {

	// Stack traces are not filled in; a shared 0-length array is reused instead.
	protected static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];
	// True when running under the Surefire test runner.
	protected static final boolean isTestRun =
		System.getProperty("surefire.test.class.path") != null;

	BarcodeException() { }

	@Override
	public final synchronized Throwable fillInStackTrace() {
		// Skipping stack capture makes these exceptions cheap to create. The package-private
		// constructor limits subclasses to this package.
		return null;
	}
}
