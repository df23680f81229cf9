/*
 * Stand-in for the SDK's LibraryLicense type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A license of a library version. Built through Builder; Jackson writes its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class LibraryLicense {

  private final String name;
  private final String license;
  private final String risk;
  private final String spdxId;
  private final boolean fromParentPom;

  private LibraryLicense(Builder builder) {
    this.name = builder.name;
    this.license = builder.license;
    this.risk = builder.risk;
    this.spdxId = builder.spdxId;
    this.fromParentPom = builder.fromParentPom;
  }

  public String getName() {
    return name;
  }

  public static class Builder {
    private String name;
    private String license;
    private String risk;
    private String spdxId;
    private boolean fromParentPom;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withLicense(String license) {
      this.license = license;
      return this;
    }

    public Builder withRisk(String risk) {
      this.risk = risk;
      return this;
    }

    public Builder withSpdxId(String spdxId) {
      this.spdxId = spdxId;
      return this;
    }

    public Builder withFromParentPom(boolean fromParentPom) {
      this.fromParentPom = fromParentPom;
      return this;
    }

    public LibraryLicense build() {
      return new LibraryLicense(this);
    }
  }
}
