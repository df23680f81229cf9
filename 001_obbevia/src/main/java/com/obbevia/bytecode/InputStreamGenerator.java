package com.obbevia.bytecode;

import java.io.IOException;
import java.io.InputStream;

/**
 * Generic interface which is used to generate InputStream objects.
 */
public interface InputStreamGenerator {

    /**
     * Every implementation shown returns a new stream on each call, and the caller closes each
     * one.
     */
    public InputStream getInputStream() throws IOException;
}
