/*
 * Runs each given native collector whose supports check accepts the project root, merges every
 * returned graph into one container, and packages the graphs, a methods-supported flag and
 * per-collector runtime data into a CollectionResult. Stub collectors are not run; their data is
 * recorded as unsupported build systems instead. A CollectionException from any collector stops
 * the loop and is rethrown with the runtime data gathered so far. When the finished result has
 * evidence, it also gets a line count from a client built from the scan attributes. When it has
 * none, it gets advice from the supporting collectors instead.
 */
package com.obbevia.engine.component;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.collectors.NativeCollector;
import com.obbevia.engine.component.collectors.StubNativeCollector;
import com.obbevia.engine.component.linecount.LineCounter;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine that runs the native collectors against the local project.
 */
class NativeLocalEngine implements ComponentEngine {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(NativeLocalEngine.class);

    /**
     * Guava's ImmutableSet iterates in insertion order, so collectors run, and record runtime
     * data, in the order the caller supplied them.
     */
    private final ImmutableSet<NativeCollector> collectors;

    /**
     * Passed unchanged to the result and to any rethrown CollectionException; its "API_BASE_URI"
     * entry, when present, must be a URI because buildClient casts it.
     */
    private final ImmutableMap<String, Object> scanAttributes;

    private final LogStream logStream;

    private final File projectRoot;

    NativeLocalEngine(
            File projectRoot,
            ImmutableSet<NativeCollector> collectors,
            LogStream logStream,
            ImmutableMap<String, Object> scanAttributes) {
        this.projectRoot = projectRoot;
        this.collectors = collectors;
        this.logStream = logStream;
        this.scanAttributes = scanAttributes;
    }

    @Override
    public String getName() {
        return "Native Local Engine";
    }

    /**
     * <p>
     * Run collection and report the graphs found
     * </p>
     *
     * @return the collection result with the discovered dependencies
     *
     * @throws CollectionException
     *             if one of the collectors failed
     */

    @Override
    public CollectionResult collect() throws CollectionException {

        CollectionResult.Builder resultBuilder =
                new CollectionResult.Builder().withScanAttributes(scanAttributes);
        LibraryGraphContainer.Builder graphs = new LibraryGraphContainer.Builder();

        // OR-ed across every collector that actually runs, so one collector reporting method
        // support makes the whole result true; stubs and unsupporting collectors never change it.
        boolean isMethodsSupported = false;

        AgentRuntimeData.Builder runtimeDataBuilder = new AgentRuntimeData.Builder();

        for (NativeCollector c : collectors) {

            /**
             * We allow the collector to determine when it's run.
             */
            if (c.supports(projectRoot)) {
                if (c instanceof StubNativeCollector) {
                    // Stub collectors are only recorded here: they add no graphs and no
                    // collectors-run entry, and getCollectorsList also leaves them out.
                    runtimeDataBuilder.addUnsupportedBuildSystems(c.getCollectorData());
                } else {
                    logStream.log(
                        "com.srcclr.evidence.start",
                        Stage.EVIDENCE_COLLECTION,
                        "Running the " + c.getName() + " scanner"
                    );

                    LOGGER.debug("Collector \"{}\" started", c.getName());
                    Stopwatch stopwatch = Stopwatch.createStarted();

                    try {
                        // Graphs from all collectors accumulate in the one shared builder that
                        // becomes the result's container.
                        graphs.withGraphs(c.collect(projectRoot).getGraphs());
                    } catch (CollectionException ce) {
                        // The failing collector's data is added before building, so the
                        // exception's runtime data lists it along with every collector that
                        // finished earlier.
                        runtimeDataBuilder.addCollectorsRun(c.getCollectorData());
                        ce
                        .withAgentRuntimeData(runtimeDataBuilder.build())
                        .withScanAttributes(scanAttributes);
                        throw ce;
                    }

                    // Short-circuits: once a collector has reported true, isMethodsSupported is
                    // not called on later collectors.
                    isMethodsSupported = isMethodsSupported
                            || c.isMethodsSupported(projectRoot);

                    // Always be sure to add the collector data to the run data
                    runtimeDataBuilder.addCollectorsRun(c.getCollectorData());

                    // Logs seconds plus tenths: 2345 ms gives 2 and 2345 / 100 % 10 = 3, shown as
                    // "2.3s".
                    LOGGER.debug("Collector \"{}\" completed in {}.{}s",
                        c.getName(), stopwatch.elapsed(TimeUnit.SECONDS),
                        stopwatch.elapsed(TimeUnit.MILLISECONDS) / 100 % 10);
                }
            }
        }

        resultBuilder.withMethodsSupported(isMethodsSupported);
        resultBuilder.withGraphs(graphs.build());
        resultBuilder.withAgentRuntimeData(runtimeDataBuilder.build());
        logStream.log("com.srcclr.evidence.end",
                Stage.EVIDENCE_COLLECTION, "Scanning completed");

        // Built first without a line count so its evidence can decide between counting lines and
        // gathering advice; the same builder is reused for the final result.
        CollectionResult collectionResult = resultBuilder.build();

        if (!collectionResult.getEvidence().
                isEmpty()) {

            //operations around line counting
            try {
                LOGGER.debug("Begin counting lines of code");
                // Any Exception from counting or from building the client is caught below, leaving
                // the line-count-free result in collectionResult.
                long loc = LineCounter.countLOC(projectRoot,
                        buildClient());
                resultBuilder.withLineCount(loc);
                LOGGER.debug("Done counting lines of code");
                logStream.log(
                        "com.srcclr.evidence.line.counting.report",
                        Stage.LINE_COUNTING,
                        String.format("Found %d lines of code", loc)
                );
                // Rebuilt so the result carries the line count; if anything above throws first,
                // the earlier instance is returned instead.
                collectionResult = resultBuilder.build();

            } catch (Exception ex) {
                logStream.log(
                        "com.srcclr.evidence.line.counting.issue",
                        Stage.LINE_COUNTING,
                        "Couldn't count lines of code: " + ex.getMessage()
                );

                LOGGER.info("Couldn't count lines of code", ex);
            }

        } else {
            LOGGER.debug("No evidence found hence not counting lines of code.");
            // supports is evaluated again here, stub collectors included; collectors whose
            // adviseOnFailure returns an empty Optional contribute nothing, so the list may be
            // empty.
            List<CollectionResult.Advice> advice = collectors.stream()
                    .filter(c -> c.supports(projectRoot))
                    .map(NativeCollector::adviseOnFailure)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());

            collectionResult = resultBuilder.withAdvice(advice).build();

        }
        return collectionResult;
    }

    @Override
    public List<String> getCollectorsList() {
        // Sized for every collector even though stub collectors are skipped and the list may end
        // up shorter.
        List<String> collectorsList = new ArrayList<>(collectors.size());

        for (NativeCollector nc : collectors) {
            if (!(nc instanceof StubNativeCollector)) {
                collectorsList.add(nc.getName());
            }
        }

        return collectorsList;
    }

    private Client buildClient() {
        ObbeViaClient.Builder builder =
                new ObbeViaClient.Builder().withExpBackOffInitial(0);
        // A missing key yields null and keeps the builder's default base URI; a value of another
        // type makes the cast throw, which collect catches as a line-counting failure.
        URI baseUri = (URI) scanAttributes.get("API_BASE_URI");
        if (baseUri != null) {
            builder.withBaseURI(baseUri);
        }
        return builder.build();
    }

    @VisibleForTesting
    ImmutableMap<String, Object> getScanAttributes() {
        return ImmutableMap.copyOf(scanAttributes);
    }
}
