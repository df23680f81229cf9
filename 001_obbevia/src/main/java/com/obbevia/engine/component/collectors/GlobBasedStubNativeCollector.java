/*
 * Declares support when a file directly in the project directory has a name that matches one of
 * the given shell-style globs. A glob becomes a regex by replacing "*" with ".*" and "?" with ".",
 * and the same rule builds the patterns of interest.
 */
package com.obbevia.engine.component.collectors;

import com.obbevia.engine.common.logging.LogStream;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

abstract class GlobBasedStubNativeCollector extends StubNativeCollector {
  private final String[] triggerGlobs;

  GlobBasedStubNativeCollector(final LogStream logStream, @Nonnull final String... triggerGlobs) {
    super(logStream);
    this.triggerGlobs = triggerGlobs;
  }

  private class GlobbingFilenameFilter implements FilenameFilter {

    private final Pattern glob;

    private GlobbingFilenameFilter(final String glob) {
      // For example, "*.gyp" becomes ".*.gyp". Only "*" and "?" are rewritten.
      this.glob = Pattern.compile(glob.replace("*", ".*").replace('?', '.'));
    }

    @Override
    public boolean accept(final File dir, final String name) {
      // matches() requires the whole file name to fit the pattern, not just a part of it.
      return glob.matcher(name).matches();
    }
  }

  @Override
  public boolean supports(final File projectPath) {
    if (projectPath == null) {
      return false;
    }
    if (!projectPath.isDirectory()) {
      return false;
    }

    for (String glob : triggerGlobs) {
      // list() returns null when the directory can't be read, and that glob is then skipped.
      String[] matches = projectPath.list(new GlobbingFilenameFilter(glob));
      if (matches != null) {
        for (String fn : matches) {
          // Each listed name is confirmed with CollectorUtils.fileExistsWithinFolder, and the
          // first name that passes ends the search with true.
          if (CollectorUtils.fileExistsWithinFolder(projectPath, fn)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    Set<Pattern> set = new HashSet<>();
    for (String glob : triggerGlobs) {
      set.add(Pattern.compile(glob.replace("*", ".*").replace('?', '.')));
    }
    return set;
  }
}
