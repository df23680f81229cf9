/*
 * Go quickscan variant for govendor. It looks for vendor/vendor.json, parses it with GovendorJson
 * and reports only the packages that carry a non-blank revision.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.GovendorJson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class GovendorQuickscanCollector extends GoQuickscanCollector {

  @Override
  @Nonnull
  public String getName() {
    return "Govendor quickscan";
  }

  @Nonnull
  @Override
  String lockDir() {
    return "vendor";
  }

  @Nonnull
  @Override
  String lockFile() {
    return "vendor.json";
  }

  @Nonnull
  @Override
  List<GoPackage> dependencies(Path lockfile) throws CollectionException {
    try (final InputStream inputStream = Files.newInputStream(lockfile)) {
      GovendorJson govendorJson = GovendorJson.parse(inputStream);
      final List<GoPackage> goPackages = govendorJson.getImports();
      // Packages with a blank revision are gathered first and removed after the loop, because
      // removing from the list inside the for-each loop would break the iteration.
      final List<GoPackage> remove = new ArrayList<>();
      for (GoPackage goPackage : goPackages) {
        if (StringUtils.isBlank(goPackage.getRevision())) {
          remove.add(goPackage);
        }
      }
      goPackages.removeAll(remove);
      return goPackages;
    } catch (IOException e) {
      // As with the other Go readers, I/O or parse errors become an IO CollectionException with
      // the original exception attached as its cause.
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }
}
