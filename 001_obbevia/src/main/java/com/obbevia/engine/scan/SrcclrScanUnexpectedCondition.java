package com.obbevia.engine.scan;

/**
 * The scan could not be carried out, for example because the service could not be reached.
 */
public class SrcclrScanUnexpectedCondition extends Exception {
    public SrcclrScanUnexpectedCondition(String message, Throwable cause) {
        super(message, cause);
    }
}
