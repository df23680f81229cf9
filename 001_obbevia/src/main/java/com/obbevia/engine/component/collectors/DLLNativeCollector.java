/*
 * Finds .dll files in a project and turns them into library graphs for the scan. The search runs
 * only when the ENABLE_DOTNET feature flag is on in the attributes. It covers either the project
 * directory alone or the whole tree, the latter through a FileTypeVisitor set up with the .dll
 * extension and the names bin and obj. supports() stores the result in dllsFound, and
 * systemIsReady() and collect() read it later, so supports() has to run first. collect() passes
 * each dll and its project-relative path to a DLLAnalyzer, built around an Executable that wraps
 * the API client, and merges every resulting graph into one container.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.analysis.dotnet.Executable;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.common.FeatureFlag;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.dllutils.DLLAnalyzer;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Gather all the dlls under the project root to find associated libraries. */
public class DLLNativeCollector implements NativeCollector {
  private static final Logger LOGGER = LoggerFactory.getLogger(DLLNativeCollector.class);

  private final LogStream logStream;
  private final ImmutableMap<String, Object> attrs;
  private final boolean shallow;
  /**
   * Set only by supports(); it stays null until supports() has run past the feature-flag check.
   */
  private ImmutableSet<Path> dllsFound;

  /**
   * Lists only the direct children of folder that match the glob "*.dll" and does not recurse;
   * try-with-resources closes the directory stream, even when iteration fails.
   */
  static ImmutableSet<Path> findDLLsInFolder(File folder) throws IOException {
    try (DirectoryStream<Path> dlls = Files.newDirectoryStream(folder.toPath(), "*.dll")) {
      return new ImmutableSet.Builder<Path>()
          .addAll(StreamSupport.stream(dlls.spliterator(), false).collect(Collectors.toSet()))
          .build();
    }
  }

  /**
   * Used for the recursive search; after walkFileTree finishes, its getFiles() is read back as the
   * result.
   */
  private final FileTypeVisitor dllVisitor =
      new FileTypeVisitor(
          Sets.newHashSet(".dll"), Sets.newHashSet("bin", "obj"), LOGGER);

  private final Client client;

  public DLLNativeCollector(
      final LogStream logStream, final ImmutableMap<String, Object> attrs, boolean shallow) {
    this.logStream = logStream;
    this.attrs = attrs;
    this.shallow = shallow;
    // Starts the retry back-off at zero. The base URI is replaced only when the API_BASE_URI
    // attribute is present; a value of any other type than URI fails the cast here.
    final ObbeViaClient.Builder builder = new ObbeViaClient.Builder().withExpBackOffInitial(0);
    final URI apiBase = (URI) attrs.get("API_BASE_URI");
    if (apiBase != null) {
      builder.withBaseURI(apiBase);
    }
    this.client = builder.build();
  }

  @Override
  public String getName() {
    return "DLL";
  }

  @Override
  public boolean supports(final File projectPath) {
    // With the flag off, this returns false without searching, and dllsFound stays unset.
    if (!FeatureFlag.featureIsOn(FeatureFlag.Flag.ENABLE_DOTNET, attrs)) {
      return false;
    }

    try {
      if (shallow) {
        LOGGER.debug("shallow=true. DLLNativeCollector searches for dlls in the project directory only.");
        dllsFound = findDLLsInFolder(projectPath);
      } else {
        Files.walkFileTree(projectPath.toPath(), dllVisitor);
        dllsFound = dllVisitor.getFiles();
      }
    } catch (IOException ioexception) {
      LOGGER.debug("Unable to search project '{}' for dlls: ", projectPath, ioexception);
      logStream.log(
          "com.srcclr.engineconfig.issue",
          Stage.ENGINE_CONFIGURATION,
          String.format("Unable to search project '%s' for dlls.", projectPath));
      return false;
    }
    // True only when at least one dll was found.
    return !dllsFound.isEmpty();
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    // The pattern needs at least one character before ".dll", so a name like "x.dll" fits it.
    return Sets.newHashSet(Pattern.compile(".+\\.dll"));
  }

  @Override
  public boolean systemIsReady(File projectDir) {
    // Ignores projectDir and reuses the set cached by supports().
    return !dllsFound.isEmpty();
  }

  @Override
  public boolean isMethodsSupported(final File projectRoot) {
    return false;
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(final File projectRoot) throws CollectionException {
    // A new analyzer, with its own Executable from buildSrcdot(), is built on each call.
    DLLAnalyzer dllAnalyzer = new DLLAnalyzer(buildSrcdot());
    Set<LibraryGraph> dllLibraryGraphs =
        dllsFound
            .stream()
            .flatMap(
                dll ->
                    dllAnalyzer
                        .analyze(dll, projectRoot.toPath().relativize(dll).toString())
                        .stream())
            .collect(Collectors.toSet());
    LOGGER.debug("Found {} library graphs for {} dlls.", dllLibraryGraphs.size(), dllsFound.size());
    return new LibraryGraphContainer.Builder().withGraphs(dllLibraryGraphs).build();
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    // Marked NOT_NEEDED because collect() reads the dll files directly and runs no build command.
    return new CollectorData.Builder()
        .setCollectorName(getName())
        .setBuildCommandType(BuildCommandType.NOT_NEEDED)
        .build();
  }

  /**
   * Package-private so that tests can override it and supply their own Executable.
   */
  @VisibleForTesting
  Executable buildSrcdot() {
    return new Executable(client);
  }
}
