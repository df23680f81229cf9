/*
 * Turns one entry of the lock file's PODS list into a Pod. An entry is either a plain "name
 * (version)" scalar, which gives a pod without dependencies, or a map whose key is that string and
 * whose value is a list of dependency scalars. Utils splits every string into name and version,
 * and each pod records a parser line number. Any other node shape makes the method throw
 * IOException, which aborts the whole read.
 */
package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;

public class PodDeserializer extends JsonDeserializer<Pod> {

	private static final String NULL_POD = "NullPod (null)";

	@Override
	public Pod deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);

		// The location is taken after readTree has consumed the node, so it is where the entry
		// ends, which may be after its first line.
		int lineNumber = jsonParser.getCurrentLocation().getLineNr();

		if (node.isValueNode()) {
			// A YAML null gives the default, which splits into name "NullPod" and version "null".
			String nameVersion = node.asText(NULL_POD);
			String name = Utils.nameFromNameVersionString(nameVersion);
			String version = Utils.versionFromNameVersionString(nameVersion);
			return Pod.builder().withName(name).withVersion(version).withLineNumber(lineNumber).build();
		} else if (node.isObject()) {
			Iterator<String> fieldNames = node.fieldNames();
			// Only the first key is used; any further keys in the same map are ignored.
			if (fieldNames.hasNext()) {
				String nameVersion = fieldNames.next();
				Pod.Builder builder = Pod.builder().withName(Utils.nameFromNameVersionString(nameVersion))
						.withVersion(Utils.versionFromNameVersionString(nameVersion)).withLineNumber(lineNumber);
				JsonNode dependenciesNode = node.get(nameVersion);
				if (dependenciesNode.isArray()) {
					for (JsonNode jsonNode : dependenciesNode) {
						String depNameVersion = jsonNode.asText(NULL_POD);
						builder.withDependency(new Dependency(Utils.nameFromNameVersionString(depNameVersion),
								Utils.versionFromNameVersionString(depNameVersion)));
					}
					return builder.build();
				} else {
					throw new IOException(String.format(
							"Unable to parse PODS section of Podfile.lock: dependency section of %s is not an array",
							nameVersion));
				}
			} else {
				throw new IOException("Unable to parse PODS section of Podfile.lock: map has no fields ");
			}
		} else {
			throw new IOException(
					"Unable to parse PODS section of Podfile.lock: PODS section contains an unexpected type: "
							+ node.getNodeType());
		}
	}
}
