/*
 * Turns a JSON object of name-to-version pairs into NPMPackage entries, in document order, each
 * tagged with its line number.
 */
package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NPMPackageListDeserializer extends JsonDeserializer<List<NPMPackage>> {

  @Override
  public List<NPMPackage> deserialize(JsonParser jsonParser,
                                      DeserializationContext deserializationContext)
                                      throws IOException {
    List<NPMPackage> packages = new ArrayList<>();

    // Entered on START_OBJECT, so each step lands on a field name, and an empty object returns an
    // empty list.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String packageName = jsonParser.getCurrentName();
      // Moves to the value and returns its text, or null when the value is not a string.
      String versionDeclared = jsonParser.nextTextValue();
      int lineNumber = jsonParser.getCurrentLocation().getLineNr();
      packages.add(new NPMPackage(packageName, versionDeclared, lineNumber));
    }

    return packages;
  }
}
