/*
 * Stand-in for the SDK's Report type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * A scan report: its metadata and records. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class Report {

  private final ReportMetadata metadata;
  private final List<Record> records;

  private Report(Builder builder) {
    this.metadata = builder.metadata;
    this.records = builder.records;
  }

  public static class Builder {
    private ReportMetadata metadata;
    private List<Record> records;

    public Builder withMetadata(ReportMetadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder withRecords(List<Record> records) {
      this.records = records;
      return this;
    }

    public Report build() {
      return new Report(this);
    }
  }
}
