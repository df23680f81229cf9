/*
 * Runs the interactive prompt. Each line comes either from the deque of file queries or from the
 * terminal, and is either a colon command or an SGL query. A query is parsed, joined with earlier
 * bindings, expanded and assigned a mode before the back end evaluates it. An incomplete parse
 * leaves its text in multilineFragment, and the next pass of the loop extends it in
 * multilineInput; commitMultilineInput marks input that must be evaluated as it stands rather than
 * extended again. The cancel state is reset before each input and handed to the back end as
 * isCancelled.
 */
package com.obbevia.sgl;

import com.datastax.dse.graph.api.DseGraph;
import com.google.common.base.Stopwatch;
import com.obbevia.sgl.backends.BackEnd;
import com.obbevia.sgl.lang.BindingExpansionVisitor;
import com.obbevia.sgl.lang.CostAnalysisVisitor;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.printer.ASTPrinter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jline.reader.Candidate;
import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.jline.utils.AttributedString;

public class SGLSession {

  /**
   * Holds bindings gathered from every analysed query; addPreviousBindings replaces the whole list
   * and prepends it to the next query.
   */
  private List<Binding> savedBindings;

  /**
   * Non-null only between an incomplete query and the next pass of the loop, which continues it.
   */
  private String multilineFragment;
  /**
   * True when the current input may not become a multiline fragment, either because it came from
   * the file or because multiline collection has already finished.
   */
  private boolean commitMultilineInput;

  private final LineReader reader;
  /**
   * Static because the completer lambda built in the static setupLineReader reads it;
   * rebuildCompletions swaps in a new list after each query.
   */
  private static List<String> completions = baseCompletions();

  private Mode queryMode;

  private Config config;
  private Output output;

  private BackEnd backEnd;

  public SGLSession(Config config, Output output) throws IOException {
    this.savedBindings = new ArrayList<>();
    this.multilineFragment = null;
    this.commitMultilineInput = false;
    this.reader = setupLineReader();

    this.queryMode = Mode.OLTP;
    this.config = config;
    this.output = output;

    this.backEnd = config.backEnd();
  }

  public void start() {
    printBanner();

    // File queries are queued and consumed one per prompt before the terminal is read; with no
    // file the deque starts empty.
    Deque<String> buffer = config.file().map(this::readQueriesFromFile).orElseGet(ArrayDeque::new);
    while (true) {
      // Resets the cancel count so that each new input starts again from the first-signal message.
      Cancellation.allGood();
      Optional<String> line;

      if (multilineFragment == null) {
        // A new input may span several lines unless it comes from the file.
        commitMultilineInput = false;
        // readLine sets commitMultilineInput back to true when the line is taken from the file
        // deque.
        line = readLine(backEnd.shortName() + "> ", buffer);
        // An empty result means end of input or an interrupt at the prompt, which leaves the loop
        // and shuts the back end down after it.
        if (!line.isPresent()) {
          System.out.println("\nExiting");
          break;
        }

      } else {
        // Clearing the fragment and setting the commit flag send the joined text straight to
        // evaluation, so a second incomplete-input failure prints an error instead of deferring
        // again.
        line = multilineInput(multilineFragment);
        multilineFragment = null;
        commitMultilineInput = true;

        // Empty here means multilineInput already reported a parse error, so the prompt starts
        // over.
        if (!line.isPresent()) {
          continue;
        }
      }

      String input = line.get();
      // readLine trims its result, so a whitespace-only line also counts as blank.
      boolean isBlankLine = input.isEmpty();

      if (isBlankLine) {
        continue;
      }

      switch (input) {
        case ":exit":
        case ":quit":
        case ":q":
          // Exit commands return from start directly, so shutdown is called here and not by the
          // call after the loop.
          backEnd.shutdown();
          return;
        case ":help":
          System.out.println(
              "\nAvailable commands:\n"
                  + ":exit\n"
                  + ":q\n"
                  + ":quit\n"
                  + "    - Quits the interactive prompt.\n"
                  + ":help      - Displays this message."
                  + "\n"
                  + ":bindings  - Displays a list of bindings.\n"
                  + ":olap      - Changes the query mode to OLAP.\n"
                  + ":oltp      - Changes the query mode to OLTP.\n"
                  + ":default   - Determine the mode based on the query with a set of heuristics.\n"
                  + ":visualize - Outputs the entire graph.\n"
                  + ":(n)ext    - Pulls the next page of paginated result.\n");
          break;
        case ":bindings":
          printBindings();
          break;
        case ":olap":
          queryMode = Mode.OLAP;
          System.out.println("\nAll queries will be made in OLAP mode\n");
          break;
        case ":oltp":
          queryMode = Mode.OLTP;
          System.out.println("\nAll queries will be made in OLTP mode\n");
          break;
        case ":default":
          queryMode = Mode.DEFAULT;
          System.out.println("\nHeuristics will be used to determine query mode\n");
          break;
        case ":n":
        case ":next":
          requestNextPage();
          break;
        default:
          String viz = ":visualize";
          // :visualize takes an argument, so it is matched by prefix; for example, ":visualize  g"
          // passes "g" to the back end.
          if (input.startsWith(viz)) {
            backEnd.visualize(input.substring(viz.length()).trim());
          } else {
            evaluateQuery(input);
            // Runs after every query, even one whose evaluation failed, because evaluateQuery
            // catches its own errors; saved binding names thereby become tab candidates.
            rebuildCompletions();
          }
      }
    }
    backEnd.shutdown();
  }

  private void requestNextPage() {
    try {
      // Passes isCancelled so the back end can see a cancel request; an empty result prints
      // nothing.
      Optional<EvalResult> send = backEnd.nextPage(Cancellation::isCancelled);
      send.ifPresent(evalResult -> System.out.println("\n" + evalResult + "\n"));
    } catch (Exception e) {
      output.printError("Failed to request next page.", e);
    }
  }

  /**
   * Appends each non-empty line to the fragment after a newline until an empty line or end of
   * input. Returns empty only when the joined text fails to parse for a reason other than being
   * incomplete.
   */
  private Optional<String> multilineInput(String partialInput) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(partialInput);

    while (true) {
      Optional<String> line = readLine("...> ");
      if (line.isPresent()) {
        String input = line.get();

        if (!input.isEmpty()) {
          buffer.append("\n").append(input);

          String all = buffer.toString();

          try {
            // Parses cleanly so far; keep reading until an empty line commits the input
            SGL.parse(all);
          } catch (Exception e) {
            if (!SGL.isIncompleteInput(e)) {
              // Input is bad SGL and not an incomplete expression (ex: parse error)
              output.printError("Failed to parse SGL query locally.", e);
              return Optional.empty();
            } else {
              // Input is currently incomplete so continue reading input
            }
          }
        } else {
          // User pressed enter to commit multiline input
          break;
        }
      } else {
        // End of input or interrupt commits what was read so far
        break;
      }
    }

    return Optional.of(buffer.toString());
  }

  private Optional<String> readLine(String prompt) {
    return this.readLine(prompt, new ArrayDeque<>());
  }

  /**
   * Takes the next file query if there is one, echoing it after the prompt, or echoing <elided>
   * when it is over 500 characters; otherwise reads from the terminal. The result is trimmed.
   */
  private Optional<String> readLine(String prompt, Deque<String> buffer) {
    try {
      String input;

      if (buffer.isEmpty()) {
        input = reader.readLine(prompt);
      } else {
        input = buffer.pop();

        if (isQueryTooLong(input)) {
          System.out.printf("%s<elided>\n", prompt);
        } else {
          System.out.println(prompt + input);
        }
        // File queries are whole lines, so they are committed and never held back as multiline
        // fragments.
        commitMultilineInput = true;
      }

      // A null line becomes empty, the same as end of input.
      return Optional.ofNullable(input).map(String::trim);
    } catch (EndOfFileException | UserInterruptException e) {
      return Optional.empty();
    }
  }

  /**
   * Works in two phases: local analysis, where an incomplete parse of fresh terminal input is
   * deferred to multiline mode instead of reported, and then timed evaluation on the back end.
   */
  private void evaluateQuery(String input) {
    String rewritten;
    AnalysisResult analysisResult;

    try {
      analysisResult = analyzeAndRewrite(input);
      rewritten = analysisResult.query;

      // Debug compilation is skipped for inputs over 500 characters.
      if (config.debug() && !isQueryTooLong(input)) {
        SGL.debugCompile(DseGraph.traversal(), rewritten);
      }
    } catch (Exception e) {
      // Only uncommitted input may become a fragment; committed input that is still incomplete is
      // reported as an error.
      if (!commitMultilineInput && SGL.isIncompleteInput(e)) {
        multilineFragment = input;
      } else {
        output.printError("Failure during query analysis.", e);
      }
      return;
    }

    try {
      Stopwatch stopwatch = Stopwatch.createStarted();

      // An empty response means the request was cancelled, which is still reported with its
      // elapsed time.
      Optional<EvalResult> response =
          backEnd.evaluate(Cancellation::isCancelled, rewritten, analysisResult.useOLAP);

      stopwatch.stop();
      long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
      if (response.isPresent()) {
        System.out.println("\n" + withTiming(response.get().toString(), elapsed) + "\n");
      } else {
        System.out.printf("\n%s\n", withTiming("Request cancelled", elapsed));
      }
    } catch (Exception e) {
      output.printError("Error evaluating query on server.", e);
    }

    // Reached after evaluation whether it succeeded or failed, so the next terminal query can
    // again become multiline.
    commitMultilineInput = false;
  }

  /**
   * Combines schema strings and commands; binding names are added only by rebuildCompletions.
   */
  private static List<String> baseCompletions() {
    List<String> result = new ArrayList<>(Schema.allStrings());
    result.addAll(allCommands());
    return result;
  }

  private void rebuildCompletions() {
    completions = baseCompletions();
    // distinct removes repeated variable names among the bindings.
    savedBindings.stream().map(Binding::getVariable).distinct().forEach(completions::add);
  }

  private static Set<String> allCommands() {
    return new HashSet<>(
        Arrays.asList(
            ":exit",
            ":quit",
            ":help",
            ":bindings",
            ":olap",
            ":oltp",
            ":default",
            ":visualize",
            ":next"));
  }

  /**
   * Converts milliseconds to seconds with one decimal place; for example, 1234 ms gives "Request
   * cancelled after 1.2s".
   */
  private String withTiming(String s, long elapsedMs) {
    double seconds = elapsedMs / 1000.0;
    return String.format("%s after %.1fs", s, seconds);
  }

  /**
   * The terminal routes signals to Cancellation.handleSignals. The completer ignores the typed
   * line and offers every current completion, with ANSI codes stripped from the inserted value and
   * the raw string used for display.
   */
  private static LineReader setupLineReader() throws IOException {
    Terminal terminal =
        TerminalBuilder.builder().system(true).signalHandler(Cancellation::handleSignals).build();

    LineReader lineReader =
        LineReaderBuilder.builder()
            .variable(LineReader.HISTORY_FILE, ".sgl_history")
            .completer(
                (reader, line, candidates) ->
                    completions.forEach(
                        c ->
                            candidates.add(
                                new Candidate(
                                    AttributedString.stripAnsi(c),
                                    c,
                                    null,
                                    null,
                                    null,
                                    null,
                                    true))))
            .terminal(terminal)
            .build();

    // Avoid scenario where '!!' is replaced with the last query.
    lineReader.setOpt(LineReader.Option.DISABLE_EVENT_EXPANSION);
    return lineReader;
  }

  /**
   * Keeps one query per non-blank line in file order; a read failure is reported and yields no
   * queries, so the session still starts interactively.
   */
  private Deque<String> readQueriesFromFile(String file) {
    try {
      return Files.readAllLines(Paths.get(file))
          .stream()
          .filter(q -> !q.trim().isEmpty())
          .collect(Collectors.toCollection(ArrayDeque::new));
    } catch (IOException e) {
      output.printError(String.format("Failed to read queries from %s.", file), e);
      return new ArrayDeque<>();
    }
  }

  private void printBindings() {
    ASTPrinter printer = new ASTPrinter();
    System.out.println();

    if (savedBindings.isEmpty()) {
      System.out.println("No bindings");
    } else {
      savedBindings.forEach(
          b -> System.out.printf("let %s = %s\n", b.getVariable(), printer.visit(b.getExpr())));
    }

    System.out.println();
  }

  /**
   * Parses the input, prepends the saved bindings, expands them, then picks OLAP or OLTP from the
   * mode; the returned query is the expanded tree printed back to text.
   */
  private AnalysisResult analyzeAndRewrite(String input) {
    Expr expr = SGL.parse(input);
    if (config.debug()) {
      System.out.print("\nbefore rewrite = ");
      System.out.println(new ASTPrinter().visit(expr));
    }

    // savedBindings is updated here, so bindings from this input persist even if evaluation later
    // fails.
    expr = addPreviousBindings(expr);
    // Expand bindings, including those saved from earlier queries.
    expr = BindingExpansionVisitor.expand(expr);

    if (config.debug()) {
      System.out.print("\nafter rewrite = ");
      System.out.println(new ASTPrinter().visit(expr));
    }

    boolean useOLAP;
    switch (queryMode) {
      case DEFAULT:
        useOLAP = analyzeForOLAP(expr);
        break;
      case OLTP:
        useOLAP = false;
        break;
      case OLAP:
        useOLAP = true;
        break;
      default:
        throw new IllegalStateException();
    }

    return new AnalysisResult(new ASTPrinter().visit(expr), useOLAP);
  }

  /**
   * Used only in DEFAULT mode; it tells the user which mode the cost analysis chose before the
   * query runs.
   */
  private boolean analyzeForOLAP(Expr expr) {
    CostAnalysisVisitor.Result analysis = CostAnalysisVisitor.analyze(expr);
    boolean result = CostAnalysisVisitor.useOLAP(analysis);
    if (result) {
      output.olapMessage("Defaulting to an OLAP query.");
    } else {
      output.oltpMessage("Defaulting to an OLTP query.");
    }

    if (config.debug()) {
      System.out.println(analysis);
    }
    return result;
  }

  private Expr addPreviousBindings(Expr input) {
    // Earlier bindings go in front of the new expression, and the full set read back from it
    // becomes the saved list for later queries.
    Expr withSavedBindings = SGL.prependBindings(savedBindings, input);
    savedBindings = SGL.getBindings(withSavedBindings);
    return withSavedBindings;
  }

  /**
   * Carries the rewritten query text and the chosen mode from analysis to evaluation.
   */
  private static class AnalysisResult {
    final String query;
    final boolean useOLAP;

    AnalysisResult(String query, boolean useOLAP) {
      this.query = query;
      this.useOLAP = useOLAP;
    }
  }

  private enum Mode {
    DEFAULT,
    OLTP,
    OLAP
  }

  private static void printBanner() {
    System.out.println(
        "\n"
            + "  ___  ___ _    \n"
            + " / __|/ __| |   \n"
            + " \\__ \\ (_ | |__ \n"
            + " |___/\\___|____|\n"
            + "                \n");
  }

  /**
   * The 500-character threshold controls both the echo elision and skipping debug compilation.
   */
  private static boolean isQueryTooLong(String input) {
    return input.length() > 500;
  }
}
