package com.obbevia.publicmethods.java;

import org.objectweb.asm.Opcodes;

/**
 * Holds shared constant values; every member shown is static.
 */
public class Constants {

    /**
     * The ASM opcode version to use.
     */
    public static final int ASM_VERSION_OPCODE = Opcodes.ASM9;

}
