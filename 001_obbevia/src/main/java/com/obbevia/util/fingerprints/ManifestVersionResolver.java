/*
 * Reads version strings from a jar manifest and normalizes the first one found. readManifest
 * checks Implementation-Version and then Bundle-Version, first in the main attributes and then in
 * each per-entry section, and appends every value it finds. resolve(List) passes only the first
 * entry to the shared VersionResolver and returns its version string. resolve(InputStream) chains
 * the two, and a missing manifest or no version attributes gives null.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ManifestVersionResolver {

  /**
   * Manifest attributes that may hold a version, searched in this order.
   */
  private static final ImmutableList<String> VERSION_ATTRIBUTES =
    ImmutableList.of("Implementation-Version", "Bundle-Version");

  private static final VersionResolver VERSION_RESOLVER =
      VersionResolver.getInstance();

  public List<String> readManifest(InputStream input) throws IOException {
    List<String> entries = new ArrayList<>();

    final JarInputStream jarStream = new JarInputStream(input);
    final Manifest mf = jarStream.getManifest();
    // No manifest means an empty list, which makes resolve return null.
    if (mf == null) {
      return entries;
    }

    // Now read through and process the manifest
    final Attributes mainAttr = mf.getMainAttributes();
    // Main-attribute values go first, so they win when resolve takes the first entry.
    entries = versionSearch(mainAttr);

    // Per-entry sections follow in the iteration order of the manifest's entry map.
    for (Attributes attrs : mf.getEntries().values()) {
      entries.addAll(versionSearch(attrs));
    }

    return entries;
  }

  public String resolve(List<String> entries) {
    if (!entries.isEmpty()) {
      // Only the first entry is used. For example, ["1.2.3", "1.2.4"] resolves from "1.2.3".
      return VERSION_RESOLVER.resolve(entries.get(0)).getVersionString();
    } else {
      return null;
    }
  }

  public String resolve(InputStream input) throws IOException {
    return resolve(readManifest(input));
  }

  /**
   * Look for Implementation-Version and Bundle-Version in the given attributes.
   *
   * @return the values found, in the order of {@code VERSION_ATTRIBUTES}
   */
  private List<String> versionSearch(Attributes attributes) {
    List<String> versions = Lists.newArrayList();

    for (String attribute : VERSION_ATTRIBUTES) {
      String version = attributes.getValue(attribute);
      if (version != null) {
        versions.add(version);
      }
    }

    return versions;
  }
}
