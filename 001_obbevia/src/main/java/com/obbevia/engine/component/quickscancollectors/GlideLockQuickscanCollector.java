/*
 * Go quickscan variant for Glide. The lock file is glide.lock at the target's top level, and its
 * dependencies are the lock file's imports followed by its test imports. GoQuickscanCollector
 * reports all of them as direct dependencies.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.GlideNativeCollector;
import com.obbevia.engine.component.golang.GlideLockFile;
import com.obbevia.engine.component.golang.GoPackage;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nonnull;

public class GlideLockQuickscanCollector extends GoQuickscanCollector {

  @Override
  @Nonnull
  public String getName() {
    return "Glide quickscan";
  }

  @Nonnull
  @Override
  String lockDir() {
    // Empty means there is no subdirectory, so glide.lock is looked for directly inside a
    // directory target.
    return "";
  }

  @Nonnull
  @Override
  String lockFile() {
    return "glide.lock";
  }

  @Nonnull
  @Override
  List<GoPackage> dependencies(Path lockfile) throws CollectionException {
    GlideLockFile glideLockFile = GlideNativeCollector.readLockFile(lockfile);
    List<GoPackage> list = glideLockFile.getImports();
    list.addAll(glideLockFile.getTestImports());
    return list;
  }
}
