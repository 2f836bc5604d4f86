/*
 * IOException subtype that carries only a message and adds no fields or behaviour.
 */
package errors;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
