package com.obbevia.util.config;

/**
 * Source of environment variables, so that callers can be given another environment than the
 * process's own.
 */
public interface EnvironmentProvider {
    /**
     * @return the value of the variable, or null when it is not set
     */
    String getenv(String name);
}
