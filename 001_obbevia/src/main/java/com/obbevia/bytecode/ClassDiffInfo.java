/*
 * Holds one class's differences between two versions as five immutable Guava collections, handed
 * in through the constructor and returned unchanged by the getters. Because the collections are
 * immutable, the object cannot change after construction. The constructor does not check its
 * arguments for null.
 */
package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * The methods and fields one class gained and lost between two versions, and its methods whose
 * opcodes changed.
 */
public class ClassDiffInfo {
	private final ImmutableList<String> methodsAdded;
	private final ImmutableList<String> methodsRemoved;
	private final ImmutableList<String> fieldsAdded;
	private final ImmutableList<String> fieldsRemoved;
	/**
	 * Each changed method's details sit under a String key; a method that was only added or
	 * removed appears in the lists above rather than here.
	 */
	private final ImmutableMap<String, MethodDiffInfo> changedMethods;

	/**
	 * Stores the collections it receives without copying them; that is enough, since Guava
	 * immutable collections cannot change afterwards.
	 */
	public ClassDiffInfo(ImmutableList<String> methodsAdded, ImmutableList<String> methodsRemoved,
			ImmutableList<String> fieldsAdded, ImmutableList<String> fieldsRemoved,
			ImmutableMap<String, MethodDiffInfo> changedMethods) {
		this.methodsAdded = methodsAdded;
		this.methodsRemoved = methodsRemoved;
		this.fieldsAdded = fieldsAdded;
		this.fieldsRemoved = fieldsRemoved;
		this.changedMethods = changedMethods;
	}

	public ImmutableList<String> getMethodsAdded() {
		return methodsAdded;
	}

	public ImmutableList<String> getMethodsRemoved() {
		return methodsRemoved;
	}

	public ImmutableList<String> getFieldsAdded() {
		return fieldsAdded;
	}

	public ImmutableList<String> getFieldsRemoved() {
		return fieldsRemoved;
	}

	public ImmutableMap<String, MethodDiffInfo> getChangedMethods() {
		return changedMethods;
	}
}
