package com.obbevia.bytecode;

import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.List;

/**
 * A {@link ClassFingerprint} with its method keys, fields, called methods and imports replaced by
 * their hash codes, sorted so that the class hash does not depend on visiting order.
 */
public class HashedClassFingerprint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ImmutableSortedMap<Integer, HashedMethodFingerprint> methodsMap;
	private final ImmutableSortedSet<Integer> fieldsSet;
	private final ImmutableSortedSet<Integer> calledMethodsSet;
	private final ImmutableSortedSet<Integer> importsSet;

	public HashedClassFingerprint(ClassFingerprint cfp) {
		this.methodsMap = Util.immutableMapStringtoimmmutableSortedMapInt(cfp.getMethodsMap());
		this.fieldsSet = Util.immutableSetStringtoImmutableSortedSetInt(cfp.getFieldsSet());
		this.calledMethodsSet = Util.immutableSetStringtoImmutableSortedSetInt(cfp.getCalledMethodsSet());
		this.importsSet = Util.immutableSetStringtoImmutableSortedSetInt(cfp.getImportsSet());
	}

	public ImmutableSortedMap<Integer, HashedMethodFingerprint> getMethodsMap() {
		return methodsMap;
	}

	public ImmutableSortedSet<Integer> getFieldsSet() {
		return fieldsSet;
	}

	public ImmutableSortedSet<Integer> getCalledMethodsSet() {
		return calledMethodsSet;
	}

	public ImmutableSortedSet<Integer> getImportsSet() {
		return importsSet;
	}

	/**
	 * The SHA-256 over the fields, then the method keys, then each method's hash in key order:
	 * the parts a class diff compares.
	 */
	public byte[] getHash() {
		final List<byte[]> hashes = Lists.newArrayList();
		hashes.add(Util.hashInts(fieldsSet));
		for (final Integer key : methodsMap.keySet()) {
			hashes.add(Ints.toByteArray(key));
		}
		for (final HashedMethodFingerprint method : methodsMap.values()) {
			hashes.add(method.getHash());
		}
		return Util.hashBytes(hashes);
	}
}
