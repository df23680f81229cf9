package com.obbevia.util.security;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Path helpers that every file lookup of the scanners goes through.
 */
public final class SecurityUtils {

  private SecurityUtils() {}

  /**
   * Joins the parts into a path, as {@link Paths#get(String, String...)} does.
   */
  public static Path securePathsGet(String first, String... more) {
    return Paths.get(first, more);
  }
}
