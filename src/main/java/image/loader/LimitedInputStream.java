/*
 * Passes reading, skipping, marking, resetting and closing through to the wrapped stream
 * unchanged; only available() departs from it.
 */
package image.loader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and reports a fixed byte count from available().
 */
public class LimitedInputStream extends InputStream {
    private final InputStream original;
    /**
     * Returned as is by available. It neither limits reads nor shrinks as bytes are consumed:
     * built with 1024, available still reports 1024 after 1024 bytes are read.
     */
    private final int max;

    public LimitedInputStream(InputStream original, int maxBytes) {
        this.original = original;
        this.max = maxBytes;
    }

    @Override
    public int available() {
        // Ignores both the wrapped stream's own count and how much has been read.
        return max;
    }

    @Override
    public void close() throws IOException {
        original.close();
    }

    @Override
    public void mark(int readlimit) {
        original.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return original.markSupported();
    }

    @Override
    public int read() throws IOException {
        return original.read();
    }

    @Override
    public void reset() throws IOException {
        original.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return original.skip(byteCount);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return original.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return original.read(buffer, offset, length);
    }
}
