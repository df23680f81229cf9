/*
 * Parses govendor's JSON file. rootPath becomes the package name, and each package entry becomes a
 * GoPackage via GovendorJsonDeserializer, which is registered on a shared static JSON mapper.
 */
package com.obbevia.engine.component.golang;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GovendorJson {

  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
  /**
   * Registered in the static block, after both fields are initialised.
   */
  private static final SimpleModule SIMPLE_MODULE = new SimpleModule("SimpleModule", new Version(1, 0, 0, null,
          null, null)).addDeserializer(GoPackage.class, new GovendorJsonDeserializer());

  static {
    JSON_MAPPER.registerModule(SIMPLE_MODULE);
  }

  public static GovendorJson parse(final InputStream inputStream) throws IOException {
    return JSON_MAPPER.readValue(inputStream, GovendorJson.class);
  }

  @JsonProperty("rootPath")
  private String packageName;

  /**
   * Empty by default, so a file without package entries yields an empty list. Entries lacking a
   * path fail the parse.
   */
  @JsonProperty("package")
  private List<GoPackage> imports = new ArrayList<>();

  public String getPackageName() {
    return packageName;
  }

  public List<GoPackage> getImports() {
    return imports;
  }
}
