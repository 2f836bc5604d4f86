/*
 * IOException subtype that carries only a message and adds no fields or behaviour.
 */
package errors;

import java.io.IOException;

public class DeviceIoException extends IOException {
    public DeviceIoException(String message) {
        super(message);
    }
}
