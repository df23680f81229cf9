/*
 * Collects the native shared-library dependencies of a Make-based C/C++ project on Linux and
 * returns them as a library graph. The collector holds state between calls: supports() records
 * which Makefile name exists, and systemIsReady() resolves the make executable. collect() needs
 * both to have run first and throws if either value is unset. collect() runs `make clean` and then
 * a verbose `make`, or reads a user-supplied output file, and scans the project tree for .so
 * files. It then parses -I/-L/-l options from the output, adds directories from /etc/ld.so.conf
 * and LD_LIBRARY_PATH, and looks up -l names not found in the project. Every library found becomes
 * a direct dependency of the Makefile node.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.FeatureFlag;
import com.obbevia.engine.common.SOFileVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.linuxso.SOFileAnalyzer;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakefileNativeCollector implements NativeCollector {
    private static final Logger LOGGER = LoggerFactory.getLogger(MakefileNativeCollector.class);
    private static final String MAKE = "make";
    /**
     * checkMakefileExists walks this list in order, so when several exist GNUmakefile wins over
     * makefile, which wins over Makefile, the same order GNU make uses.
     */
    private static final List<String> MAKEFILE_NAMES = Lists.newArrayList("GNUmakefile", "makefile", "Makefile");
    /**
     * A blank build target adds no argument to the build command, so plain `make` builds its
     * default goal.
     */
    private static final String DEFAULT_BUILD_TARGET = "";
    private static final String DEFAULT_CLEAN_TARGET = "clean";
    /**
     * Starting point of the breadth-first read in getLinkerPaths; if the file is absent, that
     * method returns an empty set.
     */
    private static final Path LD_SO_CONF_FILEPATH = Paths.get("/etc/ld.so.conf");

    /**
     * Accumulates values parsed from every line of make output. The directory sets keep insertion
     * order, which decides which directory wins in tryGetSOFileLibraryGraphs; library names have
     * no order because each is looked up on its own.
     */
    static class CompilerOptions {
        final Set<Path> includeDirectories = new LinkedHashSet<>();
        final Set<Path> libraryDirectories = new LinkedHashSet<>();
        final Set<String> libraryNames = new HashSet<>();

        @Override
        public String toString() {
            return "CompilerOptions{" +
                    "includeDirectories=" + includeDirectories +
                    ", libraryDirectories=" + libraryDirectories +
                    ", libraryNames=" + libraryNames +
                    '}';
        }
    }

    // Each option value is either an unquoted run (with escaped quotes/whitespace) or a quoted string.
    static final Pattern INCLUDE_NAME_PATTERN = Pattern.compile("\\s+-I\\s*((\\\\[\"\\s]|[^\"\\s])+|\"(\\\\\"|[^\"])+\")");
    /**
     * The leading \s+ means a flag counts only after whitespace, as in `g++ -L /opt/lib`, and \s*
     * lets the value follow the flag with or without a space. Group 1 is the whole value, e.g.
     * `"my dir"` with its quotes, or `my\ dir` with its escape.
     */
    static final Pattern LIB_DIRECTORY_PATTERN = Pattern.compile("\\s+-L\\s*((\\\\[\"\\s]|[^\"\\s])+|\"(\\\\\"|[^\"])+\")");
    /**
     * Case-sensitive, so `-L` output never lands here; ` -lpthread` yields group 1 "pthread".
     */
    static final Pattern LIB_NAME_PATTERN = Pattern.compile("\\s+-l\\s*((\\\\[\"\\s]|[^\"\\s])+|\"(\\\\\"|[^\"])+\")");

    private static final String LINUX_SHARED_LIB_EXT = ".so";
    private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
    private final LogStream logStream;
    private final ImmutableMap<String, Object> attributes;
    /**
     * Set by systemIsReady() and read by buildProject() to build absolute command paths.
     */
    private File makeBin;
    /**
     * Set by supports() to the first existing Makefile name, and used as the root node's filename
     * in collect().
     */
    private String makeFile;

    public MakefileNativeCollector(LogStream logStream,
                                  ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.attributes = attributes;
    }

    @Override
    public String getName() {
        return "Makefile";
    }

    @Override
    public boolean supports(File projectPath) {
        // With the flag off, the disk is never checked and makeFile stays null, so collect() would
        // fail its guard.
        if (!FeatureFlag.featureIsOn(FeatureFlag.Flag.ENABLE_CPP, attributes)) return false;
        return checkMakefileExists(projectPath);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(MAKEFILE_NAMES);
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        // The scan depends on Linux-only artifacts (.so files, /etc/ld.so.conf, LD_LIBRARY_PATH),
        // so other systems are reported as not ready.
        if (!SystemUtils.IS_OS_LINUX) {
            LOGGER.debug("Scanning C++ projects is not supported on this OS.");
            return false;
        }

        try {
            makeBin = CollectorUtils.resolveExeOrThrow(MAKE);
        } catch (CollectionException ex) {
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, ex.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        return false;
    }

    @Override
    @Nonnull
    public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
        // These guards enforce the call order: systemIsReady() and supports() must both have
        // succeeded on this instance before collect().
        if (makeBin == null) {
            throw new RuntimeException("makeBin is null. Ensure that systemIsReady() is called and makeBin is set.");
        }
        if (makeFile == null) {
            throw new RuntimeException("makeFile is null. Ensure that supports() is called and makeFile is set.");
        }
        LOGGER.debug("makeBin: {}, makeFile: {}", makeBin, makeFile);
        LibraryGraph.Builder rootGraphBuilder = new LibraryGraph.Builder();
        final Set<LibraryGraph> librariesLinked = new HashSet<>();

        // The detected Makefile is the root of the graph.
        rootGraphBuilder.withFilename(makeFile);

        // Run `make` (or read the user-supplied output file) to obtain makeOutput.
        List<String> makeOutput = buildProject(projectRoot.toPath());
        LOGGER.debug("Got make output.");

        // Search projectRoot for .so files
        ImmutableSet<Path> soFilesFound = searchSOFilesInProjectRoot(projectRoot.toPath());
        // Each library is named by its path relative to the project root, e.g. root /p and file
        // /p/out/libx.so give "out/libx.so".
        for (Path soFile : soFilesFound) {
            librariesLinked.add(SOFileAnalyzer.analyze(soFile, projectRoot.toPath().relativize(soFile).toString()));
        }
        LOGGER.debug("Num .so libraries found from searching projectRoot: {}", librariesLinked.size());

        CompilerOptions compilerOptions = parseMakeOutputForCompilerOptions(makeOutput, projectRoot.toPath());
        LOGGER.debug("Done parsing make output for compiler options.");

        // Add some additional sources to LibraryDirectories, for resolving names.
        compilerOptions.libraryDirectories.addAll(getLinkerPaths());
        compilerOptions.libraryDirectories.addAll(getLDLibraryPaths());
        LOGGER.debug("compilerOptions with linkerPaths and LDLibraryPaths: {}", compilerOptions);

        // Search libraryDirectories for the names of libraries found in make's output
        // but not in the projectRoot.  These names were probably linked to in the Makefile
        // with the -l option (e.g. `g++ -lsomelibrary someotherlibrary`).
        Set<String> libraryNamesNotFound = getMissingLibraryNames(soFilesFound, compilerOptions.libraryNames);
        LOGGER.debug("Names found in make output but not in project directory: {}", libraryNamesNotFound);
        Set<LibraryGraph> libraryGraphs = tryGetSOFileLibraryGraphs(
            projectRoot, compilerOptions.libraryDirectories, libraryNamesNotFound);
        librariesLinked.addAll(libraryGraphs);
        LOGGER.debug("Final number of .so libraries found: {}", librariesLinked.size());

        // All libraries found are direct dependencies of the Makefile.
        rootGraphBuilder.withDirects(librariesLinked);
        return new LibraryGraphContainer.Builder()
                .withGraph(rootGraphBuilder.build())
                .build();
    }

    @Override
    @Nonnull
    public CollectorData getCollectorData() {
        return new CollectorData.Builder()
                .setCollectorName(getName())
                .build();
    }

    /**
     * Relative -I and -L values are resolved against the project root and normalized, e.g. root
     * /p/app and `-I../inc` give /p/inc. Absolute values stay as they are because Path.resolve
     * returns an absolute argument unchanged. -l names are kept as raw strings.
     */
    static CompilerOptions parseMakeOutputForCompilerOptions(List<String> makeOutput, Path projectPath) {
        CompilerOptions compilerOptions = new CompilerOptions();
        for (String line : makeOutput) {
            // Match the string for each compiler options regex pattern.
            // Use group 1 to grab the appropriate paths/names.
            Set<String> includePaths = extractPathsFromOptions(INCLUDE_NAME_PATTERN, line);
            for (String includePath : includePaths) {
                compilerOptions.includeDirectories.add(projectPath.resolve(includePath).normalize());
            }

            Set<String> libraryPaths = extractPathsFromOptions(LIB_DIRECTORY_PATTERN, line);
            for (String libraryPath : libraryPaths) {
                compilerOptions.libraryDirectories.add(projectPath.resolve(libraryPath).normalize());
            }

            compilerOptions.libraryNames.addAll(extractPathsFromOptions(LIB_NAME_PATTERN, line));
        }
        return compilerOptions;
    }

    /**
     * find() walks non-overlapping matches left to right. Surrounding whitespace and one leading
     * and one trailing quote are stripped, e.g. `"my dir"` becomes `my dir`. Backslash escapes are
     * kept verbatim. Repeated values collapse in the insertion-ordered set.
     */
    static Set<String> extractPathsFromOptions(Pattern pattern, String input) {
        Set<String> extractedPaths = new LinkedHashSet<>();
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            String match = matcher.group(1).trim();
            if (match.startsWith("\"")) match = match.substring(1);
            if (match.endsWith("\"")) match = match.substring(0, match.length() - 1);
            extractedPaths.add(match.trim());
        }
        return extractedPaths;
    }

    /**
     * Try to resolve all the libraryNames, if possible, from the libraryDirectories.
     * If a library name is found, an attempt is made to resolve its relative path.
     * Failure to resolve a symlink using toRealPath() will trigger a NoSuchFileException,
     * (a subclass of IOException).
     * @param libraryDirectories Paths linked to in the output of `make`.
     * @param libraryNames Names of libraries found in the output of `make` but not in
     * the projectRoot.
     * @return the Set of LibraryGraphs found from resolving the libraryNames, based
     * on the libraryDirectories.
     */
    private Set<LibraryGraph> tryGetSOFileLibraryGraphs(File projectRoot,
                                                       Set<Path> libraryDirectories,
                                                       Set<String> libraryNames) throws CollectionException {
        Path projectRootPath = projectRoot.toPath();
        Set<LibraryGraph> libraryGraphs = new HashSet<>();
        try {
            // Append ".so" to each library name, then attempt
            // to find the library and add its LibraryGraph to the return set.
            // Library paths are relativized to projectRoot.
            for (String libraryName : libraryNames) {
                // A name such as "m" becomes "m.so" here and is then looked up as "libm.so". Only
                // this unversioned file name is tried in each directory.
                libraryName += LINUX_SHARED_LIB_EXT;
                for (Path directory : libraryDirectories) {
                    Path libraryPath = directory.resolve("lib" + libraryName);
                    // Both checks are required: the path must exist and pass SOFileVisitor.isELF,
                    // so a non-ELF file with a .so name is passed over and the next directory is
                    // tried.
                    if (Files.exists(libraryPath) && SOFileVisitor.isELF(libraryPath)) {
                        // The analyzer receives the symlink-resolved real path, but the display
                        // name is relativized from the unresolved path, e.g. root /p and
                        // /usr/lib/libm.so give "../usr/lib/libm.so".
                        libraryGraphs.add(SOFileAnalyzer.analyze(
                                libraryPath.toRealPath(), projectRootPath.relativize(libraryPath).toString()));
                        // Only the first directory containing the library is used.
                        break;
                    }
                }
            }
        } catch (IOException ex) {
            // Any I/O failure while resolving one library aborts the whole lookup, and no partial
            // set is returned.
            throw new CollectionException(
                    CollectionErrorType.IO,
                    "An error occurred when resolving library paths.",
                    ex.getMessage()).initCause(ex);
        }
        return libraryGraphs;
    }

    /**
     * @param filesFound The library files found in projectRoot.
     * @param names The Set of library names found in the output of `make`.
     * @return the subset of names not found in the projectRoot
     */
    private Set<String> getMissingLibraryNames(ImmutableSet<Path> filesFound, Set<String> names) {
        // Names that do not fit the lib…so pattern are left unchanged by replaceFirst, e.g.
        // "foo.so" stays "foo.so", so they never cancel a -l name.
        Set<String> namesFound = new HashSet<>();
        for (Path path : filesFound) {
            // "libfoo.so.1.2" is found as "foo", the name -l takes.
            namesFound.add(path.getFileName().toString().replaceFirst("^lib(.+?)\\.so(\\..*)?$", "$1"));
        }
        // Guava returns a view backed by both sets, not a copy.
        return Sets.difference(names, namesFound);
    }

    /**
     * Treats the config files as a work queue: each file read may append the files its include
     * lines match, so paths are gathered in breadth-first discovery order. Queued files that no
     * longer exist are skipped.
     */
    private static Set<Path> getLinkerPaths() throws CollectionException {
        Set<Path> pathsFound = new LinkedHashSet<>();
        List<Path> configFiles = new ArrayList<>();
        configFiles.add(LD_SO_CONF_FILEPATH);
        while (!configFiles.isEmpty()) {
            Path current = configFiles.remove(0);
            if (!Files.exists(current)) {
                continue;
            }
            try (InputStream inputStream = Files.newInputStream(current)) {
                // Each non-comment line is treated as one library path.
                List<String> fileContents = IOUtils.readLines(inputStream, Charset.defaultCharset());
                for(String line : fileContents) {
                    line = line.trim();
                    if (StringUtils.isBlank(line)) continue;
                    if (line.startsWith("include ")) {
                        // Handle included config files; the file name part is used as a glob.
                        Path includePath = Paths.get(line.replaceFirst("include ", "").trim());
                        try (DirectoryStream<Path> pathDirectoryStream =
                                     Files.newDirectoryStream(
                                             includePath.getParent() == null
                                                     ? current.getParent()
                                                     : current.getParent().resolve(includePath.getParent()),
                                             includePath.getFileName().toString())) {
                            for (Path path : pathDirectoryStream) {
                                configFiles.add(path);
                            }
                        }

                    } else if (!line.startsWith("#")) {
                        Path path = Paths.get(line);
                        pathsFound.add(path);
                    }
                }
            } catch (IOException ex) {
                // A failure to read any config file, or to list an include directory, ends the
                // collection with an IO-type CollectionException.
                throw new CollectionException(
                        CollectionErrorType.IO,
                        "This project does not seem to build.\n" +
                                "Because of this, ObbeVia cannot scan it. Please ensure that the project compiles prior to scanning.",
                        ex.getMessage()).initCause(ex);
            }
        }
        return pathsFound;
    }

    private static Set<Path> getLDLibraryPaths() {
        Set<Path> pathsFound = new LinkedHashSet<>();
        String ldLibraryPathValue = System.getenv(LD_LIBRARY_PATH);
        if (StringUtils.isNotBlank(ldLibraryPathValue)) {
            // Segments are taken in order, e.g. "/opt/x/lib:/usr/local/lib" yields those two
            // directories in that order, so the earlier one is searched first.
            String[] values = ldLibraryPathValue.split(":");
            for (String value : values) {
                pathsFound.add(Paths.get(value));
            }
        }
        return pathsFound;
    }

    /**
     * Runs `make clean` and `make`, or reads the output from MAKE_OUTPUT_FILE if it is provided.
     */
    private List<String> buildProject(Path projectRoot) throws CollectionException {
        // Prepare to build the project.
        // Use the user's target if necessary.
        String buildTarget = (String) getOrDefault(attributes,
                "MAKE_BUILD_TARGET",
                DEFAULT_BUILD_TARGET);
        String cleanTarget = (String) getOrDefault(attributes,
                "MAKE_CLEAN_TARGET",
                DEFAULT_CLEAN_TARGET);
        LOGGER.debug("buildTarget: {}, cleanTarget: {}", buildTarget, cleanTarget);

        // The clean command always names a target, "clean" by default, while the build command
        // adds its target only when one is set.
        List<String> cleanCommand = Lists.newArrayList(makeBin.getAbsolutePath(), cleanTarget);
        List<String> buildCommand = Lists.newArrayList(makeBin.getAbsolutePath());
        if (StringUtils.isNotBlank(buildTarget)) {
            buildCommand.add(buildTarget);
        }

        List<String> makeOutput;
        // Grab the make output.
        String userMakeOutputFile = (String) getOrDefault(attributes,
                "MAKE_OUTPUT_FILE",
                "");
        // A user-supplied output file, resolved against the project root, replaces both make runs
        // entirely, so nothing is cleaned or built.
        if (StringUtils.isNotBlank(userMakeOutputFile)) {
            try (InputStream inputStream = Files.newInputStream(projectRoot.resolve(userMakeOutputFile))) {
                makeOutput = IOUtils.readLines(inputStream, Charset.defaultCharset());
            } catch (IOException ex) {
                throw new CollectionException(
                        CollectionErrorType.IO,
                        "Unable to read '" + userMakeOutputFile + "' for make output.",
                        ex.getMessage()).initCause(ex);
            }
        } else {
            // The clean run is for its side effect only and its output is discarded. A clean build
            // makes make print every compile and link line again, not just the outdated ones.
            CollectorUtils.launchProcess(cleanCommand, projectRoot.toFile(), null, LOGGER);
            Map<String, String> buildEnvVars = new HashMap<>();
            // VERBOSE=1 and V=1 make Makefiles that hide commands behind these variables print
            // full compiler lines, which the -I/-L/-l patterns need.
            buildEnvVars.put("VERBOSE", "1");
            buildEnvVars.put("V", "1");
            makeOutput = CollectorUtils.launchProcess(buildCommand, projectRoot.toFile(), buildEnvVars, LOGGER);
        }
        LOGGER.debug("Finished building project.");
        return makeOutput;
    }

    private ImmutableSet<Path> searchSOFilesInProjectRoot(Path projectRoot) throws CollectionException {
        LOGGER.debug("Searching {} for .so files to analyze.", projectRoot);
        // The visitor collects the .so files it accepts during the walk; getFiles() returns them
        // as an immutable set used both for analysis and for the missing-name check.
        SOFileVisitor soFileVisitor = new SOFileVisitor(new HashSet<>(), LOGGER);
        try {
            Files.walkFileTree(projectRoot, soFileVisitor);
        } catch (IOException ex) {
            throw new CollectionException(
                    CollectionErrorType.IO,
                    "An IOException occurred while searching projectRoot for .so files.\n" +
                        "Run with --debug to print the stacktrace.").initCause(ex);
        }
        return soFileVisitor.getFiles();
    }

    /**
     * The first name in MAKEFILE_NAMES that exists is stored as a side effect. When none exists,
     * makeFile keeps its previous value.
     */
    private boolean checkMakefileExists(File projectPath) {
        for (String makefileName : MAKEFILE_NAMES) {
            if (Files.exists(projectPath.toPath().resolve(makefileName))) {
                makeFile = makefileName;
                return true;
            }
        }
        return false;
    }

    private static Object getOrDefault(ImmutableMap<String, Object> attributes, String key, Object defaultValue) {
        // ImmutableMap never stores null values, so a present key always yields a non-null value
        // and only a missing key falls back to the default.
        return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
    }
}
