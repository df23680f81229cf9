/*
 * Turns a hand-written coverage list, whose entries hold absolute file paths, into call sites
 * named relative to the temporary root. The two sample sources are copied in first so each
 * position lands on real code, and the rendered "caller -> callee @file:line" strings are compared
 * as a set, so the order in which the sites come back does not matter.
 */
package com.obbevia.analysis.latte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocatePositionsTest {

  private static final Path PROJECT = Paths.get("src/test/resources/latte/project");

  @Test
  void coverageMapsToCallSites(@TempDir Path root) throws Exception {
    Files.createDirectories(root.resolve("lib"));
    Files.copy(PROJECT.resolve("index.js"), root.resolve("index.js"));
    Files.copy(PROJECT.resolve("lib/util.js"), root.resolve("lib/util.js"));
    String index = root.resolve("index.js").toString();
    String util = root.resolve("lib/util.js").toString();
    // callees: 0-based line and column inside the called function; callers: the call's
    // 1-based line and 0-based column
    String coverage = "["
        + "{\"name\":\"format\",\"resource\":\"" + util + "\",\"line\":0,\"column\":15,\"callers\":["
        + "{\"name\":\"\",\"resource\":\"" + util + "\",\"line\":6,\"column\":9,\"count\":2}]},"
        + "{\"name\":\"\",\"resource\":\"" + util + "\",\"line\":4,\"column\":16,\"callers\":["
        + "{\"name\":\"\",\"resource\":\"" + index + "\",\"line\":7,\"column\":16,\"count\":1}]},"
        + "{\"name\":\"unused\",\"resource\":\"" + util + "\",\"line\":0,\"column\":0,\"callers\":[]}"
        + "]";
    // The third entry has an empty callers list, so it yields no call site, which is why only two
    // strings are expected below.
    Path json = Files.writeString(root.resolve("coverage.json"), coverage);

    Set<String> sites = LocatePositionsKt.coverageToCallSites(json, null).stream()
        .map(c -> c.getCaller() + " -> " + c.getCallee() + " @" + c.getFileName() + ":" + c.getLineNumber())
        .collect(Collectors.toSet());

    // Each expected line number equals the caller's line in the coverage (6 in util.js, 7 in
    // index.js), so a site takes the 1-based line of its caller, not the callee's 0-based line.
    assertEquals(Set.of(
        "lib/util.js:module.exports.shout* -> lib/util.js:format() @lib/util.js:6",
        "index.js:main()%0() -> lib/util.js:module.exports.shout* @index.js:7"), sites);
  }
}
