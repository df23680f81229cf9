/*
 * Stand-in for the SDK's library coordinates (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import java.util.Objects;

/**
 * The coordinates of one library: its ecosystem, name parts, version and where it came from.
 */
public final class Coords {

  private CoordinateType coordinateType;
  private String coordinate1;
  private String coordinate2;
  private String version;
  private String platform;
  private String commitHash;
  private String scope;

  private Coords() {}

  public CoordinateType getCoordinateType() {
    return coordinateType;
  }

  public String getCoordinate1() {
    return coordinate1;
  }

  public String getCoordinate2() {
    return coordinate2;
  }

  public String getVersion() {
    return version;
  }

  public String getPlatform() {
    return platform;
  }

  public String getCommitHash() {
    return commitHash;
  }

  public String getScope() {
    return scope;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Coords)) {
      return false;
    }
    Coords that = (Coords) o;
    return coordinateType == that.coordinateType
        && Objects.equals(coordinate1, that.coordinate1)
        && Objects.equals(coordinate2, that.coordinate2)
        && Objects.equals(version, that.version)
        && Objects.equals(platform, that.platform)
        && Objects.equals(commitHash, that.commitHash)
        && Objects.equals(scope, that.scope);
  }

  @Override
  public int hashCode() {
    // By name: an enum's own hash differs from run to run, and so would the order of hashed sets.
    return Objects.hash(coordinateType == null ? null : coordinateType.name(), coordinate1, coordinate2, version, platform, commitHash, scope);
  }

  @Override
  public String toString() {
    return coordinateType + ":" + coordinate1 + (coordinate2 == null ? "" : ":" + coordinate2) + ":" + version;
  }

  public static class Builder {
    private CoordinateType coordinateType;
    private String coordinate1;
    private String coordinate2;
    private String version;
    private String platform;
    private String commitHash;
    private String scope;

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

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder withPlatform(String platform) {
      this.platform = platform;
      return this;
    }

    public Builder withCommitHash(String commitHash) {
      this.commitHash = commitHash;
      return this;
    }

    public Builder withScope(String scope) {
      this.scope = scope;
      return this;
    }

    public Coords build() {
      Coords built = new Coords();
      built.coordinateType = coordinateType;
      built.coordinate1 = coordinate1;
      built.coordinate2 = coordinate2;
      built.version = version;
      built.platform = platform;
      built.commitHash = commitHash;
      built.scope = scope;
      return built;
    }
  }
}
