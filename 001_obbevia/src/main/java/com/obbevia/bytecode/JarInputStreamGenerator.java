/*
 * Hands out streams that start at the first zip entry header in the wrapped generator's bytes. The
 * constructor scans one fresh wrapped stream once and stores the offset. Each getInputStream call
 * opens another wrapped stream and skips that offset, so the wrapped generator must yield a new
 * stream on each call.
 */
package com.obbevia.bytecode;

import com.obbevia.bytecode.toolkit.SlidingWindowInputStream;

import java.io.IOException;
import java.io.InputStream;

public class JarInputStreamGenerator implements InputStreamGenerator {

    private InputStreamGenerator coreInputStreamGenerator;
    private final int zipStartIndex;

    public JarInputStreamGenerator(InputStreamGenerator coreInputStreamGenerator) throws IOException {
        this.coreInputStreamGenerator = coreInputStreamGenerator;
        this.zipStartIndex = zipStartIndex();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream inputStream = coreInputStreamGenerator.getInputStream();
        // Example: if the header's first byte sits at offset 3, three leading bytes are skipped.
        inputStream.skip(zipStartIndex);
        return inputStream;
    }

    private int zipStartIndex() throws IOException {
        try (SlidingWindowInputStream is = new SlidingWindowInputStream(4, coreInputStreamGenerator.getInputStream())) {
            int i = 0;
            // i counts the windows checked before a match and is used as the match's byte offset.
            while (is.hasNextByteSequence()) {
                if (isZipMagicNumber(is.getNextByteSequence())) {
                    return i;
                } else {
                    i++;
                }
            }
        }
        // No zip header found; assume the archive starts at the beginning.
        return 0;
    }

    private boolean isZipMagicNumber(byte[] byteSequence) {
        return (byteSequence[0] == 0x50) &&
               (byteSequence[1] == 0x4b) &&
               (byteSequence[2] == 0x03) &&
               (byteSequence[3] == 0x04);
    }

    @Override public String toString() {
        return "JarInputStreamGenerator [coreInputStreamGenerator=" + coreInputStreamGenerator + ", zipStartIndex="
                + zipStartIndex + "]";
    }
}
