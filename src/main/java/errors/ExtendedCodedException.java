/*
 * CodedException whose base code is fixed at 11, with the caller's code kept as a separate
 * extended code.
 */
package errors;

public class ExtendedCodedException extends CodedException {
    private final int extendedCode;

    public ExtendedCodedException(String message, int errorCode) {
        // The argument is not used as the base code, so code 7 prints as "msg (error 11) (extended
        // error 7)".
        super(message, 11);
        this.extendedCode = errorCode;
    }

    public int getExtendedCode() {
        return extendedCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + " (extended error " + extendedCode + ")";
    }
}
