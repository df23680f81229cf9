/*
 * Jackson deserializer that turns one lock-file package entry into a PipPackageDetails holding its
 * version and start line. An object without a non-blank "version" yields null, and any non-object
 * node raises an IOException.
 */
package com.obbevia.engine.component.pipenv;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class PipPackageDetailsDeserializer extends JsonDeserializer<PipfileDotLock.PipPackageDetails> {
  @Override
  @Nullable
  public PipfileDotLock.PipPackageDetails deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
    // The line is taken before readTree, because readTree consumes the whole entry and moves the
    // parser past its start.
    int lineNumber = jsonParser.getTokenLocation().getLineNr();
    JsonNode node = jsonParser.getCodec().readTree(jsonParser);
    if (node.isObject()) {
      String version = node.path("version").textValue();
      if (StringUtils.isNotBlank(version)) {
        // Only the first "==" is removed, so "==1.2.3" becomes "1.2.3".
        return new PipfileDotLock.PipPackageDetails(version.replaceFirst("==", ""), lineNumber);
      }
      return null;
    }
    throw new IOException("Error in " + getClass().toString() + ". Unexpected nodeType: " + node.getNodeType() + " at line " + lineNumber);
  }
}
