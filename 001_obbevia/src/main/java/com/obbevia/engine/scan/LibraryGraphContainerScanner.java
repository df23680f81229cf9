/*
 * Turns a library graph container into one scan. Its graphs become evidence, a match query built
 * from the scan configuration goes to the client, and the answer is composed with the same graphs
 * into a report that is rendered to standard output. The outcome is decided only after rendering,
 * so the report is printed even for a failing scan. Every failure leaves as one of the two scan
 * exceptions.
 */
package com.obbevia.engine.scan;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ScanUsageException;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.match.MatchQuery;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.match.ScanFinishUploadResponse;
import com.obbevia.api.data.methods.InstanceVulnMethodUpload;
import com.obbevia.util.config.Commons;
import com.obbevia.util.config.ScanConfig;
import com.obbevia.util.config.ScanResultsValue;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.SdkReportComposer;
import com.obbevia.util.io.renderers.ScanReport;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.RecordType;
import com.srcclr.sdk.Report;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.Collection;

/**
 * Scans the graphs of a container against the service: their libraries become evidence, the
 * service matches it, the answer is composed into a report and printed. In policy mode the
 * service's finish answer decides the outcome; otherwise the failure threshold of the
 * configuration does.
 */
public class LibraryGraphContainerScanner {

    private final ScanConfig scanConfig;
    private final Client client;
    /**
     * Chooses which of the two outcome paths runs for every scan; it is fixed for the life of the
     * scanner.
     */
    private final boolean withPolicy;
    private final PrintStream out = System.out;

    public LibraryGraphContainerScanner(ScanConfig scanConfig, Client client, boolean withPolicy) {
        this.scanConfig = scanConfig;
        this.client = client;
        this.withPolicy = withPolicy;
    }

    /**
     * @throws SrcclrScanFailureException when the result fails the scan or the service refuses it
     * @throws SrcclrScanUnexpectedCondition when the scan cannot be carried out
     */
    public void consumeAndReport(LibraryGraphContainer container)
            throws SrcclrScanFailureException, SrcclrScanUnexpectedCondition {
        final Collection<LibraryGraph> graphs = container.getGraphs();
        final Collection<Evidence> evidence = EvidenceUtils.evidenceFromLibraryGraphs(graphs);

        // The scan id, project, workspace and upload flag all come from the configuration, and
        // persist takes the upload flag.
        final MatchQuery query = new MatchQuery.Builder()
                .withScanId(scanConfig.getScanID())
                .withProjectName(scanConfig.getProjectName())
                .withWorkspaceSlug(scanConfig.getWorkspaceSlug())
                .persist(scanConfig.getUpload())
                .withEvidence(evidence)
                .withoutMetaGit()
                .build();

        try {
            final MatchResponse response = client.match(query);
            // A null answer is treated as a condition the scan cannot carry on from, not as an
            // empty result.
            if (response == null) {
                throw new SrcclrScanUnexpectedCondition("The service gave no match answer.", null);
            }

            final URI base = client.getBaseURI();
            // Links are made by appending the id to the client's base URI after "/libraries/" or
            // "/vulnerabilities/". The graphs that gave the evidence are passed again with the
            // matched components.
            final Report report = new SdkReportComposer(
                    id -> base + "/libraries/" + id,
                    id -> base + "/vulnerabilities/" + id)
                    .createSDKReportFromLibrarianMatch(response.getComponents(), graphs, RecordType.SCAN);

            // The threshold is mapped by constant name, and with none set the level is NEVER. A
            // name that VulnLevels lacks makes valueOf throw IllegalArgumentException, which the
            // last catch turns into an unexpected condition.
            final Commons.VulnLevels failOn = scanConfig.getFailureThreshold() == null
                    ? Commons.VulnLevels.NEVER
                    : Commons.VulnLevels.valueOf(scanConfig.getFailureThreshold().name());
            final ScanReport scanReport = new ScanReport(response, report, failOn, null);
            scanReport.render(out, scanConfig.getVerbosity());

            if (withPolicy) {
                // Prefers the id the service returned and falls back to the configured one.
                final String scanId = response.getScanId() != null ? response.getScanId() : scanConfig.getScanID();
                final ScanFinishUploadResponse finish = client.callScanFinishAndUploadVulnMethods(
                        scanId, new InstanceVulnMethodUpload.Builder().build());
                // Only a non-null, non-zero exit code fails the scan; a missing finish answer or
                // exit code counts as a pass. For example, exit code 0 prints the message and 2
                // throws with it.
                if (finish != null && finish.getExitCode() != null && finish.getExitCode() != 0) {
                    throw new SrcclrScanFailureException(finish.getMessage());
                }
                if (finish != null && finish.getMessage() != null) {
                    out.println(finish.getMessage());
                }
            } else {
                final ScanResultsValue results = new ScanResultsValue(scanReport, ImmutableMap.of());
                // Any exit value other than NON_ERROR_VALUE fails the scan with the results
                // message; otherwise that message is printed.
                if (results.getExitValue() != Commons.NON_ERROR_VALUE) {
                    throw new SrcclrScanFailureException(results.getMessage());
                }
                out.println(results.getMessage());
            }
        } catch (ScanUsageException e) {
            throw new SrcclrScanFailureException(e.getMessage());
        } catch (IOException e) {
            throw new SrcclrScanUnexpectedCondition("Could not complete the scan: " + e.getMessage(), e);
        } catch (SrcclrScanFailureException | SrcclrScanUnexpectedCondition e) {
            throw e;
        } catch (Exception e) {
            throw new SrcclrScanUnexpectedCondition("Could not evaluate the scan: " + e.getMessage(), e);
        }
    }
}
