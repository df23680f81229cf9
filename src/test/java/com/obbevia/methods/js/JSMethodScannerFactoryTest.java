/*
 * Runs JSMethodScannerFactory over the JavaScript project in src/test/resources/latte/project,
 * reading it once as a directory and once as a gzipped tar, in the layout npm uses, taken from a
 * stream. Every scan uses a resolver that returns the anonymous callback in index.js as the single
 * entry point, with format in lib/util.js as the target. assertChainToFormat expects the same
 * single two-step chain in every case.
 */
package com.obbevia.methods.js;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbevia.analysis.latte.genids.Id;
import com.obbevia.analysis.latte.genids.IdComponent;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.JSMethodInfo;
import com.obbevia.methods.MethodInfo;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSMethodScannerFactoryTest {

  /**
   * Made absolute, so that the second scan in the first test, which passes the same path relative
   * to the working directory, covers a different input.
   */
  private static final Path ROOT = Paths.get("src/test/resources/latte/project").toAbsolutePath();

  // the callback index.js passes to each
  private static final MethodInfo ENTRY = new JSMethodInfo(new Id("index.js",
      List.of(new IdComponent.Function("main"), new IdComponent.AnonymousFunction(0))));
  private static final MethodInfo FORMAT =
      new JSMethodInfo(new Id("lib/util.js", List.of(new IdComponent.Function("format"))));

  @Test
  void findsTheChainToAChosenFunction() throws Exception {
    assertChainToFormat(new JSMethodScannerFactory()
        .forDirectory(ROOT, List.of(FORMAT), (builder, graph) -> Set.of(ENTRY))
        .scan());
    // a root relative to the working directory
    assertChainToFormat(new JSMethodScannerFactory()
        .forDirectory(Paths.get("src/test/resources/latte/project"), List.of(FORMAT), (builder, graph) -> Set.of(ENTRY))
        .scan());
  }

  @Test
  void scansAnNpmPackageArchive(@TempDir Path tmp) throws Exception {
    // npm packs a package as a gzipped tar whose entries sit under package/
    Path tgz = tmp.resolve("project-1.0.0.tgz");
    try (Stream<Path> files = Files.walk(ROOT);
        TarArchiveOutputStream tar = new TarArchiveOutputStream(
            new GzipCompressorOutputStream(Files.newOutputStream(tgz)))) {
      // The cast lets an enhanced for loop walk the stream, so Files.copy may throw IOException
      // straight out of the loop body, which a forEach lambda would not allow.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Building the entry from the File takes its size from the file, which the tar stream
        // needs before the content is written; names become package/ plus the slash-separated
        // path, such as package/lib/util.js.
        TarArchiveEntry entry = new TarArchiveEntry(file.toFile(),
            "package/" + ROOT.relativize(file).toString().replace('\\', '/'));
        tar.putArchiveEntry(entry);
        Files.copy(file, tar);
        tar.closeArchiveEntry();
      }
    }

    List<List<CallSite>> chains;
    // scan runs inside the try, while the archive stream is still open.
    try (InputStream in = Files.newInputStream(tgz)) {
      chains = new JSMethodScannerFactory()
          .forArchiveStream(in, List.of(FORMAT), (builder, graph) -> Set.of(ENTRY))
          .scan();
    }
    assertChainToFormat(chains);
  }

  private static void assertChainToFormat(List<List<CallSite>> chains) {
    assertEquals(1, chains.size());
    assertEquals(List.of(
            "index.js:main()%0() -> lib/util.js:module.exports.shout* @index.js:7",
            "lib/util.js:module.exports.shout* -> lib/util.js:format() @lib/util.js:6"),
        chains.get(0).stream()
            .map(c -> c.getCaller() + " -> " + c.getCallee() + " @" + c.getFileName() + ":" + c.getLineNumber())
            .collect(Collectors.toList()));
  }
}
