package com.obbevia.engine.common.logging;

/**
 * Receives the messages an engine and its collectors report to the user while scanning.
 */
public interface LogStream {

    /**
     * @param key the message key, e.g. "com.srcclr.evidence.start"
     * @param stage the stage of the scan the message belongs to
     * @param message the text for the user
     */
    void log(String key, Stage stage, String message);

    /**
     * Reports an error that ends the stage.
     *
     * @param detail further detail, may be null
     */
    void logFatal(String key, Stage stage, String message, String detail);
}
