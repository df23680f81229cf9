/*
 * Builds a dependency graph for an npm project from its lockfile alone, with no build step.
 * collect resolves the lockfile from the scan target through NPMNativeCollector, reads it, hands
 * the text and file name to NPMTreeParser and wraps the one resulting graph in a container.
 * supports asks the same helper whether a lockfile is present, and no state is kept between the
 * two calls.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.NPMNativeCollector;
import com.obbevia.engine.component.natives.parsing.NPMTreeParser;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

public class NPMQuickscanCollector implements QuickscanCollector {

  @Nonnull
  @Override
  public String getName() {
    return "NPM Quickscan";
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {
    try {
      Path path = scanTarget.toPath();
      Path lockfile = NPMNativeCollector.resolveLockfile(path);
      // Lines are read with the platform default charset and joined with no separator, so the
      // parser gets the file text with its line breaks removed.
      String content = Joiner.on("").join(Files.readAllLines(lockfile, Charset.defaultCharset()));
      LibraryGraph graph = NPMTreeParser.parse(lockfile.getFileName().toString(), content);
      return new LibraryGraphContainer.Builder().withGraph(graph).build();
    } catch (IOException e) {
      // Any read failure becomes an IO collection error that keeps the original exception as its
      // cause.
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }

  @Override
  public boolean supports(File file) {
    return NPMNativeCollector.isLockfileInPath(file.toPath());
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    return new CollectorData.Builder()
        .setCollectorName(this.getName())
        .setBuildCommandType(BuildCommandType.NOT_NEEDED)
        .build();
  }
}
