package com.obbevia.engine.scan;

/**
 * The scan ran and its result fails the build, or the service refused it.
 */
public class SrcclrScanFailureException extends Exception {
    public SrcclrScanFailureException(String message) {
        super(message);
    }
}
