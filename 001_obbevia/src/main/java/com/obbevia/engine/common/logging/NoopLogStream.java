package com.obbevia.engine.common.logging;

/**
 * A {@link LogStream} that drops every message.
 */
public class NoopLogStream implements LogStream {

    @Override
    public void log(String key, Stage stage, String message) {
    }

    @Override
    public void logFatal(String key, Stage stage, String message, String detail) {
    }
}
