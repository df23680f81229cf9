/*
 * Stand-in for the SDK's graph serializer (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a {@link LibraryGraphContainer} as JSON and reads it back. The generation numbers the
 * format, so that helpers writing graphs for a collector can be matched to it.
 */
public final class LibraryGraphSerializer {

  private static final long CURRENT_GENERATION = 1L;

  private static final ObjectMapper MAPPER = new ObjectMapper()
      .enable(SerializationFeature.INDENT_OUTPUT)
      .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  private LibraryGraphSerializer() {}

  public static long getCurrentGeneration() {
    return CURRENT_GENERATION;
  }

  public static void write(LibraryGraphContainer container, OutputStream out) throws IOException {
    MAPPER.writeValue(out, container);
  }

  public static LibraryGraphContainer read(InputStream in) throws IOException {
    return MAPPER.readValue(in, LibraryGraphContainer.class);
  }
}
