/*
 * Builds static JavaScript call graphs from the sample project, from inline source strings and
 * from small trees written to a temporary directory, and builds the requires graph linking
 * modules. Every call site is rendered to one string by show, so each check is a membership test
 * on text, with file names relative to the analysed root. The inline-source overload takes the
 * code and the file name to report, while the path overload reads the given files under a root and
 * resolves requires and imports against it.
 */
package com.obbevia.analysis.latte.staticCG;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.methods.CallSite;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaScriptCallGraphsTest {

  /**
   * Made absolute so that the paths walked by jsFiles are absolute paths under the same root that
   * sites passes to the builder.
   */
  static final Path ROOT = Paths.get("src/test/resources/latte/project").toAbsolutePath();

  static Set<Path> jsFiles() throws IOException {
    // Files.walk keeps directory handles open until its stream is closed, hence the
    // try-with-resources; both extensions are kept so the esm samples are analysed too.
    try (Stream<Path> s = Files.walk(ROOT)) {
      return s.filter(p -> p.toString().endsWith(".js") || p.toString().endsWith(".mjs"))
          .collect(Collectors.toSet());
    }
  }

  static String show(CallSite c) {
    return c.getCaller() + " -> " + c.getCallee() + " @" + c.getFileName() + ":" + c.getLineNumber();
  }

  /**
   * Sites that render to the same text collapse into one element of the set.
   */
  static Set<String> sites(Path root, Set<Path> files) {
    return JavaScriptCallGraphs.Companion.of(root, files, Set.of()).stream()
        .map(JavaScriptCallGraphsTest::show)
        .collect(Collectors.toSet());
  }

  @Test
  void callSitesOfAProjectWithRequiresAndImports() throws IOException {
    Set<String> sites = sites(ROOT, jsFiles());

    // a callback passed to a higher-order function calls an export of a required file
    assertTrue(sites.contains("index.js:main()%0() -> lib/util.js:module.exports.shout* @index.js:7"), sites::toString);
    // a method of an object literal, and the call of that method
    assertTrue(sites.contains("index.js:server.start() -> index.js:main() @index.js:14"), sites::toString);
    // A call made at a file's top level has caller index.js:global*, as this expected string
    // shows.
    assertTrue(sites.contains("index.js:global* -> index.js:server.start* @index.js:18"), sites::toString);
    // a name bound by destructuring a require
    assertTrue(sites.contains("index.js:main() -> lib/util.js:module.exports.greet* @index.js:9"), sites::toString);
    // a re-export of a whole file joins its exports.x under the name module.exports.x
    assertTrue(sites.contains("lib/index.js:module.exports.shout* -> lib/util.js:module.exports.shout* @lib/index.js:1"), sites::toString);
    // a call inside a template literal's ${...}
    assertTrue(sites.contains("lib/util.js:module.exports.greet* -> lib/util.js:format() @lib/util.js:10"), sites::toString);
    // ES modules: a named import called from an arrow function, a namespace import
    assertTrue(sites.contains("esm/main.mjs:module.exports.total*%0() -> esm/math.mjs:module.exports.add* @esm/main.mjs:5"), sites::toString);
    assertTrue(sites.contains("esm/main.mjs:global* -> esm/math.mjs:module.exports.twice* @esm/main.mjs:8"), sites::toString);
    // a call to a function of the same module
    assertTrue(sites.contains("esm/math.mjs:module.exports.twice* -> esm/math.mjs:add() @esm/math.mjs:6"), sites::toString);
  }

  @Test
  void aSyntaxErrorIsReportedAndTheRestStillAnalysed() {
    // a parser error (line 2) and a lexer error (the unterminated string)
    String code = "function ok() { helper(); }\n"
        + "function broken( { \n"
        + "ok();\n"
        + "var s = 'unterminated;\n";
    // System.err is swapped for a capturing stream and restored in finally, so a failure inside
    // of() cannot leave stderr redirected for later tests.
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    Set<CallSite> sites;
    System.setErr(new PrintStream(captured, true));
    try {
      sites = JavaScriptCallGraphs.Companion.of(code, "broken.js", Set.of());
    } finally {
      System.setErr(err);
    }
    // the parser's listener logs it (at debug level, which the surefire configuration turns on)
    assertTrue(captured.toString().contains("parse error at 2:"), captured::toString);
    // Filtering on "helper" keeps only the site from the intact first line, so the check holds
    // whatever the parser recovers from the broken lines that follow.
    assertEquals(Set.of("broken.js:ok() -> broken.js:helper() @broken.js:1"),
        sites.stream().map(JavaScriptCallGraphsTest::show).filter(s -> s.contains("helper"))
            .collect(Collectors.toSet()));
  }

  @Test
  void anAliasMadeInAFunctionOfAGlobalFunctionIsFollowed() {
    // h is a local alias of the global f, and the expected callee is f(), not h.
    String code = "function f() {}\n"
        + "function g() { var h = f; h(); }\n";
    Set<String> sites = JavaScriptCallGraphs.Companion.of(code, "t.js", Set.of()).stream()
        .map(JavaScriptCallGraphsTest::show)
        .collect(Collectors.toSet());
    assertTrue(sites.contains("t.js:g() -> t.js:f() @t.js:2"), sites::toString);
  }

  @Test
  void aRequiredPackageDirectoryUsesItsMainEntry(@TempDir Path root) throws IOException {
    // package.json names lib/main.js while an index.js also sits in the package, so the expected
    // callee pkg/lib/main.js shows that the main entry is taken over index.js.
    Files.createDirectories(root.resolve("pkg/lib"));
    Files.writeString(root.resolve("pkg/package.json"), "{\"main\": \"lib/main.js\"}");
    Files.writeString(root.resolve("pkg/index.js"), "");
    Files.writeString(root.resolve("pkg/lib/main.js"), "");
    Files.writeString(root.resolve("a.js"), "const p = require('./pkg');\np.run();\n");
    Set<String> sites = sites(root, Set.of(root.resolve("a.js")));
    assertTrue(sites.contains("a.js:global* -> pkg/lib/main.js:module.exports.run* @a.js:2"), sites::toString);
  }

  @Test
  void anExportedFunctionDeclarationIsReExportedUnderModuleExports(@TempDir Path root) throws IOException {
    // Only a.js is passed to the builder, yet the callee is named after b.mjs's export, so the
    // required ES module is read through the require.
    Files.writeString(root.resolve("b.mjs"), "export function run() {}\n");
    Files.writeString(root.resolve("a.js"), "module.exports = require('./b.mjs');\n");
    Set<String> sites = sites(root, Set.of(root.resolve("a.js")));
    assertTrue(sites.contains("a.js:module.exports.run* -> b.mjs:module.exports.run* @a.js:1"), sites::toString);
  }

  @Test
  void theRequiresGraphLinksFilesInSubdirectories() {
    // lib/util is required by both index and lib/index; module keys are paths relative to the root
    // without the extension.
    RequiresGraph graph = RequiresGraphs.Companion.of(ROOT);
    assertEquals(Set.of(new ModuleSource.File("index"), new ModuleSource.File("lib/index")),
        Set.copyOf(graph.dependents(new ModuleSource.File("lib/util"))));
  }

  @Test
  void twoModulesThatRequireEachOtherAreBothInTheRequiresGraph(@TempDir Path root) throws IOException {
    Files.writeString(root.resolve("a.js"), "const b = require('./b');\n");
    Files.writeString(root.resolve("b.js"), "const a = require('./a');\n");
    // Each file requires the other, and each is the other's single dependent, so the cycle neither
    // loses an edge nor adds one twice.
    RequiresGraph graph = RequiresGraphs.Companion.of(root);
    assertEquals(List.of(new ModuleSource.File("b")), List.copyOf(graph.dependents(new ModuleSource.File("a"))));
    assertEquals(List.of(new ModuleSource.File("a")), List.copyOf(graph.dependents(new ModuleSource.File("b"))));
  }

  @Test
  void aPackageFoundOnlyAboveTheProjectStaysAModuleName(@TempDir Path dir) throws IOException {
    // The package sits in dir, above the project root, and the expected callee is prefixed with
    // the package name foo: instead of a path relative to the root.
    Files.createDirectories(dir.resolve("node_modules/foo"));
    Files.writeString(dir.resolve("node_modules/foo/package.json"), "{}");
    Files.writeString(dir.resolve("node_modules/foo/index.js"), "");
    Path root = Files.createDirectories(dir.resolve("project"));
    Files.writeString(root.resolve("a.js"), "const foo = require('foo');\nfoo.run();\n");
    Set<String> sites = sites(root, Set.of(root.resolve("a.js")));
    assertTrue(sites.contains("a.js:global* -> foo:index.js:module.exports.run* @a.js:2"), sites::toString);
  }
}
