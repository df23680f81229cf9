package com.obbevia.util.fingerprints;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads version strings into comparable {@link Version}s.
 */
public final class VersionResolver {

  private static final VersionResolver INSTANCE = new VersionResolver();

  /**
   * A run of digits or a run of letters; everything else separates parts.
   */
  private static final Pattern PART = Pattern.compile("\\d+|[a-zA-Z]+");

  public static VersionResolver getInstance() {
    return INSTANCE;
  }

  private VersionResolver() {
  }

  /**
   * Splits the version into its numbers and words ({@code "1.0.0-beta1"} gives 1, 0, 0, beta, 1),
   * dropping a leading "v" as in {@code v1.2}. The version string is the given text, trimmed.
   */
  public Version resolve(String version) {
    final String trimmed = version.trim();
    final List<String> parts = new ArrayList<>();
    final Matcher matcher = PART.matcher(trimmed.matches("[vV]\\d.*") ? trimmed.substring(1) : trimmed);
    while (matcher.find()) {
      parts.add(matcher.group().toLowerCase(Locale.ROOT));
    }
    return new Version(trimmed, parts);
  }
}
