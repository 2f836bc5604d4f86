/*
 * Checked exception that carries only a message, with no code or extra data.
 */
package errors;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
