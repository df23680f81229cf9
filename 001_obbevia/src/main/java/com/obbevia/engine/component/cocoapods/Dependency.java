/*
 * Holds one pod reference as its name and version constraint, read through DependencyDeserializer;
 * only the name has a getter, and the constraint shows only in toString.
 */
package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A pod named in Podfile.lock with a version constraint, e.g. "AFNetworking (~> 2.0)".
 */
@JsonDeserialize(using = DependencyDeserializer.class)
public class Dependency {
	private final String name;
	private final String versionConstraint;

	public Dependency(String name, String versionConstraint) {
		this.name = name;
		this.versionConstraint = versionConstraint;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Dependency{" + name + " (" + versionConstraint + ")}";
	}
}
