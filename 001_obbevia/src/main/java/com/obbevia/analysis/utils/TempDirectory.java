/*
 * Creates a fresh temporary directory when constructed and removes it, contents included, on
 * close, so try-with-resources bounds its lifetime.
 */
package com.obbevia.analysis.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class TempDirectory implements AutoCloseable {
  public final Path path;

  public TempDirectory(String prefix) throws IOException {
    this.path = Files.createTempDirectory(prefix);
  }

  public TempDirectory(Path dir, String prefix) throws IOException {
    this.path = Files.createTempDirectory(dir, prefix);
  }

  @Override
  public void close() {
    // Deletion failures are swallowed, so close never throws.
    FileUtils.deleteQuietly(this.path.toFile());
  }
}
