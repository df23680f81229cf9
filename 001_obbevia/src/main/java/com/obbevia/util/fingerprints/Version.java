package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableList;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A version as found in a manifest or printed by a tool, ordered part by part: numbers by value,
 * words as qualifiers. A pre-release qualifier (alpha, beta, milestone, rc, snapshot) comes before
 * the release it qualifies, so {@code 1.0.0-beta1 < 1.0.0 < 1.0.1}.
 */
public final class Version implements Comparable<Version> {

  /**
   * Qualifiers known to come before (negative ranks) or with (zero) the plain release.
   */
  private static final List<String> QUALIFIERS =
      ImmutableList.of("alpha", "a", "beta", "b", "milestone", "m", "rc", "cr", "snapshot");
  private static final List<String> RELEASE_QUALIFIERS = ImmutableList.of("", "ga", "final", "release");

  private final String versionString;
  private final List<String> parts;

  Version(String versionString, List<String> parts) {
    this.versionString = versionString;
    this.parts = parts;
  }

  public String getVersionString() {
    return versionString;
  }

  @Override
  public int compareTo(Version other) {
    final int length = Math.max(parts.size(), other.parts.size());
    for (int i = 0; i < length; i++) {
      final int cmp = compareParts(part(i), other.part(i));
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /**
   * A missing part reads as "" (a release qualifier), which also equals a missing number 0.
   */
  private String part(int i) {
    return i < parts.size() ? parts.get(i) : "";
  }

  private static int compareParts(String a, String b) {
    final boolean aNumber = isNumber(a);
    final boolean bNumber = isNumber(b);
    if (aNumber && bNumber) {
      return new BigInteger(a).compareTo(new BigInteger(b));
    }
    if (aNumber || bNumber) {
      final String number = aNumber ? a : b;
      final String word = aNumber ? b : a;
      // A missing part counts as 0 against a number; any other word comes before a number.
      final int cmp = word.isEmpty() ? new BigInteger(number).signum() : 1;
      return aNumber ? cmp : -cmp;
    }
    final int cmp = Integer.compare(rank(a), rank(b));
    return cmp != 0 || rank(a) == 0 ? cmp : a.compareTo(b);
  }

  /**
   * Pre-release qualifiers rank below the release (0), unknown words above it.
   */
  private static int rank(String word) {
    if (RELEASE_QUALIFIERS.contains(word)) {
      return 0;
    }
    final int index = QUALIFIERS.indexOf(word);
    return index < 0 ? 1 : index - QUALIFIERS.size();
  }

  private static boolean isNumber(String part) {
    return !part.isEmpty() && part.chars().allMatch(Character::isDigit);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    // Trailing zeros and release qualifiers don't change the order, so they don't count here.
    int end = parts.size();
    while (end > 0 && (RELEASE_QUALIFIERS.contains(parts.get(end - 1)) || parts.get(end - 1).matches("0+"))) {
      end--;
    }
    return Objects.hash(parts.subList(0, end).stream()
        .map(p -> isNumber(p) ? new BigInteger(p).toString() : p.toLowerCase(Locale.ROOT))
        .toArray());
  }

  @Override
  public String toString() {
    return versionString;
  }
}
