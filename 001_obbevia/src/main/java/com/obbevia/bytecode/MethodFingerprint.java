package com.obbevia.bytecode;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;

//a record of the java op codes that can be used to distingush one class' methods from another from the same package

public class MethodFingerprint implements Serializable {

	private final ImmutableList<Integer> opCodes;

	public MethodFingerprint(ImmutableList<Integer> opCodes) {
		this.opCodes = opCodes;
	}
	/**
	 * Only membership is compared: opcodes that are reordered or repeated, but present on both
	 * sides, count as unchanged.
	 */
	public MethodDiffInfo diffMethod(MethodFingerprint that){
		ImmutableList<Integer> insnAdded = Util.addedItems(opCodes, that.opCodes);
		ImmutableList<Integer> insnRemoved = Util.addedItems(that.opCodes, opCodes);
		return new MethodDiffInfo(insnAdded, insnRemoved);
	}

	public ImmutableList<Integer> getOpCodes() { return opCodes; }
}
