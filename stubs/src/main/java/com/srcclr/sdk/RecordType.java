/*
 * Stand-in for the SDK's RecordType type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

/**
 * What a report record describes.
 */
public enum RecordType {
  SCAN
}
