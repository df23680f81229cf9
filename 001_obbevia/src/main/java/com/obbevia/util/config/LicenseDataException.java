package com.obbevia.util.config;

/**
 * The licence does not allow the scan.
 */
public class LicenseDataException extends Exception {
    public LicenseDataException(String message) {
        super(message);
    }
}
