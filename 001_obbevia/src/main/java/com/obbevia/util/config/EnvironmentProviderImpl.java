package com.obbevia.util.config;

/**
 * Reads the environment of this process.
 */
public class EnvironmentProviderImpl implements EnvironmentProvider {
    @Override
    public String getenv(String name) {
        return System.getenv(name);
    }
}
