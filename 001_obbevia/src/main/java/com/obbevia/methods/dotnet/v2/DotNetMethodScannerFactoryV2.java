/*
 * Creates .NET method scanners that use the SrcDotV2-based DotNetCallGraphBuilderV2, from an
 * archive stream, a file collection, or a directory tree. Every route builds that call graph
 * builder over a set of paths, using config.parallel(), and wraps it in a VulnerablePartsDetector
 * with the factory's input and Cleaner.DO_NOTHING. The archive route reuses forFiles through
 * Utils.readDlls. Building the graph is left to the detector.
 */
package com.obbevia.methods.dotnet.v2;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.Cleaner;
import com.obbevia.methods.EntryPointResolver;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodScanner;
import com.obbevia.methods.MethodScannerFactory;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.methods.VulnerablePartsDetector;

import io.vavr.control.Either;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DotNetMethodScannerFactoryV2 extends MethodScannerFactory {

  @Override
  public VulnMethodsConfig.Builder defaultVulnMethodsConfig() {
    return VulnMethodsConfig.Builder.dotnet();
  }

  @Override
  public MethodScanner forArchiveStream(final InputStream archiveStream, final Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver)
      throws IOException {
    // Returning an Either lets an IOException from forFiles leave the callback as a left value; it
    // is rethrown below, wrapped with the method list in the message.
    final Either<IOException, MethodScanner> result = Utils.readDlls(archiveStream, dlls -> {
      try {
        return Either.right(forFiles(dlls, vulnerableMethods, entryPointResolver));
      } catch (final IOException e) {
        return Either.left(e);
      }
    });
    if (result.isLeft()) {
      throw new IOException("Unable to create MethodScanner for archive stream with methods: " + vulnerableMethods, result.getLeft());
    }
    return result.get();
  }

  @Override
  public MethodScanner forFiles(final Collection<Path> files, final Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver)
      throws IOException {
    // A dll that fails to read is logged and skipped by this constructor, so one bad file does not
    // abort the scan.
    final DotNetCallGraphBuilderV2 callGraphBuilder = new DotNetCallGraphBuilderV2(files, config.parallel());
    return new VulnerablePartsDetector(vulnerableMethods, entryPointResolver, callGraphBuilder, input, Cleaner.DO_NOTHING);

  }

  @Override
  public MethodScanner forDirectory(final Path directory, final Collection<MethodInfo> vulnerableMethods, EntryPointResolver entryPointResolver)
      throws IOException {
    final Set<Path> paths;
    try (Stream<Path> walk = Files.walk(directory)) {
      // The suffix check is case-sensitive on the full path string, so "App.EXE" is excluded; the
      // walk is recursive, and the try-with-resources closes its stream.
      paths = walk.filter(p -> p.toString().endsWith(".exe") || p.toString().endsWith(".dll")).collect(Collectors.toSet());
    }
    final DotNetCallGraphBuilderV2 callGraphBuilder = new DotNetCallGraphBuilderV2(paths, config.parallel());
    return new VulnerablePartsDetector(vulnerableMethods, entryPointResolver, callGraphBuilder, input, Cleaner.DO_NOTHING);
  }

}
