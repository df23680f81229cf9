package com.obbevia.engine.scan;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.util.config.FailureLevel;
import com.obbevia.util.config.ScanConfig;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.net.URI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.api.ApiStandInServer;

/**
 * Drives the scanner against the API stand-in, with a ScanConfig built directly (the licence check
 * of the Maven goal is not involved).
 */
class LibraryGraphContainerScannerTest {

    private static ApiStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which the client reads back through getPort.
        server = ApiStandInServer.start(0, "scan-token");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * A root com.example:app:1.0 from pom.xml with one compile-scope direct built from the given
     * group, artifact and version.
     */
    private static LibraryGraphContainer module(String group, String artifact, String version) {
        Coords coords = new Coords.Builder().withCoordinateType(CoordinateType.MAVEN)
                .withCoordinate1(group).withCoordinate2(artifact).withVersion(version).withScope("compile").build();
        LibraryGraph root = new LibraryGraph.Builder()
                .withCoords(new Coords.Builder().withCoordinateType(CoordinateType.MAVEN)
                        .withCoordinate1("com.example").withCoordinate2("app").withVersion("1.0").build())
                .withFilename("pom.xml")
                .withDirect(new LibraryGraph.Builder().withCoords(coords).withFilename("pom.xml").build())
                .build();
        return new LibraryGraphContainer.Builder().withGraph(root).build();
    }

    private static LibraryGraphContainerScanner scanner(FailureLevel threshold, String token, boolean withPolicy)
            throws Exception {
        // The scan ID joins the threshold and flag, for example "scan-MEDIUMfalse" or
        // "scan-nulltrue", since a null threshold concatenates as "null".
        ScanConfig config = new ScanConfig.Builder().withScanID("scan-" + threshold + withPolicy)
                .withProjectName("sample").withApiToken(token).requireApiToken(true)
                .withFailureThreshold(threshold).build();
        Client client = ObbeViaClient.builder().withApiToken(token).withExpBackOffInitial(0)
                .withBaseURI(URI.create("http://127.0.0.1:" + server.getPort())).build();
        // withPolicy is passed straight through as the scanner's third argument.
        return new LibraryGraphContainerScanner(config, client, withPolicy);
    }

    @Test
    void vulnerableLibraryFailsAtAThresholdItMeetsAndPassesAboveIt() throws Exception {
        // commons-io 2.11.0 lies in the data file's range of a medium (4.3) vulnerability
        LibraryGraphContainer vulnerable = module("commons-io", "commons-io", "2.11.0");

        SrcclrScanFailureException e = assertThrows(SrcclrScanFailureException.class,
                () -> scanner(FailureLevel.MEDIUM, "scan-token", false).consumeAndReport(vulnerable));
        // One medium finding meets the MEDIUM threshold, so the message counts it as 1.
        assertTrue(e.getMessage().contains("Found 1 vulnerabilities equal or higher than Medium"), e.getMessage());
        // The same finding is below HIGH, so the scan passes.
        assertDoesNotThrow(() -> scanner(FailureLevel.HIGH, "scan-token", false).consumeAndReport(vulnerable));
        // With no threshold, setting the third argument to true is enough to make the vulnerable
        // library fail.
        assertThrows(SrcclrScanFailureException.class,
                () -> scanner(null, "scan-token", true).consumeAndReport(vulnerable));
    }

    @Test
    void cleanLibraryPasses() {
        LibraryGraphContainer clean = module("commons-io", "commons-io", "2.14.0");
        assertDoesNotThrow(() -> scanner(FailureLevel.LOW, "scan-token", false).consumeAndReport(clean));
        // The clean version passes even with the third argument set to true.
        assertDoesNotThrow(() -> scanner(null, "scan-token", true).consumeAndReport(clean));
    }

    @Test
    void refusedTokenIsAnUnexpectedCondition() {
        // A refused token must give this exception type and not SrcclrScanFailureException, so an
        // auth failure is never reported as findings.
        assertThrows(SrcclrScanUnexpectedCondition.class, () -> scanner(FailureLevel.LOW, "wrong", false)
                .consumeAndReport(module("commons-io", "commons-io", "2.11.0")));
    }
}
