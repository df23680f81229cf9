/*
 * Supplies the file-specific parts of a Go quickscan for Trash projects: the name, the lockfile
 * name vendor.conf with an empty lock directory, and the list of packages read from that file.
 * Finding the file and building the graph are left to GoQuickscanCollector.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.TrashVendorConf;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nonnull;

public class TrashQuickscanCollector extends GoQuickscanCollector {
  
  @Nonnull
  @Override
  public String getName() {
    return "Trash quickscan";
  }

  @Nonnull
  @Override
  String lockDir() {
    return "";
  }

  @Nonnull
  @Override
  String lockFile() {
    return "vendor.conf";
  }

  @Nonnull
  @Override
  List<GoPackage> dependencies(Path lockfile) throws CollectionException {
    try {
      // The imports listed in vendor.conf are the dependencies, and both read and URI errors
      // become IO collection errors.
      return TrashVendorConf.parse(lockfile.toFile()).getImports();
    } catch (IOException | URISyntaxException e) {
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }
}
