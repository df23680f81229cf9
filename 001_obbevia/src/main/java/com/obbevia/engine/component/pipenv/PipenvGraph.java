package com.obbevia.engine.component.pipenv;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class PipenvGraph {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Converts the JSON dependency graph output to the appropriate Java object.
   * @param pipenvGraphJsonOutput The JSON dependency graph output
   * @return A Map that maps package name to {@link PipenvGraphEntry}
   * @throws IOException Signals that an I/O exception has occurred.
   */
  @Nonnull
  public static Map<String, PipenvGraphEntry> parse(String pipenvGraphJsonOutput) throws IOException {
    // Expects a top-level JSON array, with each element bound to a PipenvGraphEntry.
    List<PipenvGraphEntry> entries = MAPPER.readValue(pipenvGraphJsonOutput,
        new TypeReference<List<PipenvGraphEntry>>(){});

    // Keyed by package name. If two entries share a name, the later one replaces the earlier one.
    // An empty array gives an empty map.
    Map<String, PipenvGraphEntry> packageToDependencies = new HashMap<>();
    for (final PipenvGraphEntry entry : entries) {
      packageToDependencies.put(entry.getGraphPackage().getPackageName(), entry);
    }

    return packageToDependencies;

  }

}
