/*
 * Stream helpers: a close that swallows errors, a buffered copy whose progress callback may cancel
 * it, and a drain that reads to the end and then closes.
 */
package imaging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    public interface ProgressCallback {

        boolean shouldContinue(int currentBytes, int totalBytes);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean copyStream(
            InputStream input, OutputStream output, ProgressCallback callback, int bufferSize) throws IOException {
        // available() is only an estimate; when it is zero, 500 KB is used purely as the total
        // reported to the callback.
        int total = input.available();
        if (total <= 0) {
            total = 500 * 1024; // default 500 kb
        }
        final byte[] buffer = new byte[bufferSize];
        // The callback is asked once before any read, with 0 bytes done.
        if (shouldStopCopy(callback, 0, total)) {
            return false;
        }
        int count;
        int current = 0;
        while ((count = input.read(buffer, 0, bufferSize)) != -1) {
            output.write(buffer, 0, count);
            current += count;
            if (shouldStopCopy(callback, current, total)) {
                return false;
            }
        }
        output.flush();
        return true;
    }

    /**
     * A stop request is honored only below 75 percent: with a total of 1000, a refusal at 800
     * bytes (80%) lets the copy go on.
     */
    private static boolean shouldStopCopy(ProgressCallback callback, int current, int total) {
        if (callback != null) {
            if (!callback.shouldContinue(current, total)) {
                int percent = (current * 100) / total;
                return percent < 75;
            }
        }
        return false;
    }


    /**
     * Reads into a 32 KB buffer until end of stream, ignores an IOException, and always closes the
     * stream in finally.
     */
    public static void drain(InputStream input) {
        try {
            final byte[] buffer = new byte[32768];
            int retVal;
            while ((retVal = input.read(buffer, 0, buffer.length)) != -1) ;
        } catch (IOException ignored) {
        } finally {
            closeQuietly(input);
        }
    }

}
