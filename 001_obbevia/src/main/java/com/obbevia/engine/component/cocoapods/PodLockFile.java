/*
 * Jackson binding target for a whole Podfile.lock. DEPENDENCIES and PODS map to the two lists, and
 * other top-level keys are ignored. An absent key leaves its list empty.
 */
package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PodLockFile {
	@JsonProperty("DEPENDENCIES")
	private List<Dependency> dependencies = new ArrayList<>();

	@JsonProperty("PODS")
	private List<Pod> pods = new ArrayList<>();

	public List<Dependency> getDependencies() {
		return dependencies;
	}

	public List<Pod> getPods() {
		return pods;
	}
}
