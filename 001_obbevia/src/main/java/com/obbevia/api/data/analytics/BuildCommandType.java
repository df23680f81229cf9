/*
 * Categories of build command recorded for a collector; CollectorData defaults to NOT_COLLECTED.
 */
package com.obbevia.api.data.analytics;

@SuppressWarnings("unused")
public enum BuildCommandType {
  DEFAULT, FALLBACK, CUSTOM, NOT_NEEDED, NOT_COLLECTED
}
