/*
 * Built only through Builder, whose with-methods can be called in any order before build, and one
 * builder can build several pods.
 */
package com.obbevia.engine.component.cocoapods;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * A pod installed according to the PODS section of Podfile.lock, with the line it is listed on
 * and the pods it depends on.
 */
@JsonDeserialize(using = PodDeserializer.class)
public class Pod {
	private final String name;
	private final String version;
	private final int lineNumber;
	private final List<Dependency> dependencies;

	private Pod(Builder builder) {
		this.name = builder.name;
		this.version = builder.version;
		this.lineNumber = builder.lineNumber;
		// The list is copied, so dependencies added to the builder after build don't reach this
		// pod; getDependencies hands out this copy itself, so changes made through it do.
		this.dependencies = new ArrayList<>(builder.dependencies);
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public List<Dependency> getDependencies() {
		return dependencies;
	}

	@Override
	public String toString() {
		return "Pod{" + name + " (" + version + "), line " + lineNumber + "}";
	}

	public static class Builder {
		private String name;
		private String version;
		/**
		 * Stays 0 when withLineNumber is never called.
		 */
		private int lineNumber;
		private final List<Dependency> dependencies = new ArrayList<>();

		public Builder withName(String name) {
			this.name = name;
			return this;
		}

		public Builder withVersion(String version) {
			this.version = version;
			return this;
		}

		public Builder withLineNumber(int lineNumber) {
			this.lineNumber = lineNumber;
			return this;
		}

		public Builder withDependency(Dependency dependency) {
			this.dependencies.add(dependency);
			return this;
		}

		public Pod build() {
			return new Pod(this);
		}
	}
}
