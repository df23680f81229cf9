/*
 * Stand-in for the SDK's Record type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Collection;
import java.util.List;

/**
 * One record of a report: the scanned graphs, the libraries found and their vulnerabilities. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class Record {

  private final RecordMetadata metadata;
  private final Collection<LibraryGraph> graphs;
  private final Collection<Library> libraries;
  private final List<Vulnerability> vulnerabilities;

  private Record(Builder builder) {
    this.metadata = builder.metadata;
    this.graphs = builder.graphs;
    this.libraries = builder.libraries;
    this.vulnerabilities = builder.vulnerabilities;
  }

  public static class Builder {
    private RecordMetadata metadata;
    private Collection<LibraryGraph> graphs;
    private Collection<Library> libraries;
    private List<Vulnerability> vulnerabilities;

    public Builder withMetadata(RecordMetadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder withGraphs(Collection<LibraryGraph> graphs) {
      this.graphs = graphs;
      return this;
    }

    public Builder withLibraries(Collection<Library> libraries) {
      this.libraries = libraries;
      return this;
    }

    public Builder withVulnerabilities(List<Vulnerability> vulnerabilities) {
      this.vulnerabilities = vulnerabilities;
      return this;
    }

    public Record build() {
      return new Record(this);
    }
  }
}
