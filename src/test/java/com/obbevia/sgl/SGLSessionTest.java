/*
 * Exercises the interactive layer above SGL: TinkerGraphBackEnd evaluates a query string into an
 * EvalResult, pages long results 20 at a time, and runs queries on the graph computer when asked
 * for OLAP. The eval helper passes a supplier that returns false and unwraps the Optional; with a
 * supplier returning true, evaluate gives an empty Optional, as the first test checks at its end.
 * The other tests feed SGLSession a file of queries and commands while capturing standard output,
 * and start Main in a separate JVM to see an unfinished query typed after the file wait for more
 * lines.
 */
package com.obbevia.sgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.sgl.backends.TinkerGraphBackEnd;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SGLSessionTest {

    private static EvalResult eval(TinkerGraphBackEnd backEnd, String sgl, boolean olap) {
        return backEnd.evaluate(() -> false, sgl, olap).get();
    }

    @Test
    void backEndEvaluatesPagesAndFails() {
        TinkerGraphBackEnd backEnd = new TinkerGraphBackEnd();
        // Twenty-five add statements joined by commas run as one sequence, creating licenses L0 to
        // L24.
        eval(backEnd, IntStream.range(0, 25).mapToObj(i -> "add license('L" + i + "')")
                .collect(Collectors.joining(", ")), false);

        // The first page holds 20 results and its text ends with a prompt for more; nextPage
        // returns the other 5 without that prompt.
        EvalResult first = eval(backEnd, "license", false);
        assertEquals(20, first.getResults().size());
        assertTrue(first.toString().endsWith("20 items (':next' or ':n' for more)"));
        EvalResult rest = backEnd.nextPage(() -> false).get();
        assertEquals(5, rest.getResults().size());
        assertTrue(rest.toString().endsWith("  5 items"));

        // OLAP runs on the graph computer and still gives whole vertices
        eval(backEnd, "add library('java', 'g', 'a', '1') depends_on library('java', 'g', 'b', '2')", false);
        // Only the edge a to b exists, so the OLAP query returns b with all four library
        // properties.
        assertEquals("  library(language:'java', coord1:'g', coord2:'b', version:'2')\n\n  1 items",
                eval(backEnd, "library(coord2: _) depends_on", true).toString());
        // the graph computer would split a count after a dedup inside repeat
        eval(backEnd, "add library('java', 'g', 'b', '2') depends_on library('java', 'g', 'c', '3')", false);
        // After b to c is added, a reaches b and c, giving a count of 2 reported as one item.
        assertEquals("  2\n\n  1 items", eval(backEnd, "library(coord2: 'a') depends_on* count", true).toString());

        // a removed edge is answered as it was
        String m = "method('java', 'g', 'a', '1', 'a', 'A', 'm', '()V')";
        // A method calling itself, with at 12 on the edge.
        eval(backEnd, "add " + m + " calls(at: 12) " + m, false);
        // The result of a remove shows the deleted edge with its at property.
        String removed = eval(backEnd, "remove method(method_name: 'm') calls method(method_name: 'm')", false).toString();
        assertTrue(removed.contains("-calls(at: 12)->"), removed);

        // A misspelled step yields a failed EvalResult naming the step instead of an exception.
        EvalResult failure = eval(backEnd, "libary", false);
        assertTrue(failure.failed());
        assertTrue(failure.toString().contains("unrecognized step libary"), failure.toString());

        // A supplier returning true leaves no result at all.
        assertEquals(Optional.empty(), backEnd.evaluate(() -> true, "license", false));
        backEnd.shutdown();
    }

    @Test
    void sessionReplaysQueriesFile(@TempDir Path dir) throws Exception {
        // The lines of session.sgl are followed by commands: :bindings, the mode switches :olap,
        // :default and :oltp, an unfinished and a malformed query, :visualize, :next and :help,
        // then :q and a query that must never run.
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(
                SGLSessionTest.class.getResource("/sgl/session.sgl").toURI())));
        lines.addAll(List.of(":bindings", ":olap", "library count", ":default", "library(coord2: _) depends_on",
                ":oltp", "library(coord2: 'x'", "library)", ":visualize method", ":next", ":help", ":q", "library"));
        Path file = dir.resolve("queries.sgl");
        Files.write(file, lines);

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // Configures the TinkerGraph back end without debug output, reading queries from the
            // file just written.
            Config config = ImmutableConfig.builder().backEnd(new TinkerGraphBackEnd()).debug(false)
                    .file(file.toString()).build();
            new SGLSession(config, new Output(false)).start();
        } finally {
            System.setOut(out);
        }
        String output = buffer.toString();

        // Each file line is echoed after the prompt, and the app binding defined in session.sgl is
        // printed in its let form.
        assertTrue(output.contains("tinkergraph> app depends_on* path"), output);
        assertTrue(output.contains("-> library(language:'java', coord1:'org.log', coord2:'log', version:'1.2'))\n\n  2 items"), output);
        assertTrue(output.contains("let app = library(coord2: 'app')\n"), output);
        // In OLAP mode the count of the three libraries still appears as one line.
        assertTrue(output.contains("tinkergraph> library count\n\n  3\n"), output);
        // After :default the session reports choosing OLAP for the next query.
        assertTrue(output.contains("Defaulting to an OLAP query."), output);
        // a file query is committed, so an unfinished one is an error, as is a malformed one
        assertTrue(output.contains("mismatched input '<EOF>' expecting {',', ')'}"), output);
        assertTrue(output.contains("extraneous input ')' expecting <EOF>"), output);
        // The :visualize output carries parse's property values.
        assertTrue(output.contains("class_name:'org.web.Parser', method_name:'parse'"), output);
        // :help lists each command with a description.
        assertTrue(output.contains(":bindings  - Displays a list of bindings."), output);
        // :q ends the session before the last line
        assertFalse(output.contains("tinkergraph> library\n"), output);
    }

    @Test
    void unfinishedQueryAfterACommandWaitsForMore(@TempDir Path dir) throws Exception {
        // The file holds only :oltp, so the session turns to standard input after one command.
        Path file = Files.write(dir.resolve("queries.sgl"), List.of(":oltp"));
        // Runs Main in a new JVM with the same java executable and class path and the file as
        // argument, merging its error stream into its output so a single read captures both.
        Process session = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), file.toString())
                .redirectErrorStream(true).start();
        // Closing the child's input after writing marks its end; the query spans two lines and is
        // followed by a blank line and :q.
        try (OutputStream in = session.getOutputStream()) {
            in.write("library(coord2:\n'x')\n\n:q\n".getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(session.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Each continuation line shows the "...> " prompt, and the query runs after the blank line
        // and finds no library x.
        assertTrue(output.contains("tinkergraph> ...> ...> \n  0 items"), output);
    }
}
