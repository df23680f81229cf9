package com.obbevia.bytecode.toolkit;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a stream as a window of a fixed number of bytes that slides forward one byte at a time:
 * for "abcde" and a window of 4 it gives "abcd", then "bcde".
 */
public class SlidingWindowInputStream implements Closeable {

    private final InputStream in;
    private final byte[] window;
    private boolean full;

    public SlidingWindowInputStream(int windowSize, InputStream in) throws IOException {
        this.in = new BufferedInputStream(in);
        this.window = new byte[windowSize];
        this.full = this.in.readNBytes(window, 0, windowSize) == windowSize;
    }

    /**
     * @return true while a whole window is left
     */
    public boolean hasNextByteSequence() {
        return full;
    }

    /**
     * @return a copy of the current window; the window then moves one byte on
     */
    public byte[] getNextByteSequence() throws IOException {
        byte[] current = Arrays.copyOf(window, window.length);
        int next = in.read();
        if (next < 0) {
            full = false;
        } else {
            System.arraycopy(window, 1, window, 0, window.length - 1);
            window[window.length - 1] = (byte) next;
        }
        return current;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
