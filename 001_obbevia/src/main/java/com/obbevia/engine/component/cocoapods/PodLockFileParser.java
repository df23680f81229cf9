package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;

public class PodLockFileParser {

	/**
	 * A convenience method for reading a podlockfile from an input stream.
	 *
	 * @param inputStream The input stream of podlockfile content.
	 * @return The parsed podlockfile
	 * @throws IOException Thrown if there's an error reading the stream
	 */
	public static PodLockFile parse(InputStream inputStream) throws IOException {
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		return mapper.readValue(inputStream, PodLockFile.class);
	}
}
