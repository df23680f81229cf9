package com.obbevia.plugins;

import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * The Ant task that the Ant collector adds to a copy of the project's build file (bundled as the
 * {@code srcclr-ant-plugin.jar} resource). It writes the project's libraries as one graph to the
 * file named by the environment variable {@code HEADLESS_OUTPUT_FILE}: the project at the root,
 * each jar a direct with its path relative to the base directory, SHA-1 and SHA-256.
 * <p>
 * With {@code ANT_SKIP_BUILD} set no build target ran, and the jars are those found under the
 * comma-separated directories of {@code ANT_LIB_DIR}. Otherwise the build steps ran first, and the
 * jars are those named by the project's path references (its classpaths).
 */
public class ScanAntTask extends Task {

  static final String OUTPUT_FILE_ENV = "HEADLESS_OUTPUT_FILE";
  static final String SKIP_BUILD_ENV = "ANT_SKIP_BUILD";
  static final String LIB_DIR_ENV = "ANT_LIB_DIR";
  static final String IVY_SETTINGS_ENV = "IVY_SETTINGS_FILENAME";

  @Override
  public void execute() throws BuildException {
    final String outputFile = System.getenv(OUTPUT_FILE_ENV);
    if (outputFile == null || outputFile.trim().isEmpty()) {
      throw new BuildException(OUTPUT_FILE_ENV + " names no file to write the graph to.");
    }
    final String ivySettings = System.getenv(IVY_SETTINGS_ENV);
    if (ivySettings != null) {
      log("Ivy settings file given: " + ivySettings, Project.MSG_VERBOSE);
    }

    final Path baseDir = getProject().getBaseDir().toPath().toAbsolutePath().normalize();
    final TreeSet<Path> jars = Boolean.parseBoolean(System.getenv(SKIP_BUILD_ENV))
        ? jarsInLibDirs(baseDir, System.getenv(LIB_DIR_ENV))
        : jarsOnProjectPaths();

    final LibraryGraph.Builder root = new LibraryGraph.Builder().withModuleName(getProject().getName());
    for (Path jar : jars) {
      root.withDirect(jarGraph(baseDir, jar));
      log("Library: " + jar, Project.MSG_VERBOSE);
    }

    try (OutputStream out = Files.newOutputStream(Paths.get(outputFile))) {
      LibraryGraphSerializer.write(new LibraryGraphContainer.Builder().withGraph(root.build()).build(), out);
    } catch (IOException e) {
      throw new BuildException("Couldn't write the graph to " + outputFile + ": " + e.getMessage(), e);
    }
    log(jars.size() + " libraries written to " + outputFile);
  }

  /**
   * Every jar under the given directories; a blank list means the base directory.
   */
  static TreeSet<Path> jarsInLibDirs(Path baseDir, String libDirs) {
    final TreeSet<Path> jars = new TreeSet<>();
    final String dirs = libDirs == null || libDirs.trim().isEmpty() ? baseDir.toString() : libDirs;
    for (String dir : dirs.split(",")) {
      final Path path = baseDir.resolve(dir.trim()).normalize();
      if (dir.trim().isEmpty() || !Files.isDirectory(path)) {
        continue;
      }
      try (Stream<Path> walk = Files.walk(path)) {
        walk.filter(p -> isJar(p.toFile())).forEach(jars::add);
      } catch (IOException e) {
        throw new BuildException("Couldn't list the jars under " + path + ": " + e.getMessage(), e);
      }
    }
    return jars;
  }

  /**
   * Every existing jar named by a path reference of the project.
   */
  private TreeSet<Path> jarsOnProjectPaths() {
    final TreeSet<Path> jars = new TreeSet<>();
    for (Map.Entry<String, Object> reference : getProject().getReferences().entrySet()) {
      if (reference.getValue() instanceof org.apache.tools.ant.types.Path) {
        for (String entry : ((org.apache.tools.ant.types.Path) reference.getValue()).list()) {
          final File file = new File(entry);
          if (isJar(file)) {
            jars.add(file.toPath().toAbsolutePath().normalize());
          }
        }
      }
    }
    return jars;
  }

  private static boolean isJar(File file) {
    return file.isFile() && file.getName().endsWith(".jar");
  }

  private static LibraryGraph jarGraph(Path baseDir, Path jar) {
    try (InputStream in = Files.newInputStream(jar);
        DigestInputStream sha1 = new DigestInputStream(in, MessageDigest.getInstance("SHA-1"));
        DigestInputStream sha2 = new DigestInputStream(sha1, MessageDigest.getInstance("SHA-256"))) {
      final byte[] buffer = new byte[8192];
      while (sha2.read(buffer) != -1) {
        // reading feeds both digests
      }
      final String name = jar.startsWith(baseDir) ? baseDir.relativize(jar).toString() : jar.toString();
      return new LibraryGraph.Builder()
          .withFilename(name)
          .withSha1(hex(sha1.getMessageDigest().digest()))
          .withSha2(hex(sha2.getMessageDigest().digest()))
          .build();
    } catch (IOException | NoSuchAlgorithmException e) {
      throw new BuildException("Couldn't read " + jar + ": " + e.getMessage(), e);
    }
  }

  private static String hex(byte[] bytes) {
    final StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
