package com.obbevia.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * File helpers for the tools and plugins the scanners fetch.
 */
public final class IO {

  private IO() {}

  /**
   * Downloads a URL into {@code dir/fileName}, creating the directory, and gives the file the
   * permissions. A file already there is kept and returned as it is unless {@code overwrite} is
   * set, so a tool fetched once is reused.
   */
  public static File downloadFileIntoDir(URL url, String fileName, File dir,
                                         Set<PosixFilePermission> permissions, boolean overwrite) throws IOException {
    final Path target = dir.toPath().resolve(fileName);
    if (Files.isRegularFile(target) && !overwrite) {
      return target.toFile();
    }
    Files.createDirectories(dir.toPath());
    // The download goes to a temporary file first, so an interrupted one leaves no partial tool.
    final Path temp = Files.createTempFile(dir.toPath(), fileName, ".part");
    try (InputStream in = url.openStream()) {
      Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
      Files.setPosixFilePermissions(temp, permissions);
      Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } finally {
      Files.deleteIfExists(temp);
    }
    return target.toFile();
  }
}
