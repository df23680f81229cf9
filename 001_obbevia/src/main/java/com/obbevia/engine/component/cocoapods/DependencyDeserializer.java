/*
 * Reads one DEPENDENCIES entry of the lock file, a scalar such as "Foo (~> 1.0)", and uses Utils
 * to split it into the Dependency name "Foo" and constraint "~> 1.0". A bare "Foo" gives an empty
 * constraint.
 */
package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class DependencyDeserializer extends JsonDeserializer<Dependency> {

	@Override
	public Dependency deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {
		String nameVersion = jsonParser.getText();
		String name = Utils.nameFromNameVersionString(nameVersion);
		String versionConstraint = Utils.versionFromNameVersionString(nameVersion);
		return new Dependency(name, versionConstraint);
	}
}
