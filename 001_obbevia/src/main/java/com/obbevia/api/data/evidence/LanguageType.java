package com.obbevia.api.data.evidence;

/**
 * The language of a scanned project or library.
 */
public enum LanguageType {
    JAVA
}
