/*
 * Stand-in for the SDK's ReportMetadata type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Date;

/**
 * The metadata of a report. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class ReportMetadata {

  private final Date requestDate;

  private ReportMetadata(Builder builder) {
    this.requestDate = builder.requestDate;
  }

  public static class Builder {
    private Date requestDate;

    public Builder withRequestDate(Date requestDate) {
      this.requestDate = requestDate;
      return this;
    }

    public ReportMetadata build() {
      return new ReportMetadata(this);
    }
  }
}
