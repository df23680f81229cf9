/*
 * Stand-in for the SDK's directives reader (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the scan directives of a project, the keys and values of its YAML directives file.
 */
public final class Directives {

  private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());

  private Directives() {}

  public static Map<String, Object> parseDirectives(InputStream in) throws IOException {
    Map<String, Object> directives = YAML.readValue(in, new TypeReference<Map<String, Object>>() {});
    return directives == null ? new HashMap<>() : directives;
  }
}
