/*
 * Runs the full engine over small sample projects with the real package managers and compares the
 * resulting graph forest, rendered as sorted text, with expected strings. project prepares each
 * sample in the temporary directory, run executes an external command that must exit with 0, and
 * collect turns short KEY=VALUE settings into SRCCLR_ variables before building and collecting.
 * Further tests cover collector selection, build systems reported as unsupported, and how failing
 * projects surface as CollectionException.
 */
package com.obbevia.engine.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The native engine on small sample projects, running the real package managers that .ci/run
 * installs. Each sample is copied into a temporary directory first, because the tools write into
 * the project.
 */
class NativeCollectorsTest {

  /**
   * Relative to the working directory, so the tests must run from the module's root.
   */
  private static final File SAMPLES = new File("src/test/resources/natives");

  @TempDir
  Path dir;

  /**
   * Copies a sample and readies what its tool needs offline: a virtualenv holding the vendored
   * wheels for pipenv, a freshly built shared library for the SO file scan.
   */
  private File project(String sample) throws Exception {
    File root = dir.resolve(sample).toFile();
    FileUtils.copyDirectory(new File(SAMPLES, sample), root);
    if (sample.equals("pipenv")) {
      // The venv must exist before the next step, which runs pip through .venv/bin/python.
      run(root, "python3", "-m", "venv", ".venv");
      run(root, ".venv/bin/python", "-m", "pip", "install", "-q", "--no-index", "--find-links", "wheels",
          "sample-greeter");
    } else if (sample.equals("sofile")) {
      Files.createDirectories(root.toPath().resolve("lib"));
      run(root, "gcc", "-shared", "-fPIC", "-o", "lib/libtiny.so.1.0.3", "tiny.c");
    }
    return root;
  }

  private static void run(File directory, String... command) throws IOException, InterruptedException {
    // inheritIO sends the tool's output to the test console; waitFor blocks until the process
    // ends, and a nonzero exit fails the test with the command as its message.
    Process process = new ProcessBuilder(command).directory(directory).inheritIO().start();
    assertEquals(0, process.waitFor(), String.join(" ", command));
  }

  private static CollectionResult collect(File root, String environment) throws CollectionException {
    // "SCOPE=production" becomes {SCOPE=production} and then SRCCLR_SCOPE; several pairs are
    // separated by single spaces, and Guava's splitter throws on a piece without '=' or on a
    // repeated key.
    Map<String, String> env = environment.isEmpty()
        ? ImmutableMap.of()
        : Splitter.on(' ').withKeyValueSeparator('=').split(environment);
    return new ComponentEngineBuilder()
        .withProjectRoot(root)
        .withLogStream(new NoopLogStream())
        .withEnvironment(env.entrySet().stream()
            .collect(Collectors.toMap(e -> "SRCCLR_" + e.getKey(), Map.Entry::getValue)))
        .build()
        .collect();
  }

  /**
   * One graph as "name@version[its directs]"; graphs without coordinates show their file name.
   * Siblings are sorted, so the text does not depend on set order.
   */
  private static String render(Set<LibraryGraph> graphs) {
    List<String> parts = new ArrayList<>();
    for (LibraryGraph graph : graphs) {
      Coords coords = graph.getCoords();
      // String concatenation turns a null file name into "<null>", as in the gem SCOPE=test and
      // dotnet rows.
      String node = coords == null
          ? "<" + graph.getFilename() + ">"
          : (coords.getCoordinate2() == null ? "" : coords.getCoordinate2() + ":")
              + coords.getCoordinate1() + "@" + coords.getVersion();
      if (!graph.getDirects().isEmpty()) {
        node += "[" + render(graph.getDirects()) + "]";
      }
      parts.add(node);
    }
    // Natural order, applied at every level by the recursion, so nested brackets are sorted too.
    parts.sort(null);
    return String.join(" ", parts);
  }

  private static List<String> names(List<CollectorData> collectors) {
    return collectors.stream().map(CollectorData::getCollectorName).collect(Collectors.toList());
  }

  /**
   * An empty environment cell arrives as null, and the quoted '' in the second make row is an
   * empty string, meaning that no graph is expected.
   */
  @ParameterizedTest(name = "{0} {1}")
  @CsvSource(delimiter = '|', value = {
      "npm       |                      | npm-sample@1.0.0[is-odd@3.0.1[is-number@6.0.0] isarray@2.0.5]",
      "npm       | SCOPE=production     | npm-sample@1.0.0[is-odd@3.0.1[is-number@6.0.0]]",
      "bower     | ALLOW_ROOT=true      | <bower.json>[greeting@1.2.0[punctuation@0.3.1]]",
      "gem       |                      | <Gemfile.lock>[rake@13.0.6 rspec-expectations@3.12.3[diff-lcs@1.5.0 rspec-support@3.12.1]]",
      "gem       | SCOPE=test           | <null>[rspec-expectations@3.12.3[diff-lcs@1.5.0 rspec-support@3.12.1]]",
      "cocoapods |                      | <Podfile.lock>[Moya@15.0.0[Alamofire@5.6.4] SwiftyJSON@5.0.1]",
      "composer  |                      | <composer.lock>[sample/dumper@0.9.5 sample/logger@1.4.2[sample/text.formatter@2.1.0]]",
      "composer  | SCOPE=--no-dev       | <composer.lock>[sample/logger@1.4.2[sample/text.formatter@2.1.0]]",
      "pipenv    | SKIP_PIPENV_INSTALL=true | <Pipfile.lock>[sample-greeter@1.0.0[sample-words@0.2.1]]",
      "make      | ENABLE_CPP=true      | <Makefile>[libgreet@1.0.0] libgreet@1.0.0",
      "make      |                      | ''",
      "dotnet    | ENABLE_DOTNET=true SKIP_DOTNET_RESTORE=true | <null>[Newtonsoft.Json@13.0.1 Serilog.Sinks.Console@4.1.0[Serilog@2.12.0] Serilog@2.12.0]",
  })
  void theEngineReportsTheGraphTheToolFound(String sample, String environment, String expected) throws Exception {
    CollectionResult result = collect(project(sample), environment == null ? "" : environment);

    assertEquals(expected, render(result.getGraphs().getGraphs()));
  }

  @Test
  void aSharedLibraryIsKnownByItsSha2() throws Exception {
    File root = project("sofile");
    CollectionResult result = collect(root, "ENABLE_CPP=true");

    // The rendered graph has no directs and no coordinate2, so it is just name@version.
    assertEquals("libtiny@1.0.3", render(result.getGraphs().getGraphs()));
    LibraryGraph graph = result.getGraphs().getGraphs().iterator().next();
    assertEquals("lib/libtiny.so.1.0.3", graph.getFilename());
    assertEquals(DigestUtils.sha256Hex(Files.readAllBytes(root.toPath().resolve("lib/libtiny.so.1.0.3"))),
        graph.getSha2());
  }

  @Test
  void theStartTakesARelativeProjectPathToAMakefileLinkingALibraryOutsideTheProject() throws Exception {
    // The library is built in a sibling directory outside the project, and the Makefile links it
    // with an absolute -L path.
    File ext = Files.createDirectories(dir.resolve("ext")).toFile();
    Files.writeString(ext.toPath().resolve("ext.c"), "int ext(void) { return 0; }\n");
    run(ext, "gcc", "-shared", "-fPIC", "-o", "libext.so", "ext.c");
    Path root = Files.createDirectories(dir.resolve("app"));
    // The C/C++ switch is set in the directives file, because main receives only the project path.
    Files.writeString(root.resolve("srcclr.yml"), "enable_cpp: true\n");
    Files.writeString(root.resolve("main.c"), "int ext(void);\nint main(void) { return ext(); }\n");
    Files.writeString(root.resolve("Makefile"), "app: main.c\n\tgcc -o app main.c -L" + ext + " -lext\n\nclean:\n\trm -f app\n");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
      // relativize against the working directory gives the relative argument that this test needs
      // main to accept.
      ComponentEngineBuilder.main(new String[] {Paths.get("").toAbsolutePath().relativize(root).toString()});
    } finally {
      System.setOut(out);
    }
    // Only a search of standard output for the quoted library name; the rest of the JSON is not
    // checked.
    assertTrue(printed.toString(StandardCharsets.UTF_8).contains("\"libext\""), printed.toString(StandardCharsets.UTF_8));
  }

  @Test
  void scanCollectorsPicksNpmOverYarnForAYarnProject() throws Exception {
    // With no setting, Yarn runs for this sample.
    CollectionResult byDefault = collect(project("yarn"), "");
    assertEquals(Arrays.asList("Yarn"), names(byDefault.getAgentRuntimeData().getCollectorsRun()));
    assertEquals("yarn-sample@1.0.0[is-odd@3.0.1[is-number@6.0.0] isarray@2.0.5]",
        render(byDefault.getGraphs().getGraphs()));

    // With SCAN_COLLECTORS=npm, only NPM runs, and the graph must come out the same as Yarn's.
    CollectionResult npmOnly = collect(project("yarn"), "SCAN_COLLECTORS=npm");
    assertEquals(Arrays.asList("NPM"), names(npmOnly.getAgentRuntimeData().getCollectorsRun()));
    assertEquals("yarn-sample@1.0.0[is-odd@3.0.1[is-number@6.0.0] isarray@2.0.5]",
        render(npmOnly.getGraphs().getGraphs()));
  }

  @Test
  void stubBuildSystemsAreReportedAsUnsupportedAndNeverRun() throws Exception {
    CollectionResult result = collect(project("stubs"), "");

    // The stub build systems are listed by collector name in this order, and none of them appears
    // among the collectors run.
    assertEquals(Arrays.asList("MSBuild Native Collector", "CMake Native Collector", "Rake Native Collector",
            "GYP Native Collector"),
        names(result.getAgentRuntimeData().getUnsupportedBuildSystems()));
    assertTrue(result.getAgentRuntimeData().getCollectorsRun().isEmpty());
    assertTrue(result.getGraphs().getGraphs().isEmpty());
  }

  @Test
  void aPackageJsonNpmCannotReadEndsInTheCollectorsError() throws Exception {
    File root = project("npm");
    // Truncated JSON that npm cannot read.
    Files.writeString(root.toPath().resolve("package.json"), "{ \"name\": \"broken\", ");

    CollectionException e = assertThrows(CollectionException.class, () -> collect(root, ""));

    assertEquals(CollectionErrorType.PARSE, e.getExceptionType());
    // The message's opening words are fixed, while the rest is left unchecked.
    assertTrue(e.getMessage().startsWith("ObbeVia cannot scan your project because the project failed to build"),
        e.getMessage());
    // The failed collector is still recorded as run in the runtime data carried by the exception.
    assertEquals(Arrays.asList("NPM"), names(e.getAgentRuntimeData().getCollectorsRun()));
  }

  @Test
  void aFailingComposerInstallEndsInTheCollectorsError() throws Exception {
    File root = project("composer");
    // A truncated composer.json makes the install fail; this is reported as PACKAGE_MANAGER,
    // unlike the PARSE type of the npm case, and the error log names the file.
    Files.writeString(root.toPath().resolve("composer.json"), "{ \"require\": ");

    CollectionException e = assertThrows(CollectionException.class, () -> collect(root, ""));

    assertEquals(CollectionErrorType.PACKAGE_MANAGER, e.getExceptionType());
    assertTrue(e.getErrorLog().contains("composer.json"), e.getErrorLog());
  }
}
