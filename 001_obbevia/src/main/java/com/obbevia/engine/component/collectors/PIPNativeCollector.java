/*
 * Builds the dependency graph of a pip-based Python project by running a downloaded helper script
 * with the local Python interpreter. makeGraphBuildingProcess resolves the interpreter, checks the
 * Python and pip requirements, fetches the script for a version taken from the environment or the
 * client, and assembles the command line from the collector attributes. The superclass starts that
 * process and reads the graph file it writes; a non-zero exit comes back through
 * handleNonZeroProcessExit, which maps the script's exit codes to error types and messages.
 * supports and systemIsReady run the same file and interpreter checks before collection.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.PythonFileVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.util.io.IO;
import com.obbevia.util.system.SystemInfo;
import com.obbevia.util.system.SystemInfoResults;
import com.obbevia.util.system.SystemItem;
import com.obbevia.util.system.SystemItemRequirementNotMetException;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link JsonComponentGraphNativeCollector} that functions on PIP
 * requirements.txt files. This collector uses a custom script to generate the
 * relevant dependency information.
 */
public class PIPNativeCollector extends JsonComponentGraphNativeCollector {

    // This is a setup.py file, or a "requirements.txt"-shaped file. This is
    // extremely brittle when compared to a project's dependencies, but PIP
    // doesn't give us too much to work with.
    private static final ImmutableSet<String> FILES_OF_INTEREST = new ImmutableSet.Builder<String>()
            .add("setup.py", "requirements.txt", "requirements-dev.txt", "dev-requirements.txt")
            .build();

    private static Logger LOGGER = LoggerFactory.getLogger(PIPNativeCollector.class);
    /**
     * Format for the helper script's download URL; makeGraphBuildingProcess fills the single %s
     * with the resolved depy version.
     */
    private static final String DEPY = "https://downloads.acme-scanner.example/depy/%s/depy.py";

    /**
     * Local home directory under which the graph building script is stored.
     */
    private static File srcclrHome = Paths.get(System.getProperty("user.home"), ".srcclr").toFile();

    /**
     * Environment variable the child script reads for its log level; it is set only when this
     * class's logger has debug enabled.
     */
    public static final String DEPY_LOGGING_LEVEL = "DEPY_LOGGING_LEVEL";
    /**
     * Environment variable that carries the PIP_EXTRA_FLAGS attribute through to the child script
     * unchanged.
     */
    public static final String DEPY_EXTRA_PIP_FLAGS = "DEPY_EXTRA_PIP_FLAGS";

    /**
     * The two items that testRequirements queries in one call and then assesses one by one.
     */
    private static final Set<SystemItem> systemItems = Sets.newHashSet(SystemItem.PYTHON, SystemItem.PIP);

    public PIPNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, "PIP", attributes);
    }

    /**
     * Tests requirements for running this collector.
     * 
     * @throws CollectionException If any requirements aren't met.
     */
    private void testRequirements() throws CollectionException {
        // Failing to query the system is treated as "unknown" rather than "not met", so collection
        // still goes ahead; only a failed assessment of a requirement aborts.
        SystemInfoResults results;
        try {
            results = SystemInfo.performOnItems(systemItems);
        } catch (IOException e) {
            LOGGER.warn("Couldn't check the PIP collector's requirements, trying to continue anyway.");
            return;
        }
        try {
            // PYTHON is assessed before PIP, so when both are missing only the Python failure's
            // message reaches the CollectionException.
            SystemItem.PYTHON.assess(results);
            SystemItem.PIP.assess(results);
        } catch (SystemItemRequirementNotMetException e) {
            // Wrapped as a SYSTEM error with empty output, because no process has run yet.
            throw new CollectionException(CollectionErrorType.SYSTEM,
                    "Some system requirements for PIP scanning not met: " + e.getMessage(), "");
        }
    }

    private String getDepyVersion() throws IOException {
        // A SRCCLR_DEPY_VERSION environment variable overrides the version and skips the client
        // call altogether, which makes a script version easy to pin.
        String depyVersion = System.getenv("SRCCLR_DEPY_VERSION");

        if (depyVersion != null) {
            return depyVersion;
        }

        // Otherwise the inherited client is asked which PIP generation version matches the
        // serializer generation this engine writes.
        return this.client.getGenerationVersion(BuildSystemClientType.PIP, LibraryGraphSerializer.getCurrentGeneration());
    }


    @Override
    protected Process makeGraphBuildingProcess(File projectRoot, File graphFile, boolean useFallback)
            throws CollectionException, IOException {
        final String exeName = "python";
        // The interpreter is resolved before the requirement checks and the download, so a missing
        // python fails fast with a CollectionException and nothing is fetched.
        File pythonExe = CollectorUtils.resolveExeOrThrow(exeName);
        testRequirements();

        // This may reach the client over the network; an IOException here propagates to the caller
        // instead of becoming a CollectionException.
        String depyVersion = getDepyVersion();

        URL depyURL = new URL(String.format(DEPY, depyVersion));
        // The local copy's file name includes the version, so different versions are stored side
        // by side.
        File depyFile = getDepyFile(depyURL, depyVersion);

        ProcessBuilder processBuilder = new ProcessBuilder();
        // Environment variables from the attributes are copied first; the DEPY_* variables added
        // after the command is set are written on top of them.
        CollectorUtils.populateEnvVars(this.attributes, processBuilder);

        // The script runs with the project as its working directory, and the root is also passed
        // as the last argument.
        processBuilder.directory(projectRoot);

        final ArrayList<String> commandPieces = new ArrayList<>();
        // Fixed prefix: interpreter, script path, and "--out" followed by the graph file that the
        // superclass reads back.
        commandPieces.addAll(
                Arrays.asList(pythonExe.getAbsolutePath(), depyFile.toString(), "--out", graphFile.getAbsolutePath()));

        // Optional flags come after the fixed prefix in this order. For example, attributes
        // {SYSTEM_SITE_PACKAGES: "true"} give [python, depy-<v>.py, --out, <graph>,
        // --system-site-packages, <root>].
        maybeAddPipRequirementsArgument(commandPieces, this.attributes);
        maybeAddSystemSitePackages(commandPieces, this.attributes);
        maybeAddUseSystemPipArgument(commandPieces, this.attributes);

        // The project root is always the last argument, after every optional flag.
        commandPieces.add(projectRoot.getAbsolutePath());

        LOGGER.debug("Command: {}", commandPieces);

        processBuilder.command(commandPieces);

        // Passes this JVM's debug state on, so the script logs at DEBUG exactly when this
        // collector does.
        maybeAddDebugEnvironmentVariable(processBuilder.environment(), LOGGER.isDebugEnabled());

        maybeAddExtraFlagsEnvironmentVariable(processBuilder.environment());

        return processBuilder.start();
    }

    /**
     * The attribute value is cast straight to String, so it must be given as a String.
     */
    void maybeAddExtraFlagsEnvironmentVariable(Map<String, String> environment) {
        if (this.attributes.containsKey("PIP_EXTRA_FLAGS")) {
            environment.put(PIPNativeCollector.DEPY_EXTRA_PIP_FLAGS, (String) this.attributes.get("PIP_EXTRA_FLAGS"));
        }
    }

    static void maybeAddDebugEnvironmentVariable(Map<String, String> environment, boolean debug) {
        if (debug) {
            environment.put(PIPNativeCollector.DEPY_LOGGING_LEVEL, "DEBUG");
        }
    }

    @Override
    public String getName() {
        return "PIP";
    }

    /**
     * Checks the projectPath to see if there is a PIP requirements file. Will
     * return true if so, and false if not.
     */
    @Override
    public boolean supports(File projectPath) {
        // Any one of the fixed file names directly in the project folder is enough to claim the
        // project.
        for (String filename : FILES_OF_INTEREST) {
            if (CollectorUtils.fileExistsWithinFolder(projectPath, filename)) {
                return true;
            }
        }
        // We may also have been given a specific requirements file to look at,
        // in which case we check that it exists.
        return attributesRequirementsFileExists();
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        // Turns the same fixed file names into the patterns used to spot PIP projects.
        return CollectorUtils.regexifyFileNames(PIPNativeCollector.FILES_OF_INTEREST);
    }

    @Override
    public boolean systemIsReady(File dir) {
        String exeName = "python";
        try {
            // Same checks as makeGraphBuildingProcess, except that here a missing interpreter
            // carries a hint to run the PIP self-test; the dir argument is not used.
            CollectorUtils.resolveExeOrThrow(exeName,
                    "Please run:\n" + "  srcclr test --pip\n" + "to confirm that your system can build and scan "
                            + "Python projects.");
            testRequirements();
            return true;
        } catch (CollectionException e) {
            // Failures are reported on the log stream as engine-configuration issues and turned
            // into false, so callers get a yes/no answer instead of an exception.
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
            return false;
        }
    }

    private boolean attributesRequirementsFileExists() {
        // Unlike maybeAddPipRequirementsArgument, this only checks that the path exists, so a
        // directory also counts here.
        File file = attributeToFile(this.attributes, "PIP_REQUIREMENTS_FILE");
        return (file != null && file.exists());
    }

    @Override
    protected void handleNonZeroProcessExit(int exitCode, String projectRoot, String output)
            throws CollectionException {
        CollectionErrorType errType;
        String errMsg;
        // Each exit code the script is known to return gets its own error type and advice: 2 and
        // 100 are SYSTEM, 3 is PACKAGE_MANAGER, 101 is SYSTEM with a Python version hint, and any
        // other code is UNKNOWN.
        switch (exitCode) {
        case 2:
            errType = CollectionErrorType.SYSTEM;
            errMsg = "Acme Scanner couldn't scan the project located at:\n" + projectRoot + "\n\n"
                    + "A configuration error occurred while attempting to run a Python scan.\n"
                    + "We suggest the following:\n"
                    + "1) Ensure that your dependencies file (e.g. requirements.txt) is not corrupted and can be read.\n"
                    + "2) Check that your network is working.";
            break;
        case 3:
            errType = CollectionErrorType.PACKAGE_MANAGER;
            errMsg = "Acme Scanner couldn't scan the project located at:\n" + projectRoot + "\n\n"
                    + "An error occurred while attempting to collect Python package information.\n"
                    + "We suggest the following:\n"
                    + "1) Ensure that your dependencies file (e.g. requirements.txt) is not corrupted and can be read.\n"
                    + "2) Check that your network is working and you can access PyPi.";
            break;
        case 100:
            errType = CollectionErrorType.SYSTEM;
            errMsg = "Acme Scanner couldn't scan the project located at:\n" + projectRoot + "\n\n"
                    + "The Acme Scanner scan was not able to run Python on the machine.\n" + "We suggest the following:\n"
                    + "1) Ensure that Python is executable and not corrupted.";
            break;
        case 101:
            errType = CollectionErrorType.SYSTEM;
            errMsg = "Acme Scanner couldn't scan the project located at:\n" + projectRoot + "\n\n"
                    + "The Acme Scanner scan requires Python 2.6 or later and we could not find\n"
                    + "a compatible version on the machine.\n" + "We suggest the following:\n"
                    + "1) Ensure a compatible version of Python is installed.\n"
                    + "2) The Python binary can be found on PATH.";
            break;
        default:
            errType = CollectionErrorType.UNKNOWN;
            errMsg = "An error occurred during Python component scanning for the project located at:\n" + projectRoot
                    + "\n\n"
                    + "While we are unsure of the exact reasons for this error, we suggest the following:\n"
                    + "1) Ensure Python>=2.6 is installed and can be found on PATH.\n"
                    + "2) Ensure that your dependencies file (e.g. requirements.txt) is not corrupted and can be read.\n"
                    + "3) Check that your network is working and you can access PyPi.";
            break;
        }
        // Every path throws; the process output goes along as the exception's third argument.
        throw new CollectionException(errType, errMsg, output);
    }

    /**
     * Representative support measure. Looks for the presence of Python files
     */
    @Override
    public boolean isMethodsSupported(File projectRoot) {
        try {
            // Walks the whole tree below the canonical project path and counts as supported when
            // the visitor collected at least one file.
            FileTypeVisitor visitor = PythonFileVisitor.getVisitor();
            Files.walkFileTree(Paths.get(projectRoot.getCanonicalPath()), visitor);
            return !visitor.getFiles().isEmpty();
        } catch (Exception ex) {
            logStream.log("com.srcclr.evidence.info", Stage.EVIDENCE_COLLECTION,
                    "Unable to determine vulnerable methods support, skipping.");
            LOGGER.error("Couldn't scan for python files.", ex);
            return false;
        }
    }

    static void maybeAddSystemSitePackages(List<String> commandPieces, Map<String, Object> attributes) {
        // A missing attribute gives null, and null or false both leave the flag out.
        Boolean includeSystemSitePackages = attributeToBoolean(attributes, "SYSTEM_SITE_PACKAGES");
        if (null != includeSystemSitePackages && includeSystemSitePackages) {
            commandPieces.add("--system-site-packages");
        }
    }

    static void maybeAddUseSystemPipArgument(List<String> commandPieces, Map<String, Object> attributes) {
        // Same rule as the site-packages flag: the flag is added only for Boolean true or a string
        // parsing to true.
        Boolean useSystemPIP = attributeToBoolean(attributes, "USE_SYSTEM_PIP");
        if (null != useSystemPIP && useSystemPIP) {
            commandPieces.add("--use-system-pip");
        }
    }

    static void maybeAddPipRequirementsArgument(List<String> commandPieces, Map<String, Object> attributes)
            throws IOException {

        // No attribute, or an empty string, means there is no explicit requirements file, and the
        // command gets no -r argument.
        final File pipRequirementsFile = attributeToFile(attributes, "PIP_REQUIREMENTS_FILE");

        if (null == pipRequirementsFile) {
            return;
        }

        final String pipRequirementsFileStr = pipRequirementsFile.toString();

        // The checks run in order (exists, then regular file, then readable), so the message names
        // the first problem found; each one throws IOException rather than CollectionException.
        if (!pipRequirementsFile.exists()) {
            // Throw an error since they specified a pipRequirementsFile and it does not
            // exist.
            final String errorMsg = String.format(
                    "The pip requirements path %s specified to the Acme Scanner scan does not exist.",
                    pipRequirementsFileStr);
            throw new IOException(errorMsg);
        }

        if (!pipRequirementsFile.isFile()) {
            // Throw an error since the provided pipRequirementsFile does not map to a file.
            final String errorMsg = String.format(
                    "The pip requirements path \"%s\" specified to the Acme Scanner scan is not a file.%n"
                            + "Please point this path at the PIP requirements file itself.",
                    pipRequirementsFileStr);
            throw new IOException(errorMsg);
        }

        if (!pipRequirementsFile.canRead()) {
            // Throw an error since they do not have permission to read this file.
            final String errorMsg = String.format(
                    "The pip requirements path \"%s\" specified to the Acme Scanner scan cannot be read.%n"
                            + "Please check its read permissions.",
                    pipRequirementsFileStr);
            throw new IOException(errorMsg);
        }

        // Passes the path as given in the attribute, not made absolute, so a relative path is
        // resolved against the project root, which is the child's working directory.
        commandPieces.add("-r");
        commandPieces.add(pipRequirementsFileStr);
    }

    File getDepyFile(URL depyURL, String depyVersion) throws IOException {
        // Script copies live in a depy subdirectory of the per-user hidden directory under the
        // home directory.
        File depyDirFile = new File(srcclrHome, "depy");

        // Stored as depy-<version>.py and limited to owner read and write permissions.
        return IO.downloadFileIntoDir(
                depyURL,
                String.format("depy-%s.py", depyVersion),
                depyDirFile,
                EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                false);
    }

    /**
     * Returns null for a missing key, so callers can tell "unset" from false; strings go through
     * Boolean.parseBoolean, so "TRUE" is true and "yes" is false.
     */
    private static Boolean attributeToBoolean(Map<String, Object> attributes, String key) {
        Object obj = attributes.get(key);
        if (obj == null) {
            return null;
        }

        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof String) {
            return Boolean.parseBoolean((String) obj);
        }
        // Any other type is a caller error and fails with IllegalArgumentException naming the key
        // and the type found.
        throw new IllegalArgumentException(
                String.format("Expected a String or Boolean for %s, but found %s", key, obj.getClass()));
    }

    // Attributes are sometimes Strings instead of Files. Just check if the user
    // gave a Java object, and if not, unbox and cast
    private static File attributeToFile(Map<String, Object> attributes, String key) {
        Object obj = attributes.get(key);
        if (obj == null) {
            return null;
        }

        if (obj instanceof File) {
            return (File) obj;
        } else if (obj instanceof String) {
            String str = obj.toString();
            // An empty string is treated like a missing key and gives null, so an unset text field
            // never turns into a File for the empty path.
            return str.isEmpty() ? null : new File(str);
        }
        throw new IllegalArgumentException(
                String.format("Expected a String or File for %s, but found %s", key, obj.getClass()));
    }

}
