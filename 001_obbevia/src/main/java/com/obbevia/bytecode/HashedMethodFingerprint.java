package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * The opcodes of one method with their hash.
 */
public class HashedMethodFingerprint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ImmutableList<Integer> opCodes;

	public HashedMethodFingerprint(MethodFingerprint mfp) {
		this.opCodes = mfp.getOpCodes();
	}

	public ImmutableList<Integer> getOpCodes() {
		return opCodes;
	}

	/**
	 * @return the SHA-256 of the opcodes in order
	 */
	public byte[] getHash() {
		return Util.hashInts(opCodes);
	}
}
