/*
 * Declares support for a project when one of the given file names exists as a regular file
 * directly in the project directory. The same names, turned into regexes by CollectorUtils, form
 * the patterns of interest.
 */
package com.obbevia.engine.component.collectors;

import com.obbevia.engine.common.logging.LogStream;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

abstract class FileBasedStubNativeCollector extends StubNativeCollector {
  private final String[] triggerFilenames;

  FileBasedStubNativeCollector(final LogStream logStream, @Nonnull final String... triggerFilenames) {
    super(logStream);
    this.triggerFilenames = triggerFilenames;
  }

  @Override
  public boolean supports(final File projectPath) {
    // A null path, a missing path or a path that is not a directory is declined before any trigger
    // name is checked.
    if (projectPath == null) {
      return false;
    }
    if (!projectPath.exists()) {
      return false;
    }
    if (!projectPath.isDirectory()) {
      return false;
    }
    // The first trigger name found as a regular file decides. A directory that carries a trigger
    // name does not count.
    for (String filename : triggerFilenames) {
      File f = new File(projectPath, filename);
      if (f.exists() && f.isFile()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    return CollectorUtils.regexifyFileNames(triggerFilenames);
  }
}
