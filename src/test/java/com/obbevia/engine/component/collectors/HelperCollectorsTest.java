package com.obbevia.engine.component.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.hash.Hashing;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The PIP, Go, Sbt and Ant collectors run through the engine start on the sample projects under
 * helpers/, with the stand-ins for the maker's helpers installed into a home of their own.
 */
class HelperCollectorsTest {

  /**
   * Resolves stubs/ against the working directory, so the tests must run from the repository root.
   */
  private static final Path REPO = Paths.get(System.getProperty("user.dir"));

  /**
   * Static, so one home is shared by every test and filled once by installHelpers before any of
   * them.
   */
  @TempDir
  static Path home;

  /**
   * A fresh directory for each test, holding the project copy, GOPATH and engine.err.
   */
  @TempDir
  Path work;

  @BeforeAll
  static void installHelpers() throws Exception {
    // Merging stderr into stdout lets one read collect all of the script's output, which serves as
    // the message if it exits non-zero.
    Process install = new ProcessBuilder("bash", REPO.resolve("stubs/install-helpers.sh").toString(), home.toString())
        .redirectErrorStream(true).start();
    String output = IOUtils.toString(install.getInputStream(), StandardCharsets.UTF_8);
    assertEquals(0, install.waitFor(), output);
  }

  private static Path sample(String name) throws URISyntaxException {
    // Paths.get on the resource URI works only while test resources are on disk, not inside a jar.
    return Paths.get(HelperCollectorsTest.class.getResource("/helpers/" + name).toURI());
  }

  private Path copy(String name) throws Exception {
    // Keeps only the last path segment, so "go/glide" is copied to work/glide.
    Path project = work.resolve(Paths.get(name).getFileName());
    FileUtils.copyDirectory(sample(name).toFile(), project.toFile());
    return project;
  }

  /**
   * Runs the engine start on the directory and returns the graphs it prints.
   */
  private LibraryGraphContainer scan(Path project, Map<String, String> env) throws Exception {
    Process process = start(project, env);
    byte[] out = IOUtils.toByteArray(process.getInputStream());
    process.waitFor(5, TimeUnit.MINUTES);
    // A non-zero exit shows the engine's stderr as the failure message.
    assertEquals(0, process.exitValue(), FileUtils.readFileToString(work.resolve("engine.err").toFile(), StandardCharsets.UTF_8));
    return LibraryGraphSerializer.read(new ByteArrayInputStream(out));
  }

  private Process start(Path project, Map<String, String> env) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
        ComponentEngineBuilder.class.getName(), project.toString()));
    ProcessBuilder pb = new ProcessBuilder(command);
    Map<String, String> environment = pb.environment();
    // Puts stubs/bin ahead of the inherited PATH, so stub tools shadow any real ones.
    environment.put("PATH", REPO.resolve("stubs/bin") + File.pathSeparator + environment.get("PATH"));
    environment.put("GOPATH", work.resolve("gopath").toString());
    environment.put("SRCCLR_DEPY_VERSION", "1.0.0");
    environment.put("SRCCLR_GO_DEPY_VERSION", "1.0.0");
    environment.put("SRCCLR_SBT_PLUGIN_VERSION", "1.0.0");
    environment.put("SBT_OPTS", "-Dsbt.ivy.home=" + home.resolve(".ivy2"));
    environment.put("SRCCLR_API_BASE_URI", "http://127.0.0.1:9/");
    // Applied last, so the caller's entries override the defaults above, as the dep test does with
    // its own PATH.
    environment.putAll(env);
    File errors = work.resolve("engine.err").toFile();
    // Redirecting to a File truncates it on each start, so a test that scans twice sees only the
    // latest run's errors.
    pb.redirectError(errors);
    return pb.start();
  }

  private static LibraryGraph only(LibraryGraphContainer container) {
    // The graph list is the message, so an unexpected extra graph is shown when the count isn't 1.
    assertEquals(1, container.getGraphs().size(), container.getGraphs().toString());
    return container.getGraphs().iterator().next();
  }

  /**
   * The directs keyed "coordinate1[:coordinate2]".
   */
  private static Map<String, LibraryGraph> directs(LibraryGraph graph) {
    // A TreeMap keeps keys sorted, so tests compare them as ordered lists; a repeated key keeps
    // only the last direct.
    Map<String, LibraryGraph> byName = new TreeMap<>();
    for (LibraryGraph direct : graph.getDirects()) {
      Coords coords = direct.getCoords();
      // Directs without coords, such as Ant jars, are keyed by filename (lib/alpha-1.0.jar);
      // otherwise coordinate1, plus ":" and coordinate2 when present (com.typesafe:config).
      byName.put(coords == null ? direct.getFilename()
          : coords.getCoordinate1() + (coords.getCoordinate2() == null ? "" : ":" + coords.getCoordinate2()), direct);
    }
    return byName;
  }

  @Test
  void pipGraphComesFromTheRequirementsFiles() throws Exception {
    LibraryGraph root = only(scan(copy("pip"), new HashMap<>()));

    assertEquals("<undefined>", root.getCoords().getVersion());
    Map<String, LibraryGraph> directs = directs(root);
    // The names are sorted and come from both requirements files, as pytest's filename below
    // shows.
    assertEquals(Arrays.asList("pytest", "requests", "six"), new ArrayList<>(directs.keySet()));
    assertEquals("2.31.0", directs.get("requests").getCoords().getVersion());
    // The line number is the line of the requirement within its file.
    assertEquals(Integer.valueOf(2), directs.get("requests").getLineNumber());
    assertEquals("requirements-dev.txt", directs.get("pytest").getFilename());
    assertEquals("PYPI", directs.get("six").getCoords().getCoordinateType().name());
  }

  @Test
  void pipRequirementThatCannotBeResolvedFailsWithThePackageManagerAdvice() throws Exception {
    Path project = Files.createDirectories(work.resolve("unresolved"));
    // A requirement that no stub can satisfy, so the engine must fail.
    Files.writeString(project.resolve("requirements.txt"), "surely-not-installed-here>=1.0\n");

    Process process = start(project, new HashMap<>());
    // Drains stdout so the child can't block on a full pipe before waitFor returns.
    process.getInputStream().transferTo(OutputStream.nullOutputStream());

    assertEquals(1, process.waitFor());
    String errors = FileUtils.readFileToString(work.resolve("engine.err").toFile(), StandardCharsets.UTF_8);
    assertTrue(errors.contains("An error occurred while attempting to collect Python package information."), errors);
  }

  /**
   * Each row gives the sample directory under go/ and the lock file, relative to it, that the
   * graph must name.
   */
  @ParameterizedTest
  @CsvSource({"glide, glide.lock", "godep, Godeps/Godeps.json", "govendor, vendor/vendor.json",
      "trash, vendor.conf", "dep, Gopkg.lock"})
  void goGraphFollowsTheVendoredImportsAndTheLockedRevisions(String layout, String lockFile) throws Exception {
    // GOPATH is set to work/gopath in start, so its src directory must exist first.
    Files.createDirectories(work.resolve("gopath/src"));
    LibraryGraph root = only(scan(copy("go/" + layout), new HashMap<>()));

    assertEquals(lockFile, root.getFilename());
    LibraryGraph alpha = directs(root).get("github.com/acme/alpha");
    assertEquals("v1.2.0", alpha.getCoords().getVersion());
    assertEquals(lockFile, alpha.getFilename());
    LibraryGraph beta = directs(alpha).get("github.com/acme/beta");
    // The transitive beta carries HEAD as its version, and its revision is held in the commit
    // hash.
    assertEquals("HEAD", beta.getCoords().getVersion());
    assertEquals("0123456789abcdef0123456789abcdef01234567", beta.getCoords().getCommitHash());
    // alpha is the only direct; beta must hang under alpha, not beside it.
    assertEquals(1, root.getDirects().size());
  }

  @Test
  @Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void depThatWarnsAtLengthOnItsErrorStreamStillGivesTheGraph() throws Exception {
    Files.createDirectories(work.resolve("gopath/src"));
    // dep warning about each of 3000 constraints, more than a pipe holds, before doing its work
    Path bin = Files.createDirectories(work.resolve("bin"));
    // The wrapper writes its warnings to stderr and then execs the stub dep with the same
    // arguments, so the graph itself is unchanged.
    Files.writeString(bin.resolve("dep"), "#!/bin/sh\n"
        + "yes 'Warning: a [[constraint]] in Gopkg.toml names a project that is not a direct dependency' | head -n 3000 >&2\n"
        + "exec " + REPO.resolve("stubs/bin/dep") + " \"$@\"\n");
    // The wrapper must be executable to be found and run through PATH.
    assertTrue(bin.resolve("dep").toFile().setExecutable(true));
    Map<String, String> env = new HashMap<>();
    // Replaces the PATH from start: the wrapper's directory comes before stubs/bin, so this dep
    // shadows the stub.
    env.put("PATH", bin + File.pathSeparator + REPO.resolve("stubs/bin") + File.pathSeparator + System.getenv("PATH"));

    LibraryGraph root = only(scan(copy("go/dep"), env));

    assertEquals("v1.2.0", directs(root).get("github.com/acme/alpha").getCoords().getVersion());
  }

  @Test
  void goGetGraphTakesRevisionsFromTheGitCheckoutsInGopath() throws Exception {
    Path src = work.resolve("gopath/src");
    Path glide = sample("go/glide");
    // The app lives inside GOPATH and is scanned in place, with no lock file, so revisions must
    // come from the checkouts beside it.
    Path app = Files.createDirectories(src.resolve("example.com/app"));
    Files.copy(glide.resolve("main.go"), app.resolve("main.go"));
    Map<String, String> revisions = new HashMap<>();
    for (String name : Arrays.asList("alpha", "beta")) {
      Path checkout = src.resolve("github.com/acme/" + name);
      // alpha and beta are taken from the glide sample's vendor tree and turned into real git
      // checkouts.
      FileUtils.copyDirectory(glide.resolve("vendor/github.com/acme/" + name).toFile(), checkout.toFile());
      git(checkout, "init", "-q");
      git(checkout, "add", "-A");
      // Identity is passed with -c so the commit works without any global git config.
      git(checkout, "-c", "user.name=t", "-c", "user.email=t@example.com", "commit", "-qm", "import");
      // rev-parse prints the full commit hash, which the graph's commit hashes must match.
      revisions.put(name, git(checkout, "rev-parse", "HEAD"));
    }

    LibraryGraph root = only(scan(app, new HashMap<>()));

    LibraryGraph alpha = directs(root).get("github.com/acme/alpha");
    assertEquals(revisions.get("alpha"), alpha.getCoords().getCommitHash());
    assertEquals(revisions.get("beta"), directs(alpha).get("github.com/acme/beta").getCoords().getCommitHash());
  }

  private static String git(Path dir, String... args) throws Exception {
    List<String> command = new ArrayList<>();
    command.add("git");
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // Trimmed so the trailing newline of rev-parse doesn't end up in the returned hash.
    String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8).trim();
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  @Test
  void sbtGraphComesFromTheBuildThroughThePlugin() throws Exception {
    LibraryGraph root = only(scan(copy("sbt"), new HashMap<>()));

    // The root coordinates come from the build's organization, name and version.
    assertEquals("com.example", root.getCoords().getCoordinate1());
    assertEquals("shop", root.getCoords().getCoordinate2());
    assertEquals("0.3.0", root.getCoords().getVersion());
    Map<String, LibraryGraph> directs = directs(root);
    assertEquals(Arrays.asList("com.typesafe:config", "org.scalatest:scalatest_2.13", "org.typelevel:cats-core_2.13"),
        new ArrayList<>(directs.keySet()));
    assertEquals("2.10.0", directs.get("org.typelevel:cats-core_2.13").getCoords().getVersion());
    // A test-scoped library keeps "test" as its scope in the graph.
    assertEquals("test", directs.get("org.scalatest:scalatest_2.13").getCoords().getScope());
  }

  @Test
  void antBuildStepsRunAndTheClasspathJarsAreScanned() throws Exception {
    Map<String, String> env = new HashMap<>();
    // Names the Ant target that the engine runs before scanning.
    env.put("SRCCLR_ANT_BUILD_STEPS", "compile");
    Path project = copy("ant");

    LibraryGraph root = only(scan(project, env));

    // The root's module name is the project name taken from the build.
    assertEquals("inventory", root.getModuleName());
    Map<String, LibraryGraph> directs = directs(root);
    assertEquals(Arrays.asList("lib/alpha-1.0.jar", "lib/beta-2.1.jar"), new ArrayList<>(directs.keySet()));
    byte[] alpha = Files.readAllBytes(project.resolve("lib/alpha-1.0.jar"));
    assertEquals(Hashing.sha1().hashBytes(alpha).toString(), directs.get("lib/alpha-1.0.jar").getSha1());
    assertEquals(Hashing.sha256().hashBytes(alpha).toString(), directs.get("lib/alpha-1.0.jar").getSha2());
    // Jars have no coords, which is why directs keys them by filename.
    assertNull(directs.get("lib/alpha-1.0.jar").getCoords());
    // getLastModifiedTime throws if the class file is missing, so this shows the compile target
    // really ran.
    assertNotNull(Files.getLastModifiedTime(project.resolve("build/classes/example/Main.class")));
  }

  @Test
  void antBuildThatWantsTheAppEngineSdkFailsWithTheSdkHint() throws Exception {
    Path project = Files.createDirectories(work.resolve("gae"));
    Files.writeString(project.resolve("build.xml"), "<project name=\"gae\" default=\"compile\">\n"
        + "  <target name=\"compile\">\n"
        + "    <fail unless=\"appengine.sdk\" message=\"Please define the appengine.sdk property\"/>\n"
        + "  </target>\n</project>\n");
    Map<String, String> env = new HashMap<>();
    env.put("SRCCLR_ANT_BUILD_STEPS", "compile");

    Process process = start(project, env);
    process.getInputStream().transferTo(OutputStream.nullOutputStream());

    assertEquals(1, process.waitFor());
    String errors = FileUtils.readFileToString(work.resolve("engine.err").toFile(), StandardCharsets.UTF_8);
    assertTrue(errors.contains("prior to scanning.\nPlease set the environmental variable 'appengine.sdk'"), errors);
  }

  @Test
  void antWithoutBuildStepsScansEveryJarUnderTheLibDirs() throws Exception {
    Path project = copy("ant");

    // With no build steps, jars from both lib/ and tools/ are collected.
    assertEquals(Arrays.asList("lib/alpha-1.0.jar", "lib/beta-2.1.jar", "tools/gen-0.1.jar"),
        new ArrayList<>(directs(only(scan(project, new HashMap<>()))).keySet()));

    Map<String, String> env = new HashMap<>();
    // Narrows the scan to tools/, so the jars in lib/ drop out.
    env.put("SRCCLR_ANT_LIB_DIR", "tools");
    assertEquals(Arrays.asList("tools/gen-0.1.jar"),
        new ArrayList<>(directs(only(scan(project, env))).keySet()));
    // No build directory shows that neither scan ran a build.
    assertEquals(false, Files.exists(project.resolve("build")));
  }

  @Test
  void pipenvGraphNoticeLineIsNoDirect() {
    // Only unindented lines name directs: the notice line is dropped, the indented "- " line is
    // transitive, and "sample-greeter==1.0.0" yields the bare name.
    assertEquals(Arrays.asList("sample-greeter"), PipenvNativeCollector.directsFromPipenvGraphLines(Arrays.asList(
        "Courtesy Notice: Pipenv found itself running within a virtual environment",
        "sample-greeter==1.0.0",
        "  - sample-words [required: >=0.2, installed: 0.2.1]")));
  }
}
