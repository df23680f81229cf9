/*
 * Turns a project directory and a few options into a ready ComponentEngine. build first merges the
 * directives file and the SRCCLR_ environment variables into one typed attribute map, then hands
 * it to the quickscan engine or to the native engine. For the native engine every collector is
 * created with the log stream and attributes, narrowed by SCAN_COLLECTORS, and dropped when it
 * supports the project but the system can't run it; such a drop sets collectorSkipped, which main
 * reads after build to decide whether to print advice. main is a command-line front end that
 * prints the graphs as JSON on standard output.
 */
package com.obbevia.engine.component;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.collectors.AntNativeCollector;
import com.obbevia.engine.component.collectors.AutotoolsNativeCollector;
import com.obbevia.engine.component.collectors.BoostBuildNativeCollector;
import com.obbevia.engine.component.collectors.BootNativeCollector;
import com.obbevia.engine.component.collectors.BowerNativeCollector;
import com.obbevia.engine.component.collectors.BuckNativeCollector;
import com.obbevia.engine.component.collectors.BuildrNativeCollector;
import com.obbevia.engine.component.collectors.CMakeNativeCollector;
import com.obbevia.engine.component.collectors.CocoaPodsNativeCollector;
import com.obbevia.engine.component.collectors.ComposerNativeCollector;
import com.obbevia.engine.component.collectors.DLLNativeCollector;
import com.obbevia.engine.component.collectors.GYPNativeCollector;
import com.obbevia.engine.component.collectors.GemNativeCollector;
import com.obbevia.engine.component.collectors.GlideNativeCollector;
import com.obbevia.engine.component.collectors.GoGetNativeCollector;
import com.obbevia.engine.component.collectors.GodepNativeCollector;
import com.obbevia.engine.component.collectors.GolangDepNativeCollector;
import com.obbevia.engine.component.collectors.GovendorNativeCollector;
import com.obbevia.engine.component.collectors.LeiningenNativeCollector;
import com.obbevia.engine.component.collectors.MSBuildDotNetNativeCollector;
import com.obbevia.engine.component.collectors.MSBuildNativeCollector;
import com.obbevia.engine.component.collectors.MakefileNativeCollector;
import com.obbevia.engine.component.collectors.NPMNativeCollector;
import com.obbevia.engine.component.collectors.NativeCollector;
import com.obbevia.engine.component.collectors.PIPNativeCollector;
import com.obbevia.engine.component.collectors.PantsNativeCollector;
import com.obbevia.engine.component.collectors.PipenvNativeCollector;
import com.obbevia.engine.component.collectors.QMakeNativeCollector;
import com.obbevia.engine.component.collectors.RakeNativeCollector;
import com.obbevia.engine.component.collectors.SConsNativeCollector;
import com.obbevia.engine.component.collectors.SOFileNativeCollector;
import com.obbevia.engine.component.collectors.SbtNativeCollector;
import com.obbevia.engine.component.collectors.TrashNativeCollector;
import com.obbevia.engine.component.collectors.YarnNativeCollector;
import com.srcclr.sdk.Directives;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the engine that scans a project directory: the scan attributes, then either the
 * quickscan engine (lock files only, no build tools) or the native engine with every collector.
 * <p>
 * The attributes come from the keys of the directives file in the project root and from the
 * environment, where variable SRCCLR_&lt;KEY&gt; sets KEY and wins over the file. Keys are upper
 * case. Values are typed as the collectors read them: API_BASE_URI a {@link URI}, "true" and
 * "false" a {@link Boolean}, anything else a String.
 */
public class ComponentEngineBuilder {

    private static final String DIRECTIVES_FILE = "srcclr.yml";
    /**
     * Stripped from environment variable names; a variable named exactly SRCCLR_ is ignored, so no
     * attribute gets an empty key.
     */
    private static final String ENV_PREFIX = "SRCCLR_";
    private static final String API_BASE_URI = "API_BASE_URI";
    private static final String SCAN_COLLECTORS = "SCAN_COLLECTORS";

    /**
     * Used for the directives file, passed to the engine and given to each collector's supports
     * and systemIsReady checks; it has no default.
     */
    private File projectRoot;
    /**
     * Drops messages by default, so build works without withLogStream.
     */
    private LogStream logStream = new NoopLogStream();
    private boolean quickscan;
    /**
     * The whole process environment by default; tests swap in their own map through
     * withEnvironment.
     */
    private Map<String, String> environment = System.getenv();
    /**
     * Set when readyCollectors drops a collector and never reset, so it stays true across later
     * builds; the quickscan path never sets it.
     */
    private boolean collectorSkipped;

    /**
     * @return the name of the directives file read from the project root
     */
    public static String getDirectivesFile() {
        return DIRECTIVES_FILE;
    }

    /**
     * Splits a SCAN_COLLECTORS value on commas only, so "NPM, go get" gives NPM and GO GET.
     */
    public static Set<String> getCollectorsSetUpperCase(String collectors) {
        // Order is kept and repeats collapse: "npm,NPM" gives one NPM. An empty or all-comma
        // string gives an empty set, which readyCollectors reads as no filter.
        Set<String> names = new LinkedHashSet<>();
        for (String name : Splitter.on(',').trimResults().omitEmptyStrings().split(collectors)) {
            names.add(name.toUpperCase(Locale.ROOT));
        }
        return names;
    }

    public ComponentEngineBuilder withProjectRoot(File projectRoot) {
        this.projectRoot = projectRoot;
        return this;
    }

    public ComponentEngineBuilder withLogStream(LogStream logStream) {
        this.logStream = logStream;
        return this;
    }

    public ComponentEngineBuilder withQuickscan(boolean quickscan) {
        this.quickscan = quickscan;
        return this;
    }

    @VisibleForTesting
    ComponentEngineBuilder withEnvironment(Map<String, String> environment) {
        this.environment = environment;
        return this;
    }

    /**
     * @throws CollectionException when the directives file can't be read
     */
    public ComponentEngine build() throws CollectionException {
        // Attributes are rebuilt on every call, so changes to the file or the environment map
        // between calls are seen.
        ImmutableMap<String, Object> attributes = buildAttributes();
        if (quickscan) {
            // The quickscan path creates no collectors, so neither the SCAN_COLLECTORS filter nor
            // the system checks run.
            return new QuickscanEngine(projectRoot, attributes, logStream);
        }
        return new NativeLocalEngine(projectRoot, readyCollectors(attributes), logStream, attributes);
    }

    private ImmutableMap<String, Object> buildAttributes() throws CollectionException {
        Map<String, Object> attributes = new LinkedHashMap<>();
        File directivesFile = new File(projectRoot, DIRECTIVES_FILE);
        // A missing directives file is not an error; the attributes then come from the environment
        // alone.
        if (directivesFile.isFile()) {
            try (InputStream in = Files.newInputStream(directivesFile.toPath())) {
                for (Map.Entry<String, Object> directive : Directives.parseDirectives(in).entrySet()) {
                    // A directive with a null value is left out, leaving its key unset unless the
                    // environment sets it.
                    if (directive.getValue() != null) {
                        attributes.put(directive.getKey().toUpperCase(Locale.ROOT), directive.getValue());
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new CollectionException(CollectionErrorType.PARSE,
                        "Couldn't read " + directivesFile + ": " + e.getMessage()).initCause(e);
            }
        }
        // Runs after the file, so a variable overwrites the directive with the same key: with
        // scan_collectors: npm in the file and SRCCLR_SCAN_COLLECTORS=yarn, SCAN_COLLECTORS is
        // yarn. The part after the prefix is used as written, without upper-casing.
        for (Map.Entry<String, String> variable : environment.entrySet()) {
            if (variable.getKey().startsWith(ENV_PREFIX) && variable.getKey().length() > ENV_PREFIX.length()) {
                attributes.put(variable.getKey().substring(ENV_PREFIX.length()), variable.getValue());
            }
        }
        // The builder keeps the LinkedHashMap's order: directive keys in file order, an
        // overwritten key in its first place, then keys new from the environment.
        ImmutableMap.Builder<String, Object> typed = ImmutableMap.builder();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            try {
                typed.put(attribute.getKey(), typed(attribute.getKey(), attribute.getValue()));
            } catch (IllegalArgumentException e) {
                throw new CollectionException(CollectionErrorType.PARSE,
                        "The value of " + attribute.getKey() + " is not valid: " + e.getMessage()).initCause(e);
            }
        }
        return typed.build();
    }

    /**
     * Every value ends up as a URI, a Boolean or a trimmed String; numbers and other objects
     * become their string form, so 3 becomes "3".
     */
    private static Object typed(String key, Object value) {
        // A list from the directives file is joined with commas, so [npm, go get] becomes "npm,go
        // get", which getCollectorsSetUpperCase splits back into NPM and GO GET.
        if (value instanceof Collection) {
            value = Joiner.on(',').join((Collection<?>) value);
        }
        String text = String.valueOf(value).trim();
        if (API_BASE_URI.equals(key)) {
            return URI.create(text);
        }
        // Case is ignored, so " TRUE " becomes Boolean.TRUE after the trim;
        // FeatureFlag.featureIsOn reads a Boolean or a String alike, since it goes through
        // String.valueOf.
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /**
     * Every collector, narrowed to the names SCAN_COLLECTORS lists. A collector that supports the
     * project is asked whether the system can run it, which also sets it up for collecting; one
     * that can't is left out.
     */
    private ImmutableSet<NativeCollector> readyCollectors(ImmutableMap<String, Object> attributes) {
        Object scanCollectors = attributes.get(SCAN_COLLECTORS);
        // toString covers a String and any other typed value; an absent key gives the empty set,
        // so nothing is filtered out.
        Set<String> wanted = getCollectorsSetUpperCase(scanCollectors == null ? "" : scanCollectors.toString());
        ImmutableSet.Builder<NativeCollector> ready = ImmutableSet.builder();
        for (NativeCollector collector : allCollectors(attributes)) {
            // Both sides are compared upper-cased, so the case used in SCAN_COLLECTORS doesn't
            // matter.
            if (!wanted.isEmpty() && !wanted.contains(collector.getName().toUpperCase(Locale.ROOT))) {
                continue;
            }
            // systemIsReady is only asked of collectors that support the project; a collector that
            // doesn't support it is added without that check.
            if (collector.supports(projectRoot) && !collector.systemIsReady(projectRoot)) {
                logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION,
                        "The " + collector.getName() + " scanner can't run on this system, skipping it");
                collectorSkipped = true;
                continue;
            }
            ready.add(collector);
        }
        return ready.build();
    }

    /**
     * One line per collector, in the order they run.
     */
    private List<NativeCollector> allCollectors(ImmutableMap<String, Object> attributes) {
        // Each collector gets the same log stream and attribute map, and a new set of instances is
        // made on each build.
        List<NativeCollector> all = new ArrayList<>();
        all.add(new YarnNativeCollector(logStream, attributes));
        all.add(new NPMNativeCollector(logStream, attributes));
        all.add(new BowerNativeCollector(logStream, attributes));
        all.add(new GemNativeCollector(logStream, attributes));
        all.add(new CocoaPodsNativeCollector(logStream, attributes));
        all.add(new ComposerNativeCollector(logStream, attributes));
        all.add(new PipenvNativeCollector(logStream, attributes));
        all.add(new PIPNativeCollector(logStream, attributes));
        all.add(new GlideNativeCollector(logStream, attributes));
        all.add(new GodepNativeCollector(logStream, attributes));
        all.add(new GolangDepNativeCollector(logStream, attributes));
        all.add(new GovendorNativeCollector(logStream, attributes));
        all.add(new TrashNativeCollector(logStream, attributes));
        all.add(new GoGetNativeCollector(logStream, attributes));
        all.add(new SbtNativeCollector(logStream, attributes));
        all.add(new AntNativeCollector(logStream, attributes));
        all.add(new MSBuildDotNetNativeCollector(logStream, attributes));
        all.add(new DLLNativeCollector(logStream, attributes, false));
        all.add(new MakefileNativeCollector(logStream, attributes));
        all.add(new SOFileNativeCollector(logStream, attributes));
        all.add(new MSBuildNativeCollector(logStream, attributes));
        all.add(new AutotoolsNativeCollector(logStream, attributes));
        all.add(new BoostBuildNativeCollector(logStream, attributes));
        all.add(new BootNativeCollector(logStream, attributes));
        all.add(new BuckNativeCollector(logStream, attributes));
        all.add(new BuildrNativeCollector(logStream, attributes));
        all.add(new CMakeNativeCollector(logStream, attributes));
        all.add(new LeiningenNativeCollector(logStream, attributes));
        all.add(new PantsNativeCollector(logStream, attributes));
        all.add(new RakeNativeCollector(logStream, attributes));
        all.add(new SConsNativeCollector(logStream, attributes));
        all.add(new GYPNativeCollector(logStream, attributes));
        all.add(new QMakeNativeCollector(logStream, attributes));
        return all;
    }

    /**
     * Scans a directory and prints its dependency graphs as JSON.
     * <p>
     * Usage: {@code [--quick] <directory>}; --quick reads lock files only and runs no build tool.
     * Progress goes to standard error.
     */
    public static void main(String[] args) throws IOException {
        // --quick may come anywhere; the first other argument is the directory, and a second one
        // clears it and stops the loop, so "a b" prints the usage and exits with 2, as does a
        // missing directory.
        boolean quick = false;
        String directory = null;
        for (String arg : args) {
            if (arg.equals("--quick")) {
                quick = true;
            } else if (directory == null) {
                directory = arg;
            } else {
                directory = null;
                break;
            }
        }
        if (directory == null) {
            System.err.println("Usage: [--quick] <directory>");
            System.exit(2);
        }

        // Writes each message to standard error prefixed with its stage, e.g.
        // "[EVIDENCE_COLLECTION] ...", and ignores the key, leaving standard output for the JSON.
        LogStream stderr = new LogStream() {
            @Override
            public void log(String key, Stage stage, String message) {
                System.err.println("[" + stage + "] " + message);
            }

            @Override
            public void logFatal(String key, Stage stage, String message, String detail) {
                System.err.println("[" + stage + "] " + message + (detail == null ? "" : "\n" + detail));
            }
        };

        CollectionResult result;
        ComponentEngineBuilder builder = new ComponentEngineBuilder();
        try {
            // getAbsoluteFile turns a relative argument into an absolute root before the engine
            // sees it.
            ComponentEngine engine = builder
                    .withProjectRoot(new File(directory).getAbsoluteFile())
                    .withLogStream(stderr)
                    .withQuickscan(quick)
                    .build();
            System.err.println("Scanning " + directory + " with the " + engine.getName() + ": "
                    + Joiner.on(", ").join(engine.getCollectorsList()));
            result = engine.collect();
        } catch (CollectionException e) {
            System.err.println("Scan failed: " + e.getMessage());
            if (e.getErrorLog() != null) {
                System.err.println(e.getErrorLog());
            }
            // Exit code 1 for a failed scan; the return after System.exit lets the compiler treat
            // result as assigned below.
            System.exit(1);
            return;
        }

        AgentRuntimeData runtimeData = result.getAgentRuntimeData();
        if (result.getGraphs().getGraphs().isEmpty()) {
            System.err.println("No dependencies found in " + directory + ".");
            // The generic advice prints only when nothing else accounts for the empty result: no
            // collector advice, no collector skipped by the system check, none run and no
            // unsupported build system reported.
            if (result.getAdvice().isEmpty() && !builder.collectorSkipped && runtimeData.getCollectorsRun().isEmpty()
                    && runtimeData.getUnsupportedBuildSystems().isEmpty()) {
                System.err.println("Advice: no file of a supported package manager or build system was found"
                        + " there; scan the directory that holds the project's manifest or lock file.");
            }
        }
        for (CollectionResult.Advice advice : result.getAdvice()) {
            System.err.println("Advice from " + advice.getCollectorName() + ": " + advice.getAdvice());
        }
        for (CollectorData unsupported : runtimeData.getUnsupportedBuildSystems()) {
            System.err.println("Found a build system that is not supported: " + unsupported.getCollectorName());
        }
        // The graphs are the only thing written to standard output, followed by a newline, so the
        // output can be piped to a file or another tool.
        LibraryGraphSerializer.write(result.getGraphs(), System.out);
        System.out.println();
    }
}
