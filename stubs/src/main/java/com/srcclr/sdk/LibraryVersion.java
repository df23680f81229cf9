/*
 * Stand-in for the SDK's LibraryVersion type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Date;
import java.util.List;

/**
 * One version of a library, with its hashes and licenses. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class LibraryVersion {

  private final String version;
  private final String platform;
  private final String bytecodeHash;
  private final String sha1;
  private final String sha2;
  private final Date releaseDate;
  private final List<LibraryLicense> licenses;
  private final List<Link> links;

  private LibraryVersion(Builder builder) {
    this.version = builder.version;
    this.platform = builder.platform;
    this.bytecodeHash = builder.bytecodeHash;
    this.sha1 = builder.sha1;
    this.sha2 = builder.sha2;
    this.releaseDate = builder.releaseDate;
    this.licenses = builder.licenses;
    this.links = builder.links;
  }

  public static class Builder {
    private String version;
    private String platform;
    private String bytecodeHash;
    private String sha1;
    private String sha2;
    private Date releaseDate;
    private List<LibraryLicense> licenses;
    private List<Link> links;

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder withPlatform(String platform) {
      this.platform = platform;
      return this;
    }

    public Builder withBytecodeHash(String bytecodeHash) {
      this.bytecodeHash = bytecodeHash;
      return this;
    }

    public Builder withSha1(String sha1) {
      this.sha1 = sha1;
      return this;
    }

    public Builder withSha2(String sha2) {
      this.sha2 = sha2;
      return this;
    }

    public Builder withReleaseDate(Date releaseDate) {
      this.releaseDate = releaseDate;
      return this;
    }

    public Builder withLicenses(List<LibraryLicense> licenses) {
      this.licenses = licenses;
      return this;
    }

    public Builder withLinks(List<Link> links) {
      this.links = links;
      return this;
    }

    public LibraryVersion build() {
      return new LibraryVersion(this);
    }
  }
}
