/*
 * Reads a glide.lock YAML document into a package name plus imports and testImports lists. Each
 * list entry is built by GlideLockDeserializer through a module registered on one shared static
 * mapper. Keys the class does not map, such as hash and updated, are ignored.
 */
package com.obbevia.engine.component.golang;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class representing the glide.lock yaml file format.<br/>
 *
 * Example file:<br/>
 *
 * hash: ddbe301544bccb97237a045220a26afac5ce1a54379b6dbf8db89b9a361bf288<br/>
 * updated: 2017-04-17T21:32:46.548837952Z<br/>
 * imports:<br/>
 *  - name: github.com/Azure/azure-sdk-for-go<br/>
 *    version: e1d8a79ee66435539f610782c5748f972491d9c7 <br/>
 *    repo: https://github.com/Azure/azure-sdk-for-go.git<br/>
 *  - name: github.com/Azure/go-autorest<br/>
 *    version: 1e9b547418064197a75ce7b9666b8fcbab3d8698  <br/>
 *    repo: https://github.com/Azure/go-autorest.git<br/>
 *    subpackages:<br/>
 *    - autorest/adal<br/>
 *    - autorest/azure<br/>
 *    - autorest/validation<br/>
 * testImports: <br/>
 *  - name: "github.com/davecgh/go-spew"<br/>
 *    version: "1620505c22b46c2157389debb24b28cb7ddc8515"  <br/>
 *    subpackages: <br/>
 *    - "spew"<br/>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlideLockFile {

  private static final ObjectMapper MAPPER =
          new ObjectMapper(new YAMLFactory());
  /**
   * Routes every GoPackage the mapper meets to GlideLockDeserializer, so an entry missing name or
   * version fails the whole parse.
   */
  private static final SimpleModule SIMPLE_MODULE =
          new SimpleModule("SimpleModule", new Version(1, 0, 0, null,
                  null, null)).addDeserializer(GoPackage.class, new GlideLockDeserializer());

  static {
    // Runs after both static fields are initialised, since they are declared above it.
    MAPPER.registerModule(SIMPLE_MODULE);
  }

  /**
   * Malformed YAML and errors from the deserializer surface here as IOException.
   */
  public static GlideLockFile parse(final InputStream inputStream) throws IOException {
    return MAPPER.readValue(inputStream, GlideLockFile.class);
  }

  /**
   * Stays null when the file has no package key.
   */
  @JsonProperty("package")
  private String packageName;

  /**
   * Starts empty, so a file without this key yields an empty list rather than null.
   */
  @JsonProperty("imports")
  private List<GoPackage> imports = new ArrayList<>();

  @JsonProperty("testImports")
  private List<GoPackage> testImports = new ArrayList<>();

  public String getPackageName() {
    return packageName;
  }

  public List<GoPackage> getImports() {
    return imports;
  }

  public List<GoPackage> getTestImports() {
    return testImports;
  }
}
