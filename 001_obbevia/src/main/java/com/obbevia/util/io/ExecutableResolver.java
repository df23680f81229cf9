package com.obbevia.util.io;

import com.google.common.annotations.VisibleForTesting;
import com.obbevia.util.system.OS;
import com.veracode.security.logging.SecureLogger;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.SystemUtils;

/**
 * The ExecutableResolver class is used to determine the path to an executable, given the name of that executable.
 * The implementation of the resolve method mimics the Unix "which" utility as far as possible.
 * On POSIX operating systems, the logic is straightforward. On Windows, there is a little more to
 * consider (e.g. The name PATHEXT environment variable, which is a ";"-separated list of extensions to consider).
 *
 * In this implementation of the algorithm, we've made some non-standard decisions. First, we return the
 * absolute path to the first suitable candidate on disk, not all suitable candidates. Second, we skip
 * over any invalid elements in the PATH variable, rather than treat that as an error.
 */
class ExecutableResolver {

    /**
     * All three are injected so that tests can replace the environment, the OS check and the PATH
     * list.
     */
    private final Function<String, String> getEnv;
    private final boolean isOsWindows;
    private final Supplier<List<String>> path;

    private static final String PATHEXT_ENV_VAR = "PATHEXT";
    private static final SecureLogger LOGGER = SecureLogger.getLogger(ExecutableResolver.class);

    /**
     * Default constructor.
     */
    ExecutableResolver(){
        this.getEnv = System::getenv;
        this.isOsWindows = SystemUtils.IS_OS_WINDOWS;
        this.path = OS::path;
    }

    ExecutableResolver(Supplier<List<String>> path){
        this.getEnv = System::getenv;
        this.isOsWindows = SystemUtils.IS_OS_WINDOWS;
        this.path = path;
    }

    /**
     * Constructor specially crafted for testing.
     *
     * @param getEnv   custom environment variable resolution to be used in place of real environment variables
     * @param path     custom path to use in place of the actual system path
     * @param isOsWindows    whether or not the OS is Windows
     */
    ExecutableResolver(Function<String, String> getEnv, Supplier<List<String>> path, boolean isOsWindows){
        this.getEnv = getEnv;
        this.isOsWindows = isOsWindows;
        this.path = path;
    }

    /**
     * Given the name of an executable, return the absolute path of the first suitable match on disk.
     *
     * @param name             the name of the executable
     * @return                the absolute path and filename of the resolved executable, null in all other cases.
     */
    @Nullable
    String resolve(String name){
        // Directory order comes before filename order. On Windows, tool.cmd in the first directory
        // beats tool.exe in the second.
        List<String> filenames = constructFilenamesForName(name);
        for(String path : this.path.get()){
            path = removeLeadingSpacesIfReasonable(path);
            try {
                for(String filename : filenames){
                    // An empty element gives a relative candidate, which toAbsolutePath resolves
                    // against the working directory. An InvalidPathException skips the rest of
                    // that element only.
                    Path candidate = Paths.get(path, filename);
                    if(Files.exists(candidate) && !Files.isDirectory(candidate) && Files.isExecutable(candidate)) {
                        return candidate.toAbsolutePath().toString();
                    }
                }
            } catch(InvalidPathException e){
                LOGGER.debug("Ignoring invalid element: {}: {}", path, e.getMessage());
            }
        }
        return null;
    }

    @VisibleForTesting
    String removeLeadingSpacesIfReasonable(String pathElement){

        // Leading whitespace is stripped only when what is left looks absolute: a drive letter on
        // Windows, or "/". So "  /usr/bin" becomes "/usr/bin", while "  bin" is kept unchanged.
        if(!pathElement.matches("\\s+.*")){
            return pathElement;
        }

        String pathWithoutLeadingSpaces = pathElement.replaceFirst("\\s+","");
        if(isOsWindows && pathWithoutLeadingSpaces.matches("[A-Za-z]:.*")){
            return pathWithoutLeadingSpaces;
        }
        if(pathWithoutLeadingSpaces.startsWith("/")){
            return pathWithoutLeadingSpaces;
        }
        return pathElement;
    }


    /**
     * Given a collection of executable names, return a map from those names to their absolute path.
     *
     * @param names            the names of the executables that need to be resolved
     * @return                a map from name to path, possibly empty, but never null.
     */
    Map<String, String> resolve(Collection<String> names){
        // Names that do not resolve are left out of the map. A name given twice makes
        // Collectors.toMap throw IllegalStateException.
        return names.stream()
                .map((name) -> {
                    String resolvedPath = resolve(name);
                    return resolvedPath == null ? null : new AbstractMap.SimpleEntry<>(name, resolvedPath);
                })
                .filter(Objects::nonNull)
                .collect(
                        Collectors.toMap(
                                Map.Entry::getKey,
                                Map.Entry::getValue
                        )
                );
    }


    /**
     * Given an initial name, construct a list of possible filenames, in some goldilocks order.
     * On non-windows systems, this doesn't make much sense, but on windows, we can apparently execute .EXE
     * before we can execute .CMD (or .BAT, etc.).
     *
     * @param name            The name of the executable, on a linux system, this would mean the same
     *                        as a POSIX "filename," but on windows (where extensions can be omitted),
     *                        this is really just a canonical name, suitable for lookup in maps.
     * @return                the corresponding list of filenames
     */
    private List<String> constructFilenamesForName(String name){

        // Linux gives up easy: the name is the only way
        if (!this.isOsWindows) {
            return Collections.singletonList(name);
        }

        List<String> result = new ArrayList<>();

        // Windows is not so easy -- warning, the order of the elements in pathExtensions() is important.
        for(String extension : pathExtensions()){
            result.add(name + extension);
        }
        result.add(name);
        return result;
    }


    /**
     * Convenience method to return lower-case list of extensions, with a few wrinkles.
     */
    private List<String> pathExtensions(){
        String pathext = getEnvOrDefault(
                PATHEXT_ENV_VAR,
                ".COM;.EXE;.BAT;.CMD;.VBS;.VBE;.JS;.JSE;.WSF;.WSH;.MSC;.CPL"
        );
        ArrayList<String> result = new ArrayList<>();
        result.add(".ps1"); // Not standard PATHEXT, but quite useful
        // Entries are lower-cased and keep the order they have in PATHEXT. An empty PATHEXT gives
        // one empty extension, so the bare name is tried twice.
        List<String> lowerCasedPathExt = Stream.of(pathext.split(";")).map(String::toLowerCase).collect(Collectors.toList());
        result.addAll(lowerCasedPathExt);
        return result;
    }


    /**
     * Only null counts as unset. A variable that is set but empty is used as it is.
     */
    private String getEnvOrDefault(String envVar, String defaultValue){
        String result = getEnv.apply(envVar);
        return result != null ? result : defaultValue;
    }


}
