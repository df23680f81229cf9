/*
 * Stand-in for the SDK's Library type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Date;
import java.util.List;

/**
 * A library of a record, with its versions. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class Library {

  private final String name;
  private final String description;
  private final LanguageType language;
  private final CoordinateType coordinateType;
  private final String coordinate1;
  private final String coordinate2;
  private final String author;
  private final String authorUrl;
  private final String bugTrackerUrl;
  private final String codeRepoType;
  private final String codeRepoUrl;
  private final String latestRelease;
  private final Date latestReleaseDate;
  private final List<LibraryVersion> versions;
  private final List<Link> links;

  private Library(Builder builder) {
    this.name = builder.name;
    this.description = builder.description;
    this.language = builder.language;
    this.coordinateType = builder.coordinateType;
    this.coordinate1 = builder.coordinate1;
    this.coordinate2 = builder.coordinate2;
    this.author = builder.author;
    this.authorUrl = builder.authorUrl;
    this.bugTrackerUrl = builder.bugTrackerUrl;
    this.codeRepoType = builder.codeRepoType;
    this.codeRepoUrl = builder.codeRepoUrl;
    this.latestRelease = builder.latestRelease;
    this.latestReleaseDate = builder.latestReleaseDate;
    this.versions = builder.versions;
    this.links = builder.links;
  }

  public static class Builder {
    private String name;
    private String description;
    private LanguageType language;
    private CoordinateType coordinateType;
    private String coordinate1;
    private String coordinate2;
    private String author;
    private String authorUrl;
    private String bugTrackerUrl;
    private String codeRepoType;
    private String codeRepoUrl;
    private String latestRelease;
    private Date latestReleaseDate;
    private List<LibraryVersion> versions;
    private List<Link> links;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withLanguage(LanguageType language) {
      this.language = language;
      return this;
    }

    public Builder withCoordinateType(CoordinateType coordinateType) {
      this.coordinateType = coordinateType;
      return this;
    }

    public Builder withCoordinate1(String coordinate1) {
      this.coordinate1 = coordinate1;
      return this;
    }

    public Builder withCoordinate2(String coordinate2) {
      this.coordinate2 = coordinate2;
      return this;
    }

    public Builder withAuthor(String author) {
      this.author = author;
      return this;
    }

    public Builder withAuthorUrl(String authorUrl) {
      this.authorUrl = authorUrl;
      return this;
    }

    public Builder withBugTrackerUrl(String bugTrackerUrl) {
      this.bugTrackerUrl = bugTrackerUrl;
      return this;
    }

    public Builder withCodeRepoType(String codeRepoType) {
      this.codeRepoType = codeRepoType;
      return this;
    }

    public Builder withCodeRepoUrl(String codeRepoUrl) {
      this.codeRepoUrl = codeRepoUrl;
      return this;
    }

    public Builder withLatestRelease(String latestRelease) {
      this.latestRelease = latestRelease;
      return this;
    }

    public Builder withLatestReleaseDate(Date latestReleaseDate) {
      this.latestReleaseDate = latestReleaseDate;
      return this;
    }

    public Builder withVersions(List<LibraryVersion> versions) {
      this.versions = versions;
      return this;
    }

    public Builder withLinks(List<Link> links) {
      this.links = links;
      return this;
    }

    public Library build() {
      return new Library(this);
    }
  }
}
