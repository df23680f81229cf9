/*
 * Hands out a new ByteArrayInputStream over one held byte array on each call, so the same bytes
 * can be read any number of times; the array is stored as given.
 */
package com.obbevia.bytecode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Implementation of InputStreamGenerator that is backed by a byte array.
 */
public class ByteArrayInputStreamGenerator implements InputStreamGenerator {
    private final byte[] byteArray;

    public ByteArrayInputStreamGenerator(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each returned stream starts at offset zero and does not depend on streams handed out
        // earlier.
        return new ByteArrayInputStream(byteArray);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ByteArrayInputStreamGenerator [byteArray=" + Arrays.toString(byteArray) + "]";
    }
}
