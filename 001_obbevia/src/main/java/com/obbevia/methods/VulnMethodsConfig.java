/*
 * Holds the set of directory names to skip and a parallel flag. Builder starts with parallel off
 * and offers presets that fill the ignored directories for several languages.
 */
package com.obbevia.methods;

import java.util.Set;

public interface VulnMethodsConfig {

  Set<String> ignoredDirectories();

  boolean parallel();

  class Builder extends VulnMethodsConfig_Builder {
    public Builder() {
      parallel(false);
    }

    public static Builder python() {
      return new Builder()
          .addIgnoredDirectories("test", "tests", "doc", "docs", "bin", ".virtualenv", "env", "venv");
    }

    public static Builder ruby() {
      return new Builder()
          .addIgnoredDirectories("test", "tests", "spec", "specs", "example", "examples", "bin", "doc", "docs",
              "benchmark", "benchmarks", "profiling");
    }

    public static Builder java() {
      return new Builder()
          .addIgnoredDirectories("test");
    }

    public static Builder js() {
      return new Builder()
          .addIgnoredDirectories("node_modules", "test", "tests", "spec", "specs");
    }
    public static Builder dotnet() {
      return new Builder()
        .addIgnoredDirectories("test")
        .addIgnoredDirectories("tests");
    }

    /**
     * Adds to the directories already set, keeping any preset names.
     */
    public Builder withExtraIgnoredDirectories(Iterable<? extends String> elements) {
      return addAllIgnoredDirectories(elements);
    }

    /**
     * Discards the current directories, including preset ones, before adding the given names.
     */
    public Builder withIgnoredDirectories(Iterable<? extends String> elements) {
      clearIgnoredDirectories();
      return addAllIgnoredDirectories(elements);
    }

  }
}
