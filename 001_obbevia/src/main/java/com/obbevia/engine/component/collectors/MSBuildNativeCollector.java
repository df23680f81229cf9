/*
 * Claims a directory as an MSBuild project when it directly contains a non-directory *.proj or
 * *.vcxproj file, and reports the matching file patterns. Everything else comes from
 * StubNativeCollector.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.engine.common.logging.LogStream;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class MSBuildNativeCollector extends StubNativeCollector {

  /**
   * Stored without a leading dot; the dot is added in the glob and in the regex.
   */
  private static final ImmutableSet<String> PROJECT_EXTENSIONS =
      new ImmutableSet.Builder<String>()
          .add("proj", "vcxproj")
          .build();

  public MSBuildNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
    super(logStream);
  }

  @Override
  public boolean supports(File projectPath) {
    // A null path or a non-directory is never supported.
    if (projectPath == null) {
      return false;
    }
    Path project = projectPath.toPath();

    if (!Files.isDirectory(project)) {
      return false;
    }

    // Checks only the directory's own entries, not subdirectories.
    for (String extension : PROJECT_EXTENSIONS) {
      if (filePatternFound(project, "*." + extension)) {
        return true;
      }
    }
    return false;
  }


  @Override
  public Set<Pattern> patternsOfInterest() {
    Set<Pattern> set = new HashSet<>();
    for (String extension : PROJECT_EXTENSIONS) {
      // The escaped dot makes ".+\.proj" match "build.proj" but not "x.vcxproj", which the second
      // pattern covers.
      set.add(Pattern.compile(".+\\." + extension));
    }
    return set;
  }


  /**
   * True on the first matching non-directory entry. An IOException while listing is treated the
   * same as finding no match.
   */
  static boolean filePatternFound(Path project, String pattern) {

    try (
      DirectoryStream<Path> stream = Files.newDirectoryStream(project, pattern)
    ) {
      for (Path entry : stream) {
        if (Files.isDirectory(entry)) {
          continue;
        }
        return true;
      }
    } catch (IOException ioex) {
      // do nothing
    }

    return false;

  }
}
