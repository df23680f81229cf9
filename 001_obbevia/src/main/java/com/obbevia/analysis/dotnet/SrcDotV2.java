package com.obbevia.analysis.dotnet;

import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodInfo;

import java.nio.file.Path;
import java.util.Set;

/**
 * Static access to the .NET analyzer through one shared {@link ExecutableV2}, made on first use.
 */
public final class SrcDotV2 {

    private static ExecutableV2 executable;

    private SrcDotV2() {
    }

    private static synchronized ExecutableV2 executable() {
        if (executable == null) {
            executable = new ExecutableV2();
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
