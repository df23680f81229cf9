/*
 * Collects a library graph by running Ant on a project's build.xml. collect first resolves the ant
 * executable and copies a bundled plugin jar to a temp file. It then writes a copy of build.xml
 * that adds a taskdef for the plugin's task and a scan target, which may depend on configured
 * build steps. Ant runs that copy with the scan target, the plugin writes graph JSON to the path
 * passed in HEADLESS_OUTPUT_FILE, and collect reads it back. Settings come from the attributes
 * map. supports and systemIsReady are the checks made before collect.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.ClassFileVisitor;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AntNativeCollector implements NativeCollector {

    private static final String DEFAULT_BUILD_FILE_NAME = "build.xml";
    /**
     * One constant serves as both the taskdef name and the element name inside the scan target,
     * which keeps the two in step.
     */
    private static final String DEFAULT_SCAN_TASKDEF_NAME = "ObbeViaScanTaskDef";
    private static final String DEFAULT_SCAN_TARGET_NAME = "ObbeViaScan";
    /**
     * Written into the taskdef classname, so it must name a task class that exists in the bundled
     * jar.
     */
    private static final String OBBEVIA_SCAN_CLASSNAME = "com.obbevia.plugins.ScanAntTask";

    private static final Logger LOGGER = LoggerFactory.getLogger(AntNativeCollector.class);
    private final LogStream logStream;
    /**
     * The directive values read from this map are cast to String, so a non-String value under one
     * of those keys throws ClassCastException.
     */
    private final ImmutableMap<String, Object> attributes;
    private final boolean enabled;

    public AntNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.attributes = attributes;
        // Boolean.valueOf is true only for "true" in any case, so a missing key ("null") or any
        // other value leaves the collector enabled.
        this.enabled = !Boolean.valueOf(String.valueOf(attributes.get("DISABLE_ANT")));
    }

    @Override
    public boolean supports(final File projectPath) {
        // When disabled, the build file is not checked at all.
        if (!enabled) {
            return false;
        }
        return CollectorUtils.fileExistsWithinFolder(projectPath, DEFAULT_BUILD_FILE_NAME);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(DEFAULT_BUILD_FILE_NAME);
    }

    /**
     * build.xml directly under the project root is the only build file name this collector looks
     * for.
     */
    private String getBuildFile(final File projectPath) {
        return Paths.get(projectPath.getAbsolutePath(), DEFAULT_BUILD_FILE_NAME).toString();
    }

    @Override
    public String getName() {
        return "Ant";
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        try {
            // Walks the whole project tree. Methods are supported when the visitor collected at
            // least one file.
            final FileTypeVisitor visitor = ClassFileVisitor.getVisitor();
            final Path cwd = Paths.get(projectRoot.getCanonicalPath());
            Files.walkFileTree(cwd, visitor);
            return !visitor.getFiles().isEmpty();
        } catch (Exception ex) {
            logStream.log(
                    "com.srcclr.evidence.info",
                    Stage.EVIDENCE_COLLECTION,
                    "Unable to determine vulnerable methods support, skipping.");

            LOGGER.error("Couldn't scan for class files in AntNativeCollector.", ex);
            return false;
        }
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        if (!enabled) {
            LOGGER.debug("Skipping Ant because currently disabled");
            return false;
        }

        LOGGER.debug("Checking whether Ant system is ready.");

        try {
            // Readiness checks only that the ant executable resolves; build.xml is checked later,
            // in collect.
            resolveAntExeOrThrow();
            LOGGER.debug("Able to resolve Ant exe.");
            return true;

        } catch (CollectionException e) {
            // On failure the resolver's message goes to the log stream as an engine configuration
            // issue.
            logStream.log(
                    "com.srcclr.engineconfig.issue",
                    Stage.ENGINE_CONFIGURATION,
                    e.getMessage());
            return false;
        }
    }

    @Override
    public LibraryGraphContainer collect(File projectRoot)
            throws CollectionException {

        /* 1. Resolve antExe from CUSTOM_ANT_EXEC or from 'which' */
        final File antExe = resolveAntExeOrThrow();
        LOGGER.debug("Using antExe: " + antExe.getAbsolutePath());


        /* 2. Use build file at projectRoot/build.xml (default)
         *    If buildFile doesn't exist or is not a file, throw Exception.
         */
        final File buildFile = new File(getBuildFile(projectRoot));
        // The existence check comes before the isFile check, so a directory named build.xml gets
        // the "is not a file" message.
        if (!buildFile.exists()) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                    buildFile.getAbsolutePath() + " does not exist.");
        }

        if (!buildFile.isFile()) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                    buildFile.getAbsolutePath() + " is not a file.");
        }
        LOGGER.debug("Using buildFile: " + buildFile.getAbsolutePath());


        /* 3. Get scanTarget and buildSteps from ANT_BUILD_STEPS
         *    If empty, use default 'ObbeViaScan' and 'skipBuild' = true;
         *    If not empty, use 'ObbeViaScan' target, and define it to depend
         *      on ANT_BUILD_STEPS
         *      if the target and targets listed in buildSteps are not defined
         *      in the buildFile, the headless-scan ant target will throw
         *      BuildException and let us know about this error.
         */
        final String scanTargetName = DEFAULT_SCAN_TARGET_NAME;
        // A missing or whitespace-only ANT_BUILD_STEPS becomes empty, which turns skipBuild on.
        final String buildSteps = Strings.nullToEmpty((String) attributes.get("ANT_BUILD_STEPS")).trim();
        LOGGER.debug("buildSteps: " + buildSteps);
        final boolean skipBuild = buildSteps.isEmpty();
        LOGGER.debug("skipBuild: " + skipBuild);


        /* 4. We bundle the ant plugin with the engine; its task writes the
         *    libraryGraph to an output file.
         *    For us to access this task, we need to add this bundled jar to the
         *    buildFile in a taskdef, and also create our own target for the use
         *    of the headless-scan mode.
         *    To do this, we add the jar into a temp jarFile and write the
         *    modified buildDoc into a temp buildFile.
         */
        final File tmpJarFile = createTmpJarFile();
        // The jar must be written first, because its absolute path is put into the taskdef
        // classpath of the generated build file.
        final File tempBuildFile = createBuildFileWithScanTarget(buildFile, scanTargetName, tmpJarFile, buildSteps);

        /* 5. Extract custom ivy settings filename.
         */
        final String customIvySettingsXmlFilename = (String) attributes.get("IVY_SETTINGS_FILENAME");
        // May be null; it is forwarded to Ant only when it is not blank.
        LOGGER.debug("customIvySettingsXmlFilename: {}", customIvySettingsXmlFilename);


        /* 6. Launch Ant process and collect libraryGraph information from it using
         *    tempBuildFile and/or scanTarget
         */
        return launchAntProcessAndGetLibraryGraphContainer(
                projectRoot, antExe, tempBuildFile, scanTargetName, skipBuild, customIvySettingsXmlFilename);
    }

    /**
     * Each call creates a new temp file, removed at JVM exit. The plugin jar is copied into it
     * from the classpath root under the name SRCCLR_ANT_PLUGIN_JAR.
     */
    private File createTmpJarFile() throws CollectionException {
        File tmpJarFile = null;
        try {
            tmpJarFile = File.createTempFile("srcclr-tmp-ant-plugin", ".jar");
            tmpJarFile.deleteOnExit();
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "Error while creating tmp Jar file: " + e.getMessage())
                    .initCause(e);
        }
        LOGGER.debug("tmp file for jar created: " + tmpJarFile.getAbsolutePath());

        try (final InputStream inputStream = AntNativeCollector.class.getResourceAsStream("/" + SRCCLR_ANT_PLUGIN_JAR)) {
            Files.copy(inputStream, tmpJarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "Error while writing tmp Jar file: " + e.getMessage())
                    .initCause(e);
        }
        LOGGER.debug("tmp jar file written");
        return tmpJarFile;
    }

    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        // The collector data carries only the name "Ant".
        return new CollectorData.Builder()
                .setCollectorName(getName())
                .build();
    }

    /**
     * Parses the project's build file, appends a taskdef and a scan target to its root element,
     * and writes the result to a new temp file. The original build.xml is never modified. The copy
     * sits in the same directory as build.xml, so Ant resolves relative paths and the default
     * basedir as it would for the original.
     */
    private File createBuildFileWithScanTarget(File buildFile, String scanTargetName, File jarFile, String buildSteps) throws CollectionException {
        final File buildFileDirectory = new File(FilenameUtils.getFullPath(buildFile.getAbsolutePath()));
        LOGGER.debug("buildFileDirectory: " + buildFileDirectory.getAbsolutePath());

        try {
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final Document doc = dBuilder.parse(buildFile);
            // Merges adjacent text nodes in the parsed tree before it is changed.
            doc.getDocumentElement().normalize();

            /* This block of code make the following addition to the document
               xml object:

             1. Adds a taskdef
                <taskdef name="ObbeViaScanTaskDef"
                         classname="com.obbevia.plugins.ScanAntTask"
                         classpath="classpathToBundledJarFile" />

            2. Adds a target for running on the headless-scan mode
                 <!-- Additional attributes can be added, such as depends -->
                <target name="ObbeViaScan">
                     <ObbeViaScanTaskDef /> <!-- Task used -->
                </target>
             */
            final Element projectNode = doc.getDocumentElement();

            final Element taskDefElement = doc.createElement("taskdef");
            taskDefElement.setAttribute("name", DEFAULT_SCAN_TASKDEF_NAME);
            taskDefElement.setAttribute("classname", OBBEVIA_SCAN_CLASSNAME);
            taskDefElement.setAttribute("classpath", jarFile.getAbsolutePath());
            // Placed directly under the project element, so the task is defined at top level and
            // the scan target can use it.
            projectNode.appendChild(taskDefElement);

            final Element targetElement = doc.createElement("target");
            targetElement.setAttribute("name", scanTargetName);
            targetElement.setAttribute("description", "Scan target created by ObbeVia");
            if (!Strings.isNullOrEmpty(buildSteps)) {
                // Ant reads depends as a comma-separated list. For example, "clean,compile" runs
                // clean and then compile before the scan task.
                targetElement.setAttribute("depends", buildSteps);
            }

            // An element named after the taskdef invokes the plugin task inside the target.
            Element taskElement = doc.createElement(DEFAULT_SCAN_TASKDEF_NAME);
            targetElement.appendChild(taskElement);
            projectNode.appendChild(targetElement);


            /* We create a new buildFile using our modified doc */

            final File tempBuildFile = File.createTempFile("srcclr", ".build.xml", buildFileDirectory);
            tempBuildFile.deleteOnExit();

            LOGGER.debug("tempBuildFile created: " + tempBuildFile);
            final DOMSource source = new DOMSource(doc);

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            final Transformer transformer = transformerFactory.newTransformer();
            final StreamResult result = new StreamResult(tempBuildFile);
            // A transformer with no stylesheet copies the DOM unchanged into the temp file.
            transformer.transform(source, result);

            return tempBuildFile;

        } /* No tempBuildFile is returned & CollectionException is thrown for these */
        catch (ParserConfigurationException e) {
            // Parser configuration, SAX and transformer failures become PARSE errors; only
            // IOException becomes an IO error.
            throw new CollectionException(CollectionErrorType.PARSE,
                    "Error while parsing buildFile: " + e.getMessage())
                    .initCause(e);
        } catch (SAXException e) {
            throw new CollectionException(CollectionErrorType.PARSE,
                    "SAXException while parsing buildFile: " + e.getMessage())
                    .initCause(e);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "IOException while parsing buildFile: " + e.getMessage())
                    .initCause(e);
        } catch (TransformerException e) {
            throw new CollectionException(CollectionErrorType.PARSE,
                    "Unable to write modified xml DOM into new build file: " + e.getMessage())
                    .initCause(e);
        }
    }

    private LibraryGraphContainer launchAntProcessAndGetLibraryGraphContainer(
            File projectRoot,
            File antExe,
            File tempBuildFile,
            String scanTargetName,
            final Boolean skipBuild,
            @Nullable final String ivySettingsFilename) throws CollectionException {

        final File graphFile;

        // Create tmp graph file to store the library graph information.
        try {
            // A fresh file for each run, so graph output from an earlier scan is never read.
            graphFile = File.createTempFile("graph-", ".json");
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "Error while creating temp graph file: " + e.getMessage());
        }
        graphFile.deleteOnExit();
        LOGGER.debug("Temp graph file: " + graphFile.getAbsolutePath());



        final ProcessBuilder pb = new ProcessBuilder();
        // Map.put replaces values, so the entries put below override any same-named variables set
        // here, and because environment() is the builder's live map they reach the Ant process.
        CollectorUtils.populateEnvVars(attributes, pb);

        Map<String, String> additionalEnvVars = pb.environment();
        if (additionalEnvVars == null) {
            additionalEnvVars = new HashMap<>();
        }
        // The plugin writes the graph to this path; it is read only after Ant exits with code 0.
        additionalEnvVars.put("HEADLESS_OUTPUT_FILE", graphFile.getAbsolutePath());
        if (StringUtils.isNotBlank(ivySettingsFilename)) {
            additionalEnvVars.put("IVY_SETTINGS_FILENAME", ivySettingsFilename);
        }

        // ANT_SKIP_BUILD and ANT_LIB_DIR are set only when no build steps were configured.
        if (skipBuild) {
            additionalEnvVars.put("ANT_SKIP_BUILD", skipBuild.toString());

            String antLibDir = (String) attributes.get("ANT_LIB_DIR");
            if (Strings.isNullOrEmpty(antLibDir)) {
                // Without ANT_LIB_DIR, the project root is used as the library directory.
                antLibDir = projectRoot.getAbsolutePath();

            } else {
                LOGGER.debug("antLibDir before process: " + antLibDir);

                // Each comma-separated entry is trimmed, blank entries are dropped, and the rest
                // are resolved against the project root and normalized. With root /p, " lib,
                // ,ext/../jars " becomes "/p/lib,/p/jars".
                final String[] tokens = antLibDir.split(",");
                final List<String> processedTokens = new ArrayList<>(tokens.length);
                for (final String token : tokens) {
                    if (!Strings.isNullOrEmpty(token.trim())) {
                        processedTokens.add(
                                Paths.get(projectRoot.getAbsolutePath(), token.trim())
                                        .normalize()
                                        .toAbsolutePath()
                                        .toString());
                    }
                }

                antLibDir = Joiner.on(",").join(processedTokens);
                LOGGER.debug("antLibDir after process: " + antLibDir);
            }

            additionalEnvVars.put("ANT_LIB_DIR", antLibDir);
        }


        // Ant runs in the project root. redirectErrorStream merges stderr into the input stream,
        // so error output is logged with the compilation output.
        pb.directory(projectRoot);
        pb.redirectErrorStream(true);


        final List<String> commands = Lists.newArrayList(antExe.getAbsolutePath());
        // The -v flag makes Ant list the commands of each target, which puts compilation errors in
        // the captured output checked below.
        commands.add("-v"); // For verbosity when launching ant

        if (tempBuildFile != null) {
            /* Only true if there are no errors from modifying build.xml */
            LOGGER.debug("Using temp build file generated: " + tempBuildFile.getAbsolutePath());
            // Points Ant at the generated copy, the only file that defines the scan target.
            commands.add("-buildfile");
            commands.add(tempBuildFile.getAbsolutePath());
        }

        // The scan target comes last on the command line, so Ant runs it together with any targets
        // it depends on.
        commands.add(scanTargetName);
        pb.command(commands);


        final Process antProcess;
        try {
            // A start failure, such as an unrunnable executable, becomes an IO error.
            antProcess = pb.start();
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO, "Error while running Ant target: " + e.getMessage());
        }

        /* stdin is not being used by the process, so close*/
        IOUtils.closeQuietly(antProcess.getOutputStream());

        /* We will send the stdout and stderr to logStream separately.
         *  Because we use -v flag, commands associated with target displayed.
         *  We can therefore use stdout to check for compilation errors.
         */

        /* antProcess.getInputStream() is BuilderOutput
                  .getErrorStream() is not being used as of now */
        final Future<String> outputFuture
                = CollectorUtils.readAsync(
                antProcess.getInputStream(),
                logStream,
                LOGGER,
                "com.srcclr.evidence.compilation",
                Stage.EVIDENCE_COLLECTION);
        // The second reader covers the error stream under the info key.
        CollectorUtils.readAsync(
                antProcess.getErrorStream(),
                logStream,
                LOGGER,
                "com.srcclr.evidence.info",
                Stage.EVIDENCE_COLLECTION);

        /* Get return code from the antProcess */
        final int result;
        final String output;
        try {
            // Waits for Ant to exit, then for the output reader, so the output text is complete
            // before it is checked.
            result = antProcess.waitFor();
            output = outputFuture.get();
            // A nonzero exit fails the collection, and the full output is attached as the error
            // log. If the output contains the appengine.sdk message, a hint about that variable is
            // added.
            if (result != 0) {
                String errorMessage =
                        "Encountered errors while collecting component information for Ant project.";
                if (output.contains("Please define the appengine.sdk property")) {
                    errorMessage = "Please set the environmental variable 'appengine.sdk' to point to your App Engine SDK folder";
                }

                LOGGER.error(errorMessage);
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                        "This project does not seem to build.\n"
                                + "Because of this, ObbeVia cannot scan it. Please ensure that the project compiles prior to scanning."
                                + (output.contains("Please define the appengine.sdk property") ? "\n" + errorMessage : ""),
                        output);
            }

        } catch (InterruptedException e) {
            // Kills the Ant process so an interrupted wait does not leave it running.
            antProcess.destroy();
            throw new CollectionException(CollectionErrorType.UNKNOWN,
                    "InterruptedException while getting result code and output from antProcess: " + e.getMessage());
        } catch (ExecutionException e) {
            throw new CollectionException(CollectionErrorType.UNKNOWN,
                    "ExecutionException while getting result code and output from antProcess: " + e.getMessage());
        }


        final Set<LibraryGraph> graphs;
        try (final InputStream is = new FileInputStream(graphFile)) {
            // Any IOException from opening or reading the graph file becomes an IO error.
            graphs = LibraryGraphSerializer.read(is).getGraphs();
        } catch (IOException ex) {
            throw new CollectionException(CollectionErrorType.IO, "Couldn't read generated graph file: " + ex.getMessage())
                    .initCause(ex);
        }

        return new LibraryGraphContainer.Builder().withGraphs(graphs).build();
    }

    /**
     * A non-empty CUSTOM_ANT_EXEC is used on its own, with no fallback to a lookup of "ant" when
     * it is invalid. In that case the error keeps its type and error log, and a hint naming the
     * directives file is added.
     */
    private File resolveAntExeOrThrow() throws CollectionException {
        final String exeName = "ant";
        final String antPath = (String) attributes.get("CUSTOM_ANT_EXEC");

        if (!Strings.isNullOrEmpty(antPath)) {
            LOGGER.debug("User specified CUSTOM_ANT_EXEC");
            try {
                return CollectorUtils.ensureExistsAndExecutable(new File(antPath), "");

            } catch (CollectionException e) {
                final String msg = "\nPlease ensure that the value of CUSTOM_ANT_EXEC in "
                        + ComponentEngineBuilder.getDirectivesFile()
                        + " is specified correctly\n"
                        + "and is executable.";

                throw new CollectionException(e.getExceptionType(), e.getMessage() + msg, e.getErrorLog());
            }
        }

        try {
            LOGGER.debug("User did not specify CUSTOM_ANT_EXEC");
            // Without a custom path, the executable is looked up by the name "ant".
            return CollectorUtils.resolveExeOrThrow(exeName);

        } catch (CollectionException e) {
            throw e;
        }

    }

    /**
     * Name of the bundled plugin jar resource; createTmpJarFile loads it from the classpath root.
     */
    public static final String SRCCLR_ANT_PLUGIN_JAR = "srcclr-ant-plugin.jar";
}
