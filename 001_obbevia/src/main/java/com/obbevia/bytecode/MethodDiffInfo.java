package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;

/**
 * The opcodes one method gained and lost between two versions of its class.
 */
public class MethodDiffInfo {
	private final ImmutableList<Integer> insnAdded;
	private final ImmutableList<Integer> insnRemoved;

	public MethodDiffInfo(ImmutableList<Integer> insnAdded, ImmutableList<Integer> insnRemoved) {
		this.insnAdded = insnAdded;
		this.insnRemoved = insnRemoved;
	}

	public ImmutableList<Integer> getInsnAdded() {
		return insnAdded;
	}

	public ImmutableList<Integer> getInsnRemoved() {
		return insnRemoved;
	}
}
