/*
 * Go quickscan variant for Godep. It looks for Godeps/Godeps.json, or for Godeps.json inside a
 * directory already named Godeps, parses it with GodepJson and reports its imports as direct
 * dependencies.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.GodepJson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nonnull;

public class GodepQuickscanCollector extends GoQuickscanCollector {

  @Override
  @Nonnull
  public String getName() {
    return "Godeps quickscan";
  }

  @Nonnull
  @Override
  String lockDir() {
    return "Godeps";
  }

  @Nonnull
  @Override
  String lockFile() {
    return "Godeps.json";
  }

  @Nonnull
  @Override
  List<GoPackage> dependencies(Path lockfile) throws CollectionException {
    try (final InputStream inputStream = Files.newInputStream(lockfile)) {
      GodepJson godepJson = GodepJson.parse(inputStream);
      return godepJson.getImports();
    } catch (IOException e) {
      // Read or parse failures become an IO CollectionException that keeps the original exception
      // as its cause.
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }
}
