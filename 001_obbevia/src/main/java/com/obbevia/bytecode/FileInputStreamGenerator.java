/*
 * Opens a new FileInputStream on the held file on every call, so each stream reads the file from
 * its start and each caller must close its own stream.
 */
package com.obbevia.bytecode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of InputStreamGenerator that is backed by a File.
 */
public class FileInputStreamGenerator implements InputStreamGenerator {
    private final File inputFile;

    public FileInputStreamGenerator(final File inputFile) {
        this.inputFile = inputFile;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Throws FileNotFoundException, an IOException, when the file is missing or cannot be
        // opened.
        return new FileInputStream(inputFile);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "FileInputStreamGenerator [inputFile=" + inputFile + "]";
    }

}
