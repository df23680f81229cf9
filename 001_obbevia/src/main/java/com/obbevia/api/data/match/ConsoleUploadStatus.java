package com.obbevia.api.data.match;

/**
 * Whether the scan results reached the console.
 */
public enum ConsoleUploadStatus {
    SUCCESS,
    FAILURE
}
