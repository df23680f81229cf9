/*
 * Stand-in for the SDK's RecordMetadata type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The metadata of a record. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class RecordMetadata {

  private final RecordType recordType;

  private RecordMetadata(Builder builder) {
    this.recordType = builder.recordType;
  }

  public static class Builder {
    private RecordType recordType;

    public Builder withRecordType(RecordType recordType) {
      this.recordType = recordType;
      return this;
    }

    public RecordMetadata build() {
      return new RecordMetadata(this);
    }
  }
}
