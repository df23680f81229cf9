/*
 * Holds one called method together with the invoke opcode used to call it, as a value that can
 * serve as a key in hash sets and maps.
 */
package com.obbevia.methods.java;

import com.obbevia.methods.MethodInfo;

import java.util.Objects;

/**
 * A method called with a given invoke opcode.
 */
class MethodInvocation {

    private final int opcode;

    private final MethodInfo method;

    MethodInvocation(int opcode, MethodInfo method) {
        this.opcode = opcode;
        this.method = method;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MethodInvocation that = (MethodInvocation) o;
        // Both fields must match, so one method invoked with two different opcodes gives two
        // distinct invocations.
        return opcode == that.opcode && Objects.equals(method, that.method);
    }

    @Override
    public int hashCode() {
        return Objects.hash(opcode, method);
    }
}
