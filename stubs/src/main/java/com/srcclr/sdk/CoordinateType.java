/*
 * Stand-in for the SDK's coordinate type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

/**
 * The package ecosystems a coordinate can name, with the number of name parts each uses
 * (Maven names a group and an artifact, the others a single name).
 */
public enum CoordinateType {
  MAVEN(2),
  SO(1),
  BOWER(1),
  COCOAPODS(1),
  GEM(1),
  GO(1),
  NPM(1),
  NUGET(1),
  PACKAGIST(1),
  PYPI(1);

  private final int coordinateCount;

  CoordinateType(int coordinateCount) {
    this.coordinateCount = coordinateCount;
  }

  public int getCoordinateCount() {
    return coordinateCount;
  }
}
