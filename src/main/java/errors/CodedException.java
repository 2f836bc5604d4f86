/*
 * Checked exception that carries an integer error code and appends it to its message, so "Timeout"
 * with code 5 reads "Timeout (error 5)".
 */
package errors;

public class CodedException extends Exception {
    private final int errorCode;

    public CodedException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + " (error " + errorCode + ")";
    }
}
