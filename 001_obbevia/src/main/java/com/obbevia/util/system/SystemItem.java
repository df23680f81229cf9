/*
 * Lists each item the system info process reports and how to probe it. Each item carries a display
 * title, the executable name to look up, the arguments that make the tool print its version, and a
 * regular expression with a named "version" group that is matched against the whole output. Each
 * also has a requirement assessor and a hook that prepares the temporary directory the probe runs
 * in. The shorter constructors fill in "--version" and a no-op preparer, then chain to the full
 * one. assess checks that a version was found, then delegates to the item's assessor.
 */
package com.obbevia.util.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Enumerates the {@link SystemItem}s that can be obtained from the system info process.
 */
public enum SystemItem {
  /**
   * OS and JAVA have no executable or pattern; they are read from JVM properties and skipped by
   * getValuesWithExec.
   */
  OS("OS", null, null, NoRequirementsAssessor.getInstance()),
  JAVA("Java", null, null, NoRequirementsAssessor.getInstance()),
  /**
   * Patterns are applied with matches() to the whole output, so each ends in .*? under DOTALL to
   * absorb the remaining lines. Without DOTALL, output with several lines would not match.
   */
  GIT("Git", "git", Pattern.compile("git version (?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  MAVEN("Maven", "mvn", Pattern.compile("^Apache Maven (?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  NPM("NPM", "npm", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  BUNDLER("Bundler", "bundler", Pattern.compile("^Bundler version (?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  GEM("Gem", "gem", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  PYTHON("Python", "python", Pattern.compile("Python (?<version>\\S+).*?", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  PIP("PIP", "pip", Pattern.compile("pip (?<version>\\S+).*?", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  PYTHON3("Python3", "python3", Pattern.compile("Python (?<version>\\S+).*?", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  PIP3("PIP3", "pip3", Pattern.compile("pip (?<version>\\S+).*?", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  /**
   * The leading .+ needs at least one character before the "Gradle" line, and MULTILINE lets ^
   * match at that line's start. So the Gradle line can't be the first line of the output.
   */
  GRADLE("Gradle", "gradle", Pattern.compile(".+^Gradle (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE), NoRequirementsAssessor.getInstance()),
  BOWER("Bower", "bower", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  ANT("Ant", "ant",
      () -> Collections.singletonList("-version"),
      Pattern.compile("^Apache Ant\\(TM\\) version (?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  YARN("Yarn", "yarn", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  COCOAPODS("CocoaPods", "pod", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  /**
   * The argument list is fixed once when the enum is initialized, so the Windows check runs only
   * at class load. On Windows the -D option is passed with literal quotes around it.
   */
  SBT("sbt", "sbt",
      () -> {
        if (SystemUtils.IS_OS_WINDOWS) {
          return Arrays.asList("\"-Dsbt.log.noformat=true\"", "sbtVersion");
        } else {
          return Arrays.asList("-Dsbt.log.noformat=true", "sbtVersion");
        }
      },
      Pattern.compile(".+\\[info\\] (?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance(),
      directory -> {
        try {
          Files.createDirectory(directory.toPath().resolve("project"));
        } catch (IOException e) {
          // skip this, we'll fail soon enough.
        }
      }),
  GO("Go", "go",
      () -> Arrays.asList("version"),
      Pattern.compile("^go version go(?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  GLIDE("Glide", "glide",
      () -> Arrays.asList("--version"),
      Pattern.compile("^glide version (?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  TRASH("Trash", "trash",
      () -> Arrays.asList("--version"),
      Pattern.compile("^trash version (?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  /**
   * SystemInfo.getVersion tolerates its nonzero exit code and still parses the output.
   */
  GOVENDOR("Govendor", "govendor",
      () -> Arrays.asList("-version"),
      Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  GODEP("Godep", "godep",
      () -> Arrays.asList("version"),
      Pattern.compile("^godep (?<version>\\S+).*?$", Pattern.DOTALL),
      NoRequirementsAssessor.getInstance()),
  DEP("Dep", "dep",
      () -> Arrays.asList("version"),
      Pattern.compile("^dep:\\s*version\\s*:\\s*(?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
      NoRequirementsAssessor.getInstance()),
  /**
   * PHP and Composer share the Composer assessor, which applies a minimum version to each.
   */
  PHP("PHP", "php", Pattern.compile("^PHP (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE), ComposerRequirementAssessor.getInstance()),
  COMPOSER("Composer", "composer", Pattern.compile("^Composer version (?<version>\\S+).*?$", Pattern.DOTALL), ComposerRequirementAssessor.getInstance()),
  DOTNET("Dotnet", "dotnet", Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL), NoRequirementsAssessor.getInstance()),
  /**
   * The version is read from the help output. Because matches() anchors at the start of the
   * output, the first line must begin with "NuGet Version:".
   */
  NUGET("Nuget", "nuget",
      () -> Arrays.asList("help"),
      Pattern.compile("^NuGet Version: (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
      NoRequirementsAssessor.getInstance()),
  MSBUILD("MSBuild", "msbuild",
      () -> Arrays.asList("/version"),
      Pattern.compile("^Microsoft \\(R\\) Build Engine version (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
      NoRequirementsAssessor.getInstance());

  private final String title;
  private final String executable;
  private final List<String> versionArgument;
  private final Pattern versionPattern;
  private final SystemItemRequirementAssessor requirementAssessor;
  private final TempDirectoryPreparer preparer;

  /**
   * Short form used by most items: the default "--version" argument and a preparer that does
   * nothing.
   */
  SystemItem(String title, String executable, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor) {
    this(title, executable, () -> Collections.singletonList(DEFAULT_VERSION_ARGUMENT), versionPattern, requirementAssessor, tmpDir -> {
    });
  }

  SystemItem(String title, String executable, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor, TempDirectoryPreparer preparer) {
    this(title, executable, () -> Collections.singletonList(DEFAULT_VERSION_ARGUMENT), versionPattern, requirementAssessor, preparer);
  }

  SystemItem(String title, String executable, VersionArgumentGenerator versionArgumentGenerator, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor) {
    this(title, executable, versionArgumentGenerator, versionPattern, requirementAssessor, tmpDir -> {
    });
  }

  /**
   * The generator is called here, once per constant, and its list is stored; getVersionArgument
   * returns that same list on every call.
   */
  SystemItem(String title, String executable, VersionArgumentGenerator versionArgumentGenerator, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor, TempDirectoryPreparer preparer) {
    this.title = title;
    this.executable = executable;
    this.versionArgument = versionArgumentGenerator.getVersionArgument();
    this.versionPattern = versionPattern;
    this.requirementAssessor = requirementAssessor;
    this.preparer = preparer;
  }

  @Override
  public String toString() {
    return title;
  }

  public String getExecutable() {
    return executable;
  }

  /**
   * Returns, in declaration order, the items with a non-null executable, which here is every item
   * except OS and JAVA.
   */
  public static List<SystemItem> getValuesWithExec() {
    final ArrayList<SystemItem> valuesWithExec = new ArrayList<>(SystemItem.values().length);
    for (SystemItem systemItem : SystemItem.values()) {
      if (systemItem.getExecutable() != null) {
        valuesWithExec.add(systemItem);
      }
    }

    return valuesWithExec;
  }

  public Pattern getVersionPattern() {
    return versionPattern;
  }

  public List<String> getVersionArgument() {
    return versionArgument;
  }

  /**
   * Prepare and return a temporary directory for use with this version
   * argument.
   */
  public File createTempDirectoryForGetVersion() throws IOException {
    // The prefix is the enum's class name. deleteOnExit relies on File.delete, which removes a
    // directory only if it is empty at JVM exit.
    File tempDirectory = Files.createTempDirectory(getClass().getName()).toFile();
    tempDirectory.deleteOnExit();
    preparer.exec(tempDirectory);
    return tempDirectory;
  }

  /**
   * Prepares a temporary directory for use with this version argument.
   */
  @FunctionalInterface
  public interface TempDirectoryPreparer {
    /**
     * Called with the freshly created directory before the probe starts. It can't throw checked
     * exceptions, so preparers must handle their own IO errors.
     */
    void exec(final File tempDir);
  }

  /**
   * Generates arguments for version checking commands.
   */
  @FunctionalInterface
  public interface VersionArgumentGenerator {
    /**
     * Called only once per constant, from the constructor.
     */
    List<String> getVersionArgument();
  }

  public void assess(SystemInfoResults results) throws SystemItemRequirementNotMetException {
    // getItem returns null when this item wasn't probed or found, and the next call reports that
    // as not installed.
    final SystemInfoResult result = results.getItem(this);
    assess(result);
  }
  
  public void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException {
    // A missing result or a blank version counts as not installed, so assessors only ever get a
    // non-blank version. The placeholder "Unable to determine version" is not blank, so it passes
    // on to the assessor.
    if (result == null || StringUtils.isBlank(result.getVersion())) {
      throw new SystemItemRequirementNotMetException(String.format("Couldn't find %s installation.", this.toString()));
    }
    this.requirementAssessor.assess(result);
  }
  
  /**
   * Because this is a constant variable, Java lets the enum's constructors refer to it while the
   * constants above are built; they could not do that with any other static field.
   */
  private final static String DEFAULT_VERSION_ARGUMENT = "--version";

}
