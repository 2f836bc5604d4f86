package app.util;

import java.util.UUID;

/**
 * Random ids for user uuids, targets and uploaded file names.
 */
public class IdGenerator {

    public static String generateId() {
        // A random version-4 UUID: 36 characters with hyphens, different on every call.
        return UUID.randomUUID().toString();
    }
}
