/*
 * Tests SystemInfo both on the real machine and with fake tools. The fake tools are small shell
 * scripts written into a temp directory and passed in as the executable path for Maven, Composer,
 * Git and Govendor. This lets version parsing be checked from stdout, stderr and exit codes. The
 * tests also check the minimum-version rules that assess applies to PHP, Composer and NPM.
 */
package com.obbevia.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemInfoTest {

  @TempDir
  Path dir;

  /**
   * Writes an executable /bin/sh script and returns its path. Setting POSIX permissions fails on
   * file systems without them, so these tests need a Unix-like host.
   */
  private String tool(String name, String script) throws IOException {
    Path file = dir.resolve(name);
    Files.writeString(file, "#!/bin/sh\n" + script + "\n");
    Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"));
    return file.toString();
  }

  @Test
  void findsInstalledToolsAndReadsTheirVersions() throws IOException {
    // Runs against the real host: the assertions hold only where Git is installed and MSBuild is
    // not.
    SystemInfoResults results = SystemInfo.performOnItems(ImmutableSet.of(SystemItem.OS, SystemItem.GIT, SystemItem.MSBUILD));

    assertEquals(System.getProperty("os.name"), results.getItem(SystemItem.OS).getValue());
    assertTrue(results.getItem(SystemItem.GIT).getVersion().matches("\\d+\\.\\d+.*"),
        results.getItem(SystemItem.GIT).getVersion());
    assertTrue(results.toString().contains("* Not Found: MSBuild"), results.toString());
  }

  @Test
  void versionComesFromStdoutThenStderrAndFailuresAreUnknown() throws IOException {
    SystemInfo info = new SystemInfo();

    // The script prints to stderr only, and just the number from its first line is expected.
    assertEquals("3.9.9", info.getVersion(SystemItem.MAVEN, tool("mvn", "echo 'Apache Maven 3.9.9 (x)\nMaven home: /m' >&2")));
    assertEquals("2.5.5", info.getVersion(SystemItem.COMPOSER, tool("composer", "echo 'Composer version 2.5.5 2023'")));
    // A non-zero exit makes the version unknown even though the output holds one; Govendor below
    // is the exception.
    assertEquals("Unable to determine version", info.getVersion(SystemItem.GIT, tool("git", "echo 'git version 2.1'; exit 3")));
    assertEquals("Unable to determine version", info.getVersion(SystemItem.GIT, tool("git2", "echo 'no version here'")));
    // Govendor's exit code is ignored.
    assertEquals("v1.0.9", info.getVersion(SystemItem.GOVENDOR, tool("govendor", "echo v1.0.9; exit 2")));
  }

  @Test
  void composerRequirementsCompareVersions() throws SystemItemRequirementNotMetException {
    ComposerRequirementAssessor assessor = ComposerRequirementAssessor.getInstance();

    // The PHP floor lies between 5.3.1 and 5.3.2, and Composer's lies between 1.0.0-alpha11 and
    // 1.0.0-beta1, so pre-release tags must compare with alpha before beta.
    assertThrows(SystemItemRequirementNotMetException.class, () -> SystemItem.PHP.assess(result(SystemItem.PHP, "5.3.1")));
    SystemItem.PHP.assess(result(SystemItem.PHP, "5.3.2"));
    assertThrows(SystemItemRequirementNotMetException.class,
        () -> SystemItem.COMPOSER.assess(result(SystemItem.COMPOSER, "1.0.0-alpha11")));
    SystemItem.COMPOSER.assess(result(SystemItem.COMPOSER, "1.0.0-beta1"));
    // A blank version is expected to fail the NPM requirement.
    assertThrows(SystemItemRequirementNotMetException.class, () -> SystemItem.NPM.assess(result(SystemItem.NPM, " ")));
    // The Composer assessor given an NPM result is expected to throw an unchecked exception
    // instead of passing.
    assertThrows(RuntimeException.class, () -> assessor.assess(result(SystemItem.NPM, "9.2.0")));
  }

  private static SystemInfoResult result(SystemItem item, String version) {
    return new SystemInfoResult.Builder().withItem(item).withVersion(version).build();
  }
}
