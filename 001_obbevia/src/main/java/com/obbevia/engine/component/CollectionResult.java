/*
 * Gathers what one collection run produced: evidence, library graphs, file and line counts, scan
 * attributes, runtime data and advice. A mutable Builder accumulates these over several calls, and
 * build snapshots them into a result whose evidence set is an immutable copy. The advice list, by
 * contrast, is passed along as the same list object the builder held.
 */
package com.obbevia.engine.component;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.util.io.EvidenceUtils;
import com.srcclr.sdk.LibraryGraphContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CollectionResult {

    /**
     * Pairs a collector's name with one piece of advice text it produced; both are stored exactly
     * as given.
     */
    public static class Advice {
        private final String collectorName;
        private final String advice;

        public Advice(String collectorName, String advice) {
            this.collectorName = collectorName;
            this.advice = advice;
        }

        public String getCollectorName() {
            return this.collectorName;
        }

        public String getAdvice() {
            return this.advice;
        }
    }

    public static class Builder {
        /**
         * Starts as a mutable hash set for withEvidence. Call order matters: withGraphs replaces
         * this set with an immutable one, which discards any evidence added before it. After that,
         * adding to the set throws.
         */
        private Set<Evidence> evidence = Sets.newHashSet();
        private LibraryGraphContainer graphs = null;
        private int filesScanned = 0;
        private boolean methodsSupported = false;
        private Long lineCount;
        private ImmutableMap<String, Object> scanAttributes = ImmutableMap.of();
        private AgentRuntimeData agentRuntimeData;
        private List<Advice> advice = new ArrayList<>();

        @Deprecated
        public Builder withEvidence(Evidence e) {
            evidence.add(e);
            return this;
        }

        public Builder withScanAttributes(ImmutableMap<String, Object> scanAttributes) {
            this.scanAttributes = scanAttributes;
            return this;
        }

        /**
         * Derives the evidence from the graphs through EvidenceUtils and replaces whatever
         * evidence was there before. The graphs must be non-null, because getGraphs is called on
         * them.
         */
        public Builder withGraphs(LibraryGraphContainer graphs) {
            this.graphs = graphs;
            evidence = ImmutableSet.copyOf(EvidenceUtils.evidenceFromLibraryGraphs(graphs.getGraphs()));
            return this;
        }

        /**
         * Adds to the running total rather than replacing it, so two calls with 3 and 4 give 7.
         */
        public Builder withFilesScanned(int filesScanned) {
            this.filesScanned += filesScanned;
            return this;
        }

        public Builder withLineCount(long lineCount) {
            // Null means no count yet. The first call stores its value and later calls add to it,
            // so 10 then 5 gives 15.
            this.lineCount = (this.lineCount == null) ? lineCount : this.lineCount + lineCount;
            return this;
        }

        public Builder withMethodsSupported(boolean setMethods) {
            this.methodsSupported = setMethods;
            return this;
        }

        public Builder withAgentRuntimeData(AgentRuntimeData agentRuntimeData) {
            this.agentRuntimeData = agentRuntimeData;
            return this;
        }

        public Builder withAdvice(@Nonnull List<Advice> advice) {
            // Keeps the caller's own list in place of the default empty one, so later changes to
            // that list show through the built result.
            this.advice = advice;
            return this;
        }

        public CollectionResult build() {
            return new CollectionResult(this);
        }
    }

    private final LibraryGraphContainer graphs;
    private final ImmutableMap<String, Object> scanAttributes;
    private final ImmutableSet<Evidence> evidence;
    private final int filesScanned;
    private final boolean methodsSupported;
    private final Long lineCount;
    private final AgentRuntimeData agentRuntimeData;
    private final List<Advice> advice;

    /**
     * Only the evidence is copied at build time; the other fields are taken as they stand, and the
     * builder can go on being used afterwards.
     */
    private CollectionResult(Builder builder) {
        this.graphs = builder.graphs;
        this.scanAttributes = builder.scanAttributes;
        this.evidence = ImmutableSet.copyOf(builder.evidence);
        this.filesScanned = builder.filesScanned;
        this.methodsSupported = builder.methodsSupported;
        this.lineCount = builder.lineCount;
        this.agentRuntimeData = builder.agentRuntimeData;
        this.advice = builder.advice;
    }

    public ImmutableSet<Evidence> getEvidence() {
        return evidence;
    }

    public ImmutableMap<String,Object> getScanAttributes() { return scanAttributes; }

    public int getFilesScanned() {
        return filesScanned;
    }

    public boolean isMethodsSupported() {
        return methodsSupported;
    }

    /**
     * @return null when no line count was recorded.
     */
    public Long getLineCount() {
        return lineCount;
    }

    public LibraryGraphContainer getGraphs() {
        return graphs;
    }

    @Nullable
    public AgentRuntimeData getAgentRuntimeData() {
        return agentRuntimeData;
    }

    public List<Advice> getAdvice() {
        return this.advice;
    }
}
