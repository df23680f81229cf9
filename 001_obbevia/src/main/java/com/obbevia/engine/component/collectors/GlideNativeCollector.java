/*
 * Handles Go projects that use Glide, and is accepted when glide.lock or glide.yaml exists in the
 * project root. GoPackageManagerCollector drives the collection and calls the hooks here.
 * getResolvedImports() parses glide.lock and caches the result in glideLockFile, and
 * getPackageNameUnderScan() reads from that cache, so the package name comes from the real lock
 * file only after the imports are resolved. The remaining hooks supply glide.lock as the identity
 * file, "glide" as the binary and "install" as its argument.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GlideLockFile;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class GlideNativeCollector extends GoPackageManagerCollector {

  public static final String GLIDE_LOCK_FILE = "glide.lock";
  private static final String GLIDE_YAML_FILE = "glide.yaml";
  private static final String GLIDE = "glide";

  /**
   * Opens and parses the file, closing the stream in all cases. An IOException becomes an IO
   * CollectionException that keeps the cause.
   */
  public static GlideLockFile readLockFile(final Path filepath) throws CollectionException {
    try (InputStream inputStream = Files.newInputStream(filepath)) {
      return GlideLockFile.parse(inputStream);
    } catch (IOException e) {
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }

  /**
   * Starts as an empty GlideLockFile, so getPackageNameUnderScan() never meets a null field, even
   * before getResolvedImports() runs.
   */
  private GlideLockFile glideLockFile = new GlideLockFile();

  public GlideNativeCollector(
      final LogStream logStream,
      final ImmutableMap<String, Object> attributes) {
    super(logStream, attributes);
  }

  @Override
  public String getName() {
    return "Glide";
  }

  @Override
  public boolean supports(final File projectPath) {
    // projectPath must be non-null, and either file is enough.
    return Files.exists(projectPath.toPath().resolve(GLIDE_LOCK_FILE)) ||
        Files.exists(projectPath.toPath().resolve(GLIDE_YAML_FILE));
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    return CollectorUtils.regexifyFileNames(GLIDE_LOCK_FILE, GLIDE_YAML_FILE);
  }

  @Override
  protected List<GoPackage> getResolvedImports(
      final File projectRoot,
      final GoDependencyGraph goDependencyGraph,
      final List<String> goPaths) throws CollectionException {
    final Path glideLockDependencyFilePath =
        Paths.get(projectRoot.getAbsolutePath(), GLIDE_LOCK_FILE);
    // glide.yaml alone is not enough at this point. Without glide.lock the collector fails with a
    // PACKAGE_MANAGER error that points to FORCE_GO_INSTALL.
    if (!Files.exists(glideLockDependencyFilePath)) {
      throw new CollectionException(
          CollectionErrorType.PACKAGE_MANAGER,
          "Unable to collect dependencies information because glide.lock is not present.\n" +
              "Set 'FORCE_GO_INSTALL' to true to install dependencies and generate glide.lock.\n" +
              "The dependencies will be installed in a temporary folder and will not affect your " +
              "workspace.");
    }

    glideLockFile = readLockFile(glideLockDependencyFilePath);

    // Test imports are appended to the same list that getImports() returns, so the result holds
    // both kinds.
    List<GoPackage> list = glideLockFile.getImports();
    list.addAll(glideLockFile.getTestImports());
    return list;
  }

  @Nullable
  @Override
  protected String getPackageNameUnderScan() {
    return glideLockFile.getPackageName();
  }

  @Override
  protected String getIdentityFilename() {
    return GLIDE_LOCK_FILE;
  }

  @Nullable
  @Override
  protected String getBinName() {
    return GLIDE;
  }

  @Nullable
  @Override
  protected List<String> getInstallArgs() {
    return Lists.newArrayList("install");
  }
}
