package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * The classes a component gained, lost and changed between two versions.
 */
public class CompDiffInfo {
	private final ImmutableList<String> classesAdded;
	private final ImmutableList<String> classesRemoved;
	private final ImmutableMap<String, ClassDiffInfo> classesModified;

	public CompDiffInfo(ImmutableList<String> classesAdded, ImmutableList<String> classesRemoved,
			ImmutableMap<String, ClassDiffInfo> classesModified) {
		this.classesAdded = classesAdded;
		this.classesRemoved = classesRemoved;
		this.classesModified = classesModified;
	}

	public ImmutableList<String> getClassesAdded() {
		return classesAdded;
	}

	public ImmutableList<String> getClassesRemoved() {
		return classesRemoved;
	}

	public ImmutableMap<String, ClassDiffInfo> getClassesModified() {
		return classesModified;
	}

	/**
	 * @return true when no class was added, removed or changed
	 */
	public boolean isEmpty() {
		return classesAdded.isEmpty() && classesRemoved.isEmpty() && classesModified.isEmpty();
	}
}
