/*
 * Static helpers that smooth over platform differences for file creation, POSIX permissions and
 * PATH parsing. On Windows the attribute and permission arguments are dropped and the plain call
 * is made instead.
 */
package com.obbevia.util.system;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;

public class OS {
  /**
   * Attributes are applied only off Windows; on Windows the directories get the default
   * permissions.
   */
  public static Path createDirectories(Path dir, FileAttribute<?>... attrs) throws IOException {
    if (SystemUtils.IS_OS_WINDOWS) {
      return Files.createDirectories(dir);
    }
    return Files.createDirectories(dir, attrs);
  }

  public static Path createTempFile(String prefix, String suffix, FileAttribute<?>... attrs) throws IOException {
    if (SystemUtils.IS_OS_WINDOWS) {
      return Files.createTempFile(prefix, suffix);
    } else {
      return Files.createTempFile(prefix, suffix, attrs);
    }
  }

  /**
   * On Windows nothing is changed and the path is returned as is.
   */
  public static Path setPosixFilePermissions(Path path, Set<PosixFilePermission> perms) throws IOException {
    if (SystemUtils.IS_OS_WINDOWS) {
      return path;
    }
    return Files.setPosixFilePermissions(path, perms);
  }

  public static List<String> path() {
    return splitPathVariable(System.getenv("PATH"), File.pathSeparator);
  }

  /**
   * split takes a regular expression, which is harmless for ":" and ";". Trailing empty entries
   * are dropped, so "/usr/bin:/bin:" gives ["/usr/bin", "/bin"]. The returned list is fixed-size.
   */
  public static List<String> splitPathVariable(String path, String pathSeparator) {
    if (Strings.isNullOrEmpty(path)) {
      return Collections.emptyList();
    } else {
      return Arrays.asList(path.split(pathSeparator));
    }
  }
}
