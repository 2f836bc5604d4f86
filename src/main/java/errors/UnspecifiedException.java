/*
 * Checked exception with no message, code or fields of its own.
 */
package errors;

public class UnspecifiedException extends Exception {
}
