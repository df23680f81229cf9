/*
 * Forwards each of its three calls unchanged to one Executable instance shared by the whole JVM,
 * so every caller reuses a single analyzer set-up.
 */
package com.obbevia.analysis.dotnet;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodInfo;

import java.nio.file.Path;
import java.util.Set;

/**
 * Static access to the .NET analyzer through one shared {@link Executable}, made on first use.
 */
public final class SrcDot {

    /**
     * Guava's memoizing supplier builds the instance under a lock on the first get, so racing
     * first calls still make one; if the constructor throws, nothing is cached and the next call
     * tries again.
     */
    private static final Supplier<Executable> EXECUTABLE = Suppliers.memoize(Executable::new);

    private SrcDot() {
    }

    public static Set<ClassInfo> getClasses(final Path dll) throws Exception {
        return EXECUTABLE.get().getClasses(dll);
    }

    public static Set<CHACallSite> getCallSites(final Path dll) throws Exception {
        return EXECUTABLE.get().getCallSites(dll);
    }

    public static Set<MethodInfo> getPublicMethods(final Path dll) throws Exception {
        return EXECUTABLE.get().getPublicMethods(dll);
    }
}
