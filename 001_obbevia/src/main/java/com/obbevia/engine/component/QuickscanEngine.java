/*
 * Runs a fixed set of twelve quickscan collectors against a target and merges their graphs into
 * one CollectionResult that never reports method support. The constructor filters that set once by
 * each collector's supports check, so collect() runs only the collectors that matched when the
 * engine was built. Collectors run in listing order, each adding its graphs and then its runtime
 * data. The first CollectionException is logged to the log stream, given the runtime data so far
 * and the attributes, and rethrown, so later collectors never run. No line counting or advice step
 * follows.
 */
package com.obbevia.engine.component;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.quickscancollectors.ComposerLockQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.GemfileDotLockQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.GlideLockQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.GodepQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.GolangDepQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.GovendorQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.JarQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.NPMQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.PipfileLockQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.PodfileDotLockQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.QuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.TrashQuickscanCollector;
import com.obbevia.engine.component.quickscancollectors.YarnDotLockQuickscanCollector;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickscanEngine implements ComponentEngine {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(QuickscanEngine.class);

    private final File target;
    /**
     * Holds only the collectors whose supports returned true for target at construction; collect
     * does not check supports again.
     */
    private final ImmutableSet<QuickscanCollector> collectors;
    private final ImmutableMap<String, Object> attributes;
    private final LogStream logStream;

    /**
     * collectors must be assigned last: buildCollectors calls collectors(), which passes logStream
     * and attributes to collector constructors, so assigning it earlier would hand them null.
     */
    QuickscanEngine(
            File target,
            ImmutableMap<String, Object> attributes,
            LogStream logStream) {

        this.target = target;
        this.attributes = attributes;
        this.logStream = logStream;
        this.collectors = buildCollectors(target);
    }

    private ImmutableSet<QuickscanCollector> collectors() {
        // Each call builds new collector instances, and ImmutableSet iteration follows this
        // listing order, which becomes the run order.
        return ImmutableSet.of(
                new YarnDotLockQuickscanCollector(logStream),
                new GemfileDotLockQuickscanCollector(),
                new NPMQuickscanCollector(),
                new JarQuickscanCollector(logStream),
                new ComposerLockQuickscanCollector(),
                new GlideLockQuickscanCollector(),
                new TrashQuickscanCollector(),
                new GovendorQuickscanCollector(),
                new GodepQuickscanCollector(),
                new GolangDepQuickscanCollector(attributes),
                new PipfileLockQuickscanCollector(),
                new PodfileDotLockQuickscanCollector()
        );
    }

    @Override
    public String getName() {
        return "Quickscan Engine";
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Method support is fixed to false here, since no quickscan collector is ever asked about
        // it.
        CollectionResult.Builder builder =
                new CollectionResult.Builder()
                        .withScanAttributes(attributes)
                        .withMethodsSupported(false);

        LibraryGraphContainer.Builder graphBuilder =
                new LibraryGraphContainer.Builder();

        AgentRuntimeData.Builder agentRuntimeDataBuilder =
            new AgentRuntimeData.Builder();

        for (QuickscanCollector c : collectors) {

            Stopwatch stopwatch = Stopwatch.createStarted();

            LOGGER.debug("Collector \"{}\" started", c.getName());

            try {
                // Unlike the supports check, collect also receives the attributes map.
                graphBuilder.withGraphs(c.collect(target, attributes).getGraphs());
            } catch (CollectionException ex) {
                logStream.log(
                            "com.srcclr.evidence.info",
                        Stage.EVIDENCE_COLLECTION,
                        "Couldn't scan with " + c.getName() + ": " + ex.getMessage()
                );

                // Always be sure to add the collector data to the run data
                // before error-ing out
                agentRuntimeDataBuilder.addCollectorsRun(c.getCollectorData());

                // The attached runtime data covers every collector that completed plus the failing
                // one, and the attributes match what a successful result would carry.
                ex
                .withAgentRuntimeData(agentRuntimeDataBuilder.build())
                .withScanAttributes(attributes);
                throw ex;
            }

            // Logs seconds plus tenths: 1250 ms gives 1 and 1250 / 100 % 10 = 2, shown as "1.2s".
            LOGGER.debug("Collector \"{}\" completed in {}.{}s", c.getName(),
                    stopwatch.elapsed(TimeUnit.SECONDS),
                    stopwatch.elapsed(TimeUnit.MILLISECONDS) /100 % 10);


            // Always be sure to add the collector data to the run data
            agentRuntimeDataBuilder.addCollectorsRun(c.getCollectorData());
        }

        builder.withGraphs(graphBuilder.build());
        builder.withAgentRuntimeData(agentRuntimeDataBuilder.build());
        // Reached only when every filtered collector succeeded; if none supported the target, the
        // result has an empty graph container and no collector runs.
        return builder.build();
    }

    @Override
    public List<String> getCollectorsList() {
        // The set drops duplicate names, and HashSet ordering means the returned list is not in
        // run order.
        Set<String> set = new HashSet<>();

        for (QuickscanCollector c : collectors) {
            set.add(c.getName());
        }

        return new ArrayList<>(set);
    }

    /**
     * Calls supports exactly once per candidate; unsupported collectors are dropped here and never
     * run or appear in getCollectorsList.
     */
    private ImmutableSet<QuickscanCollector> buildCollectors(File target) {
        ImmutableSet.Builder<QuickscanCollector> builder =
                new ImmutableSet.Builder<>();

        for (QuickscanCollector c : collectors()) {
            if (c.supports(target)) {
                builder.add(c);
            }
        }

        return builder.build();
    }

}
