package com.obbevia.analysis.dotnet;

import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodInfo;

import java.nio.file.Path;
import java.util.Set;

/**
 * Static access to the .NET analyzer through one shared {@link Executable}, made on first use.
 */
public final class SrcDot {

    private static Executable executable;

    private SrcDot() {
    }

    private static synchronized Executable executable() {
        if (executable == null) {
            executable = new Executable();
        }
        return executable;
    }

    public static Set<ClassInfo> getClasses(final Path dll) throws Exception {
        return executable().getClasses(dll);
    }

    public static Set<CHACallSite> getCallSites(final Path dll) throws Exception {
        return executable().getCallSites(dll);
    }

    public static Set<MethodInfo> getPublicMethods(final Path dll) throws Exception {
        return executable().getPublicMethods(dll);
    }
}
