/*
 * Checked exception that holds an integer error code and shows it in the message with the 0x4000
 * flag bit masked off.
 */
package errors;

public class ErrorCodeException extends Exception {
    private final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // Only the displayed value drops bit 0x4000: code 0x4005 (16389) prints as "error 5",
        // while getErrorCode still returns 16389.
        return super.getMessage() + " (error " + (errorCode & ~0x4000) + ")";
    }
}
