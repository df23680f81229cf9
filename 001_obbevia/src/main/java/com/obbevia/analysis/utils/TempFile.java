/*
 * Creates a temporary file, or adopts a given path, and deletes it on close for use with
 * try-with-resources.
 */
package com.obbevia.analysis.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class TempFile implements AutoCloseable {
  public final Path path;

  public TempFile(String prefix, String suffix) throws IOException {
    this.path = Files.createTempFile(prefix, suffix);
  }

  public TempFile(Path dir, String prefix, String suffix) throws IOException {
    this.path = Files.createTempFile(dir, prefix, suffix);
  }

  /**
   * Wraps an existing path without creating anything; closing will still delete it.
   */
  public TempFile(Path path) {
    this.path = path;
  }

  @Override
  public void close() {
    FileUtils.deleteQuietly(this.path.toFile());
  }
}
