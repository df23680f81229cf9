package com.obbevia.bytecode;

import java.util.Set;

import org.objectweb.asm.commons.Remapper;

/**
 * Renames nothing: it records every type a class refers to (its imports) as ASM passes the names
 * through it.
 */
public class CompClassRemapper extends Remapper {
	private final Set<String> imports;

	public CompClassRemapper(Set<String> imports) {
		this.imports = imports;
	}

	@Override
	public String map(String internalName) {
		imports.add(internalName);
		return internalName;
	}
}
