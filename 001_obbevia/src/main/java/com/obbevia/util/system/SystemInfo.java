/*
 * Collects the host's OS, its Java runtime and the installed build and package tools, with their
 * versions, into a SystemInfoResults. OS and Java come from JVM system properties. Every other
 * item is looked up by executable name through the SRCCLR IO resolver, run in a fresh temporary
 * directory with its version arguments, and its stdout or stderr is matched against the item's
 * version pattern. Items whose executable isn't resolved are reported as not found. A found tool
 * whose version can't be read still gets a result, with a placeholder version.
 */
package com.obbevia.util.system;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.util.io.SrcclrIo;
import com.veracode.security.logging.SecureLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Obtains information about relevant build system characteristics.
 */
public class SystemInfo {
  private static final SecureLogger LOGGER = SecureLogger.getLogger(SystemInfo.class);

  public static void main(final String[] args) throws IOException {
    System.out.println(perform());
  }

  /**
   * Each call builds a new SystemInfo and reruns every probe; nothing is cached between calls.
   */
  public static SystemInfoResults perform() throws IOException {
    final SystemInfo info = new SystemInfo();
    return info.performInner();
  }

  public static SystemInfoResults performOnItems(final Set<SystemItem> systemItems) throws IOException {
    final SystemInfo info = new SystemInfo();
    return info.performInner(systemItems);
  }

  @VisibleForTesting
  SystemInfo() {
  }

  // Performs all steps of the system info task.
  public SystemInfoResults performInner() throws IOException {


    // ImmutableMap keeps insertion order, so OS and Java come first in the printed report.
    // Building fails on a duplicate key, but OS and JAVA have no executable and so never appear in
    // the executable map.
    ImmutableMap.Builder<SystemItem, SystemInfoResult> results = new ImmutableMap.Builder<>();

    // handle the two "OS"-level special ones first.
    results.put(SystemItem.OS, new SystemInfoResult.Builder()
        .withItem(SystemItem.OS)
        .withValueTitle("Name")
        .withValue(System.getProperty("os.name"))
        .withVersion(System.getProperty("os.version"))
        .build());

    results.put(SystemItem.JAVA, new SystemInfoResult.Builder()
        .withItem(SystemItem.JAVA)
        .withValueTitle("Vendor")
        .withValue(System.getProperty("java.vendor"))
        .withVersion(System.getProperty("java.version"))
        .build());

    // Only items with a non-null executable name are probed by running a command.
    List<SystemItem> valuesWithExec = SystemItem.getValuesWithExec();

    // find executables
    Map<SystemItem, String> executables = findExecutables(valuesWithExec);

    // build the rest of our data structures
    results.putAll(getSystemItemInfo(executables));

    // Items whose executables weren't resolved are reported as not found. OS and JAVA are removed
    // because they come from properties, not from disk.
    final Set<SystemItem> missing = Sets.newHashSet(SystemItem.values());
    missing.removeAll(executables.keySet());
    missing.remove(SystemItem.OS);
    missing.remove(SystemItem.JAVA);

    return new SystemInfoResults(results.build(), ImmutableSet.copyOf(missing));

  }

  /**
   * Perform system info task for the specified system items
   * @param systemItems
   * @return The system info results
   * @throws IOException
   */
  public SystemInfoResults performInner(Set<SystemItem> systemItems) throws IOException {
      
    // Follows the same steps as the no-argument version, restricted to the requested items; an
    // empty set starts no process.
    ImmutableMap.Builder<SystemItem, SystemInfoResult> resultsBuilder = new ImmutableMap.Builder<>();
      
    if (systemItems.contains(SystemItem.OS)) {
      resultsBuilder.put(SystemItem.OS, new SystemInfoResult.Builder()
              .withItem(SystemItem.OS)
              .withValueTitle("Name")
              .withValue(System.getProperty("os.name"))
              .withVersion(System.getProperty("os.version"))
              .build());
    }

    if (systemItems.contains(SystemItem.JAVA)) {
      resultsBuilder.put(SystemItem.JAVA, new SystemInfoResult.Builder()
              .withItem(SystemItem.JAVA)
              .withValueTitle("Vendor")
              .withValue(System.getProperty("java.vendor"))
              .withVersion(System.getProperty("java.version"))
              .build());
    }

    List<SystemItem> valuesWithExec = SystemItem.getValuesWithExec();
    
    // Keeps the enum order from getValuesWithExec, not the iteration order of the caller's set.
    final List<SystemItem> filteredItems = new ArrayList<>();
    
    for(SystemItem systemItem : valuesWithExec) {
      if(systemItems.contains(systemItem)) {
        filteredItems.add(systemItem);
      }
    }
    
    Map<SystemItem, String> executables = findExecutables(filteredItems);
    ImmutableMap<SystemItem, SystemInfoResult> partialResults = getSystemItemInfo(executables);
    resultsBuilder.putAll(partialResults);

    // Starts from the requested items, so tools that weren't requested are never listed as not
    // found.
    final Set<SystemItem> missing = Sets.newHashSet(systemItems);
    missing.removeAll(executables.keySet());
    missing.remove(SystemItem.OS);
    missing.remove(SystemItem.JAVA);

    return new SystemInfoResults(resultsBuilder.build(), ImmutableSet.copyOf(missing));

  }

  /**
   * Runs one version command per found executable, one after another, so the total time is the sum
   * of all probes. Iteration follows the HashMap from findExecutables, so these entries have no
   * fixed order in the report.
   */
  private ImmutableMap<SystemItem, SystemInfoResult> getSystemItemInfo(Map<SystemItem, String> executables) {

    ImmutableMap.Builder<SystemItem, SystemInfoResult> results = new ImmutableMap.Builder<>();

    for (Map.Entry<SystemItem, String> entry : executables.entrySet()) {
      results.put(entry.getKey(), new SystemInfoResult.Builder()
          .withItem(entry.getKey())
          .withValueTitle("Path")
          .withValue(entry.getValue())
          .withVersion(getVersion(entry.getKey(), entry.getValue()))
          .build());
    }

    return results.build();

  }

  /**
   * Create the temporary working directory for running commands, and start
   * the command there.
   *
   * @param exePath
   *         the path to the executable
   * @param item
   *         the system item corresponding to the executable
   *
   * @return a running process
   */
  @VisibleForTesting
  Process getProcessWithTemporaryWorkingDirectory(final String exePath, final SystemItem item) throws IOException {
    // The command is the resolved executable path followed by the item's version arguments, for
    // example the resolved git path and "--version".
    ArrayList<String> command = new ArrayList<>();
    command.add(exePath);
    command.addAll(item.getVersionArgument());

    return new ProcessBuilder()
        .command(command)
        .directory(item.createTempDirectoryForGetVersion())
        .start();
  }

  // Returns a version string for an executable program
  @VisibleForTesting
  String getVersion(SystemItem item, String exePath) {
    // Returned instead of throwing whenever the version can't be read, so one broken tool doesn't
    // stop the whole report.
    final String unknown = "Unable to determine version";

    try {
      final Process process = getProcessWithTemporaryWorkingDirectory(exePath, item);
      // Both streams are drained by background reads before waiting, because a process that fills
      // an unread pipe can block, and waitFor would then never return.
      final Future<String> output = SrcclrIo.readAsync(process.getInputStream());
      final Future<String> error = SrcclrIo.readAsync(process.getErrorStream());

      // Closing stdin gives EOF to any tool that tries to read input, so it doesn't wait for
      // input.
      IOUtils.closeQuietly(process.getOutputStream());
      final int retCode = process.waitFor();
      // Govendor's exit code is ignored and its output is still parsed. For any other item, a
      // nonzero exit is logged with both outputs and yields the placeholder.
      if (retCode != 0 && !item.equals(SystemItem.GOVENDOR)) {
        LOGGER.warn("{} returned with a nonzero value {}:\n\nstdout output: {}\n\nstderr output: {}", exePath, retCode, output.get(), error.get());
        return unknown;
      }

      final Pattern pattern = item.getVersionPattern();
      if (pattern == null) {
        LOGGER.error("Version extraction pattern missing for " + item);
        return unknown;
      }

      // matches() must cover the whole output. stdout is tried first, and stderr only if stdout
      // doesn't match, for tools that print their version to stderr.
      for (Future<String> outFuture : Arrays.asList(output, error)) {
        Matcher matcher = pattern.matcher(outFuture.get());
        if (matcher.matches()) {
          return matcher.group("version");
        }
      }

      return unknown;
    } catch (Exception ex) {
      LOGGER.info("Couldn't execute " + exePath, ex);
      return unknown;
    }
  }

  /**
   * Thin wrapper around a static utility in the SRCCLR IO library.
   */
  @VisibleForTesting
  Map<String, String> resolveExecutables(final Collection<String> nameList) {
    return SrcclrIo.resolveExecutables(nameList);
  }

  @VisibleForTesting
  Map<SystemItem, String> findExecutables(final List<SystemItem> valuesWithExec) {
    // Items absent from the resolver's map are left out, which is how callers tell found items
    // from not found ones.
    Map<SystemItem, String> executables = new HashMap<>();

    final ArrayList<String> nameList = new ArrayList<>();
    for (SystemItem item : valuesWithExec) {
      nameList.add(item.getExecutable());
    }

    // All names are resolved in one call; the returned map goes from executable name to resolved
    // path.
    Map<String, String> exes = resolveExecutables(nameList);

    for (SystemItem item : valuesWithExec) {
      final String executable = item.getExecutable();
      if (exes.containsKey(executable)) {
        executables.put(item, exes.get(executable));
      }
    }

    return executables;
  }
}
