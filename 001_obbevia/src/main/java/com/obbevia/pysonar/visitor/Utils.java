/*
 * Derives dotted qualified names for Python modules from file paths and builds MethodInfo records
 * from module, class and method names. moduleQname turns a path into a dotted name,
 * relativizeQname strips the project directory's name from its front, and getQnameParent and
 * baseQname split a name at its last dot.
 */
package com.obbevia.pysonar.visitor;

import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for computing qualified names of Python modules and methods.
 */
public class Utils {

    private static final String suffix = ".py";
    private static final String pattern = "*" + suffix;
    private static final PathMatcher pythonPathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);

    static String baseQname(String qname) {
        if      (qname == null || qname.isEmpty()) return "";
        int pos = qname.lastIndexOf(".");
        if      (pos == -1) return "";
        else                return qname.substring(pos + 1);
    }

    /**
     * Keeps everything before the last dot, so "a.b.c" gives "a.b"; a name with no dot, or a null
     * or empty one, gives "".
     */
    static String getQnameParent(@Nullable String qname) {
        if      (qname == null || qname.isEmpty()) return "";
        int pos = qname.lastIndexOf(".");
        if      (pos == -1) return "";
        else                return qname.substring(0, pos);
    }

    @NotNull
    static String moduleQname(@NotNull Path path) {
        final Path init = Paths.get("__init__.py");
        final boolean isInitPy = path.endsWith(init);
        String name = path.toString();
        if (isInitPy) {
            name = path.getParent().toString();
        } else if (isPythonFile(path.getFileName())){
            name = path.toString().substring(0, path.toString().length() - suffix.length());
        }
        // Dots left in the path become "%20" before separators become dots; otherwise a dotted
        // directory name would read as nested packages.
        name = name.replace(".", "%20");
        name = name.replace('/', '.');
        name = name.replace('\\', '.');
        return name;
    }

    static MethodInfo makeMethodInfo(String moduleName, String className, String methodName) {
        return new MethodInfoImpl(moduleName, className, methodName, null);
    }

    @NotNull
    static String relativizeQname(Path projectDir, String path) {
        final String projectQname = moduleQname(projectDir);
        if (path.startsWith(projectQname) && (path.length() == projectQname.length()
                || projectQname.endsWith(".") || path.charAt(projectQname.length()) == '.')) {
            return path.substring(projectQname.length());
        }
        return path;
    }

    private static boolean isPythonFile(Path file) {
        return pythonPathMatcher.matches(file);
    }
}
