/*
 * Builds component engines over sample directories and temporary directories and checks several
 * stages: how the builder parses collector names and scan attributes from srcclr.yml and the
 * environment, how quickscan reads each kind of lock file into library graphs, which error types
 * bad input produces, and what the command-line main prints. engine assembles a builder with a
 * no-op log stream and an explicit environment map. flatten turns a forest of graphs into
 * coordinate strings, so most assertions compare plain sets of text regardless of graph shape.
 */
package com.obbevia.engine.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.srcclr.sdk.LibraryGraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ComponentEngineBuilderTest {

  /**
   * A relative path, resolved against the working directory, so the tests must run from the
   * module's root.
   */
  private static final File SAMPLES = new File("src/test/resources/engine");

  /**
   * JUnit fills this field with a fresh empty directory for each test method.
   */
  @TempDir
  Path dir;

  /**
   * The environment is handed to the builder as a map, so each test states exactly the variables
   * the engine sees.
   */
  private static ComponentEngine engine(File root, boolean quickscan, Map<String, String> environment)
      throws CollectionException {
    return new ComponentEngineBuilder()
        .withProjectRoot(root)
        .withLogStream(new NoopLogStream())
        .withQuickscan(quickscan)
        .withEnvironment(environment)
        .build();
  }

  /**
   * Walks the graphs depth-first, adding "type:name:ref" for each node that has coordinates; a
   * node without coordinates adds nothing, but its children are still visited. The commit hash is
   * used in place of the version when present, which is why the glide, govendor and godep rows end
   * in hashes. A dependency reached on several paths appears once, because the target is a set.
   */
  private static void flatten(Set<LibraryGraph> graphs, Set<String> into) {
    for (LibraryGraph graph : graphs) {
      if (graph.getCoords() != null) {
        into.add(graph.getCoords().getCoordinateType() + ":" + graph.getCoords().getCoordinate1() + ":"
            + (graph.getCoords().getCommitHash() != null ? graph.getCoords().getCommitHash() : graph.getCoords().getVersion()));
      }
      flatten(graph.getDirects(), into);
    }
  }

  @Test
  void collectorNamesAreSplitOnCommasOnlyAndUpperCased() {
    // " npm,Go get,, yarn " yields three names: the pieces are trimmed, the empty piece between
    // the commas is dropped, and the space inside "Go get" is kept.
    assertEquals(ImmutableSet.of("NPM", "GO GET", "YARN"),
        ComponentEngineBuilder.getCollectorsSetUpperCase(" npm,Go get,, yarn "));
    // An empty string gives an empty set, not a set holding one empty name.
    assertTrue(ComponentEngineBuilder.getCollectorsSetUpperCase("").isEmpty());
  }

  @Test
  void attributesComeTypedFromTheDirectivesFileAndTheEnvironmentWhichWins() throws Exception {
    Files.writeString(dir.resolve("srcclr.yml"), String.join("\n",
        "force_bundle_install: 'true'",
        "skip_npm_install: false",
        "api_base_uri: http://127.0.0.1:9/api",
        "sbt_plugin_version: 1.2",
        "scope: prod",
        ""));
    // The environment's SRCCLR_SCOPE=dev must win over scope: prod from the file; PATH carries no
    // SRCCLR_ prefix.
    ComponentEngine engine = engine(dir.toFile(), false, ImmutableMap.of(
        "SRCCLR_SCOPE", "dev",
        "SRCCLR_SCAN_COLLECTORS", "npm, Yarn",
        "PATH", "/usr/bin"));

    // The cast holds because a non-quickscan build returns a NativeLocalEngine here.
    ImmutableMap<String, Object> attributes = ((NativeLocalEngine) engine).getScanAttributes();
    // The quoted 'true' still arrives as a Boolean, the base URI as a URI, and the YAML number 1.2
    // as the string "1.2", so each key has its own type regardless of how the YAML spells the
    // value.
    assertEquals(Boolean.TRUE, attributes.get("FORCE_BUNDLE_INSTALL"));
    assertEquals(Boolean.FALSE, attributes.get("SKIP_NPM_INSTALL"));
    assertEquals(URI.create("http://127.0.0.1:9/api"), attributes.get("API_BASE_URI"));
    assertEquals("1.2", attributes.get("SBT_PLUGIN_VERSION"));
    assertEquals("dev", attributes.get("SCOPE"));
    // Six keys in all: the five checked above plus one more, so scope from the file and
    // SRCCLR_SCOPE must merge into a single SCOPE entry.
    assertEquals(6, attributes.size(), attributes.toString());
    // SCAN_COLLECTORS keeps only the named collectors, in the engine's order.
    assertEquals(Arrays.asList("Yarn", "NPM"), engine.getCollectorsList());
  }

  @Test
  void anUnreadableDirectivesFileFailsTheBuild() throws IOException {
    // The unclosed flow sequence makes the YAML unreadable, and the exception already comes from
    // build(), before any collect.
    Files.writeString(dir.resolve("srcclr.yml"), "scope: [unclosed\n");
    CollectionException e = assertThrows(CollectionException.class, () -> engine(dir.toFile(), true, ImmutableMap.of()));
    assertEquals(CollectionErrorType.PARSE, e.getExceptionType());
  }

  /**
   * Each row gives a sample directory and its expected coordinates separated by single spaces; the
   * display name is the sample.
   */
  @ParameterizedTest(name = "{0}")
  @CsvSource({
      "yarn, NPM:yarn-sample:1.0.0 NPM:left-pad:1.3.0 NPM:@scope/util:2.1.4 NPM:is-even:1.0.0 NPM:is-odd:0.1.2",
      "npm, NPM:npm-sample:1.0.0 NPM:debug:2.6.9 NPM:ms:2.0.0",
      "gem, GEM:sinatra:2.0.5 GEM:mustermann:1.0.3 GEM:rack-test:1.1.0 GEM:rack:2.0.7",
      "composer, PACKAGIST:monolog/monolog:1.24.0 PACKAGIST:psr/log:1.1.0 PACKAGIST:phpunit/php-timer:2.1.1",
      "pipenv, PYPI:requests:2.22.0 PYPI:urllib3:1.25.3 PYPI:pytest:5.0.1",
      "cocoapods, COCOAPODS:AFNetworking:3.2.1 COCOAPODS:Alamofire:4.8.2",
      "glide, GO:github.com/pkg/errors:645ef00459ed84a119197bfb8d8205042c6df63d GO:github.com/sirupsen/logrus:839c75faf7f98a33d445d181f3018b5c3409a45e GO:github.com/stretchr/testify:f35b8ab0b5a2cef36673838d662e249dd9c94686",
      "dep, GO:github.com/pkg/errors:v0.8.0 GO:golang.org/x/sys:a5b02f93d862f065920dd6a40dddc66b60d0dec4",
      "govendor, GO:github.com/pkg/errors:645ef00459ed84a119197bfb8d8205042c6df63d GO:github.com/gorilla/mux:ed099d42384823742bba0bf9a72b53b55c9e2e38",
      "godep, GO:github.com/pkg/errors:645ef00459ed84a119197bfb8d8205042c6df63d GO:golang.org/x/net:a6577fac2d73be281a500b310739095313165611",
      "trash, GO:github.com/pkg/errors:v0.8.0 GO:github.com/gorilla/mux:ed099d42384823742bba0bf9a72b53b55c9e2e38",
  })
  void quickscanReadsEachKindOfLockFile(String sample, String expected) throws CollectionException {
    ComponentEngine engine = engine(new File(SAMPLES, sample), true, ImmutableMap.of());
    CollectionResult result = engine.collect();

    Set<String> coords = new HashSet<>();
    flatten(result.getGraphs().getGraphs(), coords);
    // Only the set of coordinates is compared, not how the graphs nest.
    assertEquals(new HashSet<>(Arrays.asList(expected.split(" "))), coords);
    // Each sample must select exactly one collector.
    assertEquals(1, engine.getCollectorsList().size(), engine.getCollectorsList().toString());
  }

  @Test
  void yarnLeavesDevelopmentPackagesOutForProductionScopeAndNestsLockedDependencies() throws CollectionException {
    // iterator().next() takes the first root graph, which this sample is expected to have alone.
    CollectionResult result = engine(new File(SAMPLES, "yarn"), true, ImmutableMap.of("SRCCLR_SCOPE", "production")).collect();

    LibraryGraph root = result.getGraphs().getGraphs().iterator().next();
    assertEquals("yarn-sample", root.getCoords().getCoordinate1());
    Set<String> coords = new HashSet<>();
    flatten(root.getDirects(), coords);
    // Production scope leaves two of the four packages from the yarn row; left-pad also appears
    // nested under @scope/util, but the set holds it once.
    assertEquals(ImmutableSet.of("NPM:left-pad:1.3.0", "NPM:@scope/util:2.1.4"), coords);
    LibraryGraph util = root.getDirects().stream()
        .filter(g -> g.getCoords().getCoordinate1().equals("@scope/util")).findFirst().get();
    // The nesting comes from the lock file: @scope/util's first direct dependency is left-pad.
    assertEquals("left-pad", util.getDirects().iterator().next().getCoords().getCoordinate1());
  }

  @Test
  void trashReadsIndentedDependencyLinesAndSkipsALoneTokenAfterThem() throws Exception {
    // The first line is unindented, the second indented by two spaces, and the third is a single
    // token with no reference, which must add nothing.
    Files.writeString(dir.resolve("vendor.conf"), String.join("\n",
        "github.com/pkg/errors v0.8.0",
        "  github.com/gorilla/mux ed099d42384823742bba0bf9a72b53b55c9e2e38",
        "stray",
        ""));
    Set<String> coords = new HashSet<>();
    flatten(engine(dir.toFile(), true, ImmutableMap.of()).collect().getGraphs().getGraphs(), coords);
    assertEquals(ImmutableSet.of("GO:github.com/pkg/errors:v0.8.0",
        "GO:github.com/gorilla/mux:ed099d42384823742bba0bf9a72b53b55c9e2e38"), coords);
  }

  @Test
  void yarnSkipsTheEntriesOfAnUnknownNestedSection() throws Exception {
    Files.writeString(dir.resolve("package.json"),
        "{\"name\": \"x\", \"version\": \"1.0.0\", \"dependencies\": {\"left-pad\": \"^1.3.0\"}}");
    // The entry under peerDependenciesMeta, with its own nested "optional true", must not become a
    // package; only the project and left-pad are expected.
    Files.writeString(dir.resolve("yarn.lock"), String.join("\n",
        "left-pad@^1.3.0:",
        "  version \"1.3.0\"",
        "  peerDependenciesMeta:",
        "    typescript:",
        "      optional true",
        ""));
    Set<String> coords = new HashSet<>();
    flatten(engine(dir.toFile(), true, ImmutableMap.of()).collect().getGraphs().getGraphs(), coords);
    assertEquals(ImmutableSet.of("NPM:x:1.0.0", "NPM:left-pad:1.3.0"), coords);
  }

  @Test
  void quickscanHashesEachJarOfADirectory() throws Exception {
    CollectionResult result = engine(new File(SAMPLES, "jars"), true, ImmutableMap.of()).collect();

    // Sorted by file name so that index 0 is always alpha-1.0.jar, whatever order the set gives.
    List<LibraryGraph> jars = result.getGraphs().getGraphs().stream()
        .sorted((a, b) -> a.getFilename().compareTo(b.getFilename())).collect(Collectors.toList());
    assertEquals(Arrays.asList("alpha-1.0.jar", "beta-2.1.jar"),
        jars.stream().map(LibraryGraph::getFilename).collect(Collectors.toList()));
    byte[] alpha = Files.readAllBytes(new File(SAMPLES, "jars/alpha-1.0.jar").toPath());
    assertEquals(DigestUtils.sha1Hex(alpha), jars.get(0).getSha1());
    assertEquals(DigestUtils.sha256Hex(alpha), jars.get(0).getSha2());
    for (LibraryGraph jar : jars) {
      assertNotNull(jar.getBytecodeHash(), jar.getFilename());
      // The bytecode hash is checked only for presence and length, not for a value.
      assertEquals(64, jar.getBytecodeHash().length());
    }
    // The two jars must differ in bytecode hash, so the hash cannot be a constant.
    assertFalse(jars.get(0).getBytecodeHash().equals(jars.get(1).getBytecodeHash()));
  }

  @Test
  void aBrokenLockFileGivesTheCollectorsError() {
    CollectionException e = assertThrows(CollectionException.class,
        () -> engine(new File(SAMPLES, "broken"), true, ImmutableMap.of()).collect());
    // The message names the failing lock file, and the runtime data is attached to the exception
    // even though collection failed.
    assertTrue(e.getMessage().contains("composer.lock"), e.getMessage());
    assertNotNull(e.getAgentRuntimeData());
  }

  @Test
  void aYarnLockWithoutDeclarationsIsRejected() throws IOException {
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"x\", \"version\": \"1.0.0\"}");
    // The lock holds only an indented field line and no package declaration; this is reported as
    // an IO error, not as PARSE.
    Files.writeString(dir.resolve("yarn.lock"), "  version \"1.0.0\"\n");
    CollectionException e = assertThrows(CollectionException.class,
        () -> engine(dir.toFile(), true, ImmutableMap.of()).collect());
    assertEquals(CollectionErrorType.IO, e.getExceptionType());
  }

  @Test
  void theNativeEngineRunsASupportingReadyCollectorAndCountsLinesOfCode() throws Exception {
    // Only the lock and manifest of the composer sample are copied, next to one PHP source file.
    Files.copy(new File(SAMPLES, "composer/composer.lock").toPath(), dir.resolve("composer.lock"));
    Files.copy(new File(SAMPLES, "composer/composer.json").toPath(), dir.resolve("composer.json"));
    Files.writeString(dir.resolve("index.php"), "<?php\n\necho 'hi';\n");
    ComponentEngine engine = engine(dir.toFile(), false, ImmutableMap.of("SRCCLR_SKIP_COMPOSER_INSTALL", "true"));
    CollectionResult result = engine.collect();

    Set<String> coords = new HashSet<>();
    flatten(result.getGraphs().getGraphs(), coords);
    assertTrue(coords.contains("PACKAGIST:monolog/monolog:1.24.0"), coords.toString());
    // index.php has three lines, one of them blank, so a count of 2 shows that blank lines are not
    // counted.
    assertEquals(Long.valueOf(2), result.getLineCount());
    assertEquals(Arrays.asList("Composer"), result.getAgentRuntimeData().getCollectorsRun()
        .stream().map(CollectorData::getCollectorName).collect(Collectors.toList()));
  }

  @Test
  void theStartPrintsAnEmptyResultWithAdviceForAnEmptyDirectory() throws IOException {
    // Both streams are saved here and put back in finally, so the output of main is captured
    // without leaking into later tests.
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
      System.setErr(new PrintStream(logged, true, StandardCharsets.UTF_8));
      ComponentEngineBuilder.main(new String[] {"--quick", dir.toString()});
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    // All whitespace is removed before comparing, so only the JSON content matters, not its
    // layout.
    assertTrue(printed.toString(StandardCharsets.UTF_8).replaceAll("\\s", "").equals("{\"graphs\":[]}"),
        printed.toString(StandardCharsets.UTF_8));
    assertTrue(logged.toString(StandardCharsets.UTF_8).contains("Advice:"), logged.toString(StandardCharsets.UTF_8));
  }
}
