/*
 * Builds a GoPackage from one JSON or YAML object for several Go lock-file formats, with each
 * subclass naming the keys to read. deserialize notes the line, reads the node, extracts name,
 * version and optional repo, checks that the required values are not blank and constructs the
 * package. Missing fields, wrong node types and URI errors surface as IOException.
 */
package com.obbevia.engine.component.golang;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

public abstract class CommonDeserializer extends JsonDeserializer<GoPackage> {

  abstract protected String getNameField();
  abstract protected String getVersionField();
  abstract protected String getRepoField();
  abstract protected String getDeserializerName();

  /**
   * Subclasses return false to accept an absent or blank version, and a missing key then gives an
   * empty revision.
   */
  protected boolean isVersionFieldCompulsory() {
    return true;
  }

  @Override
  public GoPackage deserialize(JsonParser jsonParser, DeserializationContext ctxt)
          throws IOException {
    final String nameField = getNameField();
    final String versionField = getVersionField();
    final String repoField = getRepoField();
    final String deserializerName = getDeserializerName();
    final boolean versionFieldIsCompulsory = isVersionFieldCompulsory();

    // This is read before readTree moves the parser past the node, so it is the line of the
    // object's first token.
    final int lineNumber = jsonParser.getTokenLocation().getLineNr();

    JsonNode node = jsonParser.getCodec().readTree(jsonParser);

    if (node.isObject()) {
      final String importPath = node.path(nameField).textValue();
      final String version =
              node.has(versionField) ? node.path(versionField).textValue() : "";
      // A blank repo key name means the format has no repo field, so repository stays null.
      final String repo =
              StringUtils.isNotBlank(repoField) ? node.path(repoField).textValue() : null;

      checkNotBlankOrThrow(importPath, nameField, lineNumber, deserializerName);

      if (versionFieldIsCompulsory) {
        checkNotBlankOrThrow(version, versionField, lineNumber, deserializerName);
      }

      try {
        // GoPackage cuts the import path to three segments, e.g. github.com/org/repo/sub to
        // github.com/org/repo, and parses the repo URL.
        return new GoPackage(importPath, version, lineNumber, repo);
      } catch (URISyntaxException ex) {
        throw new IOException("URISyntaxException occurred. Ex message: " + ex.getMessage(), ex);
      }
    }
    throw new IOException("Error in " + deserializerName
            + ". Unexpected nodeType: " + node.getNodeType() + " at line " + lineNumber);
  }

  private static void checkNotBlankOrThrow(final String value,
      final String fieldName,
      final int lineNumber,
      final String deserializerName)
      throws IOException {
    if (StringUtils.isBlank(value)) {
      throw new IOException("Error in " + deserializerName
          + ". Missing expected property '" + fieldName + "' from lock file at node ending at line "
          + lineNumber);
    }
  }
}
