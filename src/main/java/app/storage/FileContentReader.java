/*
 * Reads a whole file into a string for Account.TextSource, opening a buffered stream on its path
 * and closing it in a finally block so it is released even when reading fails.
 */
package app.storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import common.DeviceUtils;

/**
 * Reads the contents of a file on disk into a string.
 */
class FileContentReader implements Account.TextSource {

    private static String readFile(final String path) throws FileNotFoundException {
        BufferedInputStream bufferedInputStream = null;
        try {
            // A missing file throws FileNotFoundException from here, before any reading.
            bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            return DeviceUtils.readStream(bufferedInputStream);
        } finally {
            DeviceUtils.closeQuietly(bufferedInputStream);
        }
    }

    @Override
    public String read(final File file) throws FileNotFoundException {
        return readFile(file.getPath());
    }
}
