/*
 * Holds one run's results by item, plus the items whose executables weren't found, and renders
 * them as a fixed-width text report. Lookups return the stored result objects directly.
 */
package com.obbevia.util.system;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class SystemInfoResults {
  private final ImmutableMap<SystemItem, SystemInfoResult> values;
  private final ImmutableSet<SystemItem> notFound;

  public SystemInfoResults(final ImmutableMap<SystemItem, SystemInfoResult> values,
      final ImmutableSet<SystemItem> notFound) {

    this.values = values;
    this.notFound = notFound;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(Strings.repeat("*", 30));
    sb.append(" System Info ");
    sb.append(Strings.repeat("*", 30));
    sb.append("\n*\n");

    // Entries print in the map's insertion order. The title is padded to 12 columns and
    // "version=..." to 25; padEnd never truncates, so a longer value pushes the next column right.
    for (SystemInfoResult result : values.values()) {
      sb.append("* ")
          .append(Strings.padEnd(result.getItem().toString(), 12, ' '))
          .append(Strings.padEnd(String.format("version=%s", result.getVersion()), 25, ' '))
          .append(String.format("%s=%s\n", result.getValueTitle(), result.getValue()));
    }

    sb.append("*\n");

    for (SystemItem item : notFound) {
      sb.append(String.format("* Not Found: %s\n", item));
    }

    sb.append("*\n");
    sb.append(Strings.repeat("*", 74));

    return sb.toString();
  }

  /**
   * Returns null for an item that wasn't probed or wasn't found; SystemItem.assess turns that null
   * into a "Couldn't find" error.
   */
  public SystemInfoResult getItem(SystemItem item) {
    return values.get(item);
  }
  
  public ImmutableMap<SystemItem, SystemInfoResult> getAllItems() {
    return values;
  }
}
