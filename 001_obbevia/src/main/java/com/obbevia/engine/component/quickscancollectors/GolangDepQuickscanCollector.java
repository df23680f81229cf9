/*
 * Go quickscan variant for dep. It looks for Gopkg.lock directly in the target directory, or takes
 * a given Gopkg.lock path, and reads its packages through GolangDepNativeCollector.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.GolangDepNativeCollector;
import com.obbevia.engine.component.golang.GoPackage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nonnull;

public class GolangDepQuickscanCollector extends GoQuickscanCollector {

  private ImmutableMap<String, Object> attributes;

  public GolangDepQuickscanCollector(ImmutableMap<String, Object> attributes) {
    this.attributes = attributes;
  }

  @Nonnull
  @Override
  public String getName() {
    return "Dep quickscan";
  }

  @Override
  public boolean supports(File file) {
    // This only delegates to the base lookup, which also records the lock file that collect later
    // reads.
    return super.supports(file);
  }

  @Nonnull
  @Override
  String lockDir() {
    return "";
  }

  @Nonnull
  @Override
  String lockFile() {
    return "Gopkg.lock";
  }

  @Nonnull
  @Override
  List<GoPackage> dependencies(Path lockfile) throws CollectionException {
    return GolangDepNativeCollector.readLockFile(lockfile).getGoPackages();
  }
}
