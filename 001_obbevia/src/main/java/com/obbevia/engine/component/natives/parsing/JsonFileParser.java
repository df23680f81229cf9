/*
 * Reads a JSON stream into PackageDotJson or BowerJson through one shared ObjectMapper. Read and
 * mapping errors surface as IOException.
 */
package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class JsonFileParser {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  public static PackageDotJson parsePackageDotJson(InputStream inputStream) throws IOException {
    return MAPPER.readValue(inputStream, PackageDotJson.class);
  }

  public static BowerJson parseBowerJson(InputStream inputStream) throws IOException {
    return MAPPER.readValue(inputStream, BowerJson.class);
  }
}
