/*
 * Line-driven state machine that reads Gemfile.lock text into a GemfileDotLock. parse sorts each
 * line by its leading spaces and looks up a handler by the current section and that indentation.
 * Zero-indent header lines switch the section, and the handlers feed builders for sources, gem
 * specs, platforms and root dependencies. Open spec and source builders are committed when the
 * next spec or section starts, and getLockFile commits what remains, so it is meant to be called
 * after parse. Parse state lives in instance fields, so one parser serves one file.
 */
package com.obbevia.engine.component.gem;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.obbevia.api.data.evidence.CoordinateType;
import com.obbevia.api.data.evidence.Coordinates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the following:
 * <p>
 * GEM
 * ->no indentation similar to git
 * ->2 spaces is remote line
 * ->4 spaces is a spec entry
 * ->6 spaces is a spec entry transient requirement
 * <p>
 * PLATFORMS
 * ->2 spaces is an entry
 * <p>
 * DEPENDENCIES
 * ->2 spaces is an entry, becomes direct dependency
 * <p>
 * BUNDLED WITH
 * ->2 spaces is Bundler version
 */
@NotThreadSafe
public final class GemfileDotLockParser {

  /**
   * START covers the lines before any recognised header.
   */
  private enum Mode {START, SOURCE, PLATFORMS, DEPENDENCIES, BUNDLED_WITH}

  /**
   * Depth bucket for a line: three leading spaces count as TWO, and anything from six spaces on
   * counts as SIX.
   */
  private enum Indentation {NONE, TWO, FOUR, SIX}


  /**
   * Handles zero-indent lines. An unrecognised header only logs and leaves currentMode as it was.
   */
  private class TopLevel implements Endpoint {

    @Override
    public void exec(String value, Integer lineNumber) {
      if (Strings.isNullOrEmpty(value)) {
        return;
      }
      // Commits the previous source block, with its pending spec, before any mode change, so a
      // PLATFORMS header after GEM closes that GEM block.
      addSource();
      switch (value) {
        case "GEM":
        case "PATH":
        case "GIT":
          LOGGER.debug("Entering the {} source section.", value);
          currentMode = Mode.SOURCE;
          sourceBuilder = new Source.Builder();
          break;
        case "PLATFORMS":
          LOGGER.debug("Entering the PLATFORMS section.");
          currentMode = Mode.PLATFORMS;
          break;
        case "DEPENDENCIES":
          LOGGER.debug("Entering the DEPENDENCIES section.");
          currentMode = Mode.DEPENDENCIES;
          break;
        case "BUNDLED WITH":
          LOGGER.debug("Entering the BUNDLED WITH section.");
          currentMode = Mode.BUNDLED_WITH;
          break;
        default:
          LOGGER.debug("Ignoring unknown section: {}", value);
      }
    }
  }

  private class SourceHeader implements Endpoint {

    @Override
    public void exec(String value, Integer lineNumber) {
      if (value.startsWith("remote")) {
        // Example: "remote: ../vendor" becomes "../vendor".
        String remote = value.replace("remote:", "").trim();
        sourceBuilder.withRemote(remote);
        LOGGER.debug("Setting remote to " + remote);
      } else if (value.startsWith("specs")) {
        LOGGER.debug("Ready for specs section");
      } else {
        LOGGER.debug("Unknown line: " + value);
      }
    }
  }

  private class SourceItem implements Endpoint {
    @Override
    public void exec(String value, Integer lineNumber) {
      // Each four-space line begins a new spec, so the previous spec and the six-space
      // requirements gathered under it are committed first.
      closeGemSpecBuilder();

      Matcher m = GEM_SPEC_PATTERN.matcher(value);
      // Example: "rack (2.2.3)" gives name rack and version 2.2.3, while "rack" alone leaves the
      // version null. A line that does not match opens no new spec.
      if (m.matches()) {
        LOGGER.debug("Preparing a new GemSpec for " + value);
        gemSpecBuilder = new GemSpec.Builder();
        gemSpecBuilder.withCoordinates(new Coordinates.Builder()
            .withCoordinateType(CoordinateType.GEM)
            .withCoordinate1(m.group("name"))
            .withVersion(m.group("version"))
            .build())
            .withLineNumber(lineNumber);
      } else {
        LOGGER.debug("Could not match value " + value);
      }
    }
  }

  private class SourceSubItem implements Endpoint {
    @Override
    public void exec(String value, Integer lineNumber) {

      Matcher m = GEM_SPEC_PATTERN.matcher(value);
      if (m.matches()) {
        // Attaches to the spec opened by the latest matched four-space line, so it relies on such
        // a spec being open.
        gemSpecBuilder.withTransitive(new Coordinates.Builder()
            .withCoordinateType(CoordinateType.GEM)
            .withCoordinate1(m.group("name"))
            .withVersion(m.group("version"))
            .build());
      } else {
        LOGGER.debug("Could not match input " + value);
      }
    }
  }

  private class PlatformItem implements Endpoint {

    @Override
    public void exec(String value, Integer lineNumber) {
      builder.withPlatform(value);
    }
  }

  private class DependencyItem implements Endpoint {
    @Override
    public void exec(String value, Integer lineNumber) {

      Matcher m = DEPENDENCY_PATTERN.matcher(value);
      if (m.matches()) {
        LOGGER.trace("Adding depdendency " + value);
        builder.withDependencies(new Coordinates.Builder()
            .withCoordinateType(CoordinateType.GEM)
            .withCoordinate1(m.group("name"))
            .withVersion(m.group("version"))
            .build(), lineNumber);
      } else {
        LOGGER.debug("Could not match input " + value);
      }
    }
  }

  private class BundledWithItem implements Endpoint {
    @Override
    public void exec(String value, Integer lineNumber) {
      LOGGER.trace("Found " + value);
    }
  }

  private static final Pattern GEM_SPEC_PATTERN =
      Pattern.compile("(?<name>[\\.\\_\\-\\w]+)\\s?(?:\\((?<version>.+?)\\))?");
  /**
   * Works like the spec pattern, but an optional "!" after the name or at the end is kept out of
   * both groups, so "foo!" gives name foo.
   */
  private static final Pattern DEPENDENCY_PATTERN =
      Pattern.compile("(?<name>[._\\-\\w]+)!?\\s?(?:\\((?<version>.+?)\\))?!?");
  private static final Logger LOGGER =
      LoggerFactory.getLogger(GemfileDotLockParser.class.getName());

  private static final String SIX_SPACES = "      ";
  private static final String TWO_SPACES = "  ";
  private static final String FOUR_SPACES = "    ";

  /**
   * Handlers are keyed by formatKey of mode and indentation. A pair with no entry is only logged,
   * so START accepts nothing indented and BUNDLED_WITH has no zero-indent entry.
   */
  private final Map<String, Endpoint> endpoints = Maps.newHashMap();
  private final String contents;

  /**
   * This mutable parse state is shared by the inner handlers, which is why the parser is marked
   * NotThreadSafe.
   */
  private Mode currentMode = Mode.START;
  private Source.Builder sourceBuilder = null;
  private final GemfileDotLock.Builder builder = new GemfileDotLock.Builder();
  private GemSpec.Builder gemSpecBuilder;

  /**
   * Creates a new Gemfile.lock parser for the given file contents.
   *
   * @param contents The contents of the Gemfile.lock file
   */
  public GemfileDotLockParser(final String contents) {
    this.contents = contents;

    endpoints.put(formatKey(Mode.START, Indentation.NONE), new TopLevel());

    endpoints.put(formatKey(Mode.SOURCE, Indentation.TWO), new SourceHeader());
    endpoints.put(formatKey(Mode.SOURCE, Indentation.FOUR), new SourceItem());
    endpoints.put(formatKey(Mode.SOURCE, Indentation.SIX), new SourceSubItem());
    // Mapping a zero-indent line in each section back to TopLevel lets the next header end the
    // current section.
    endpoints.put(formatKey(Mode.SOURCE, Indentation.NONE), new TopLevel());

    endpoints.put(formatKey(Mode.PLATFORMS, Indentation.TWO), new PlatformItem());
    endpoints.put(formatKey(Mode.PLATFORMS, Indentation.NONE), new TopLevel());

    endpoints.put(formatKey(Mode.DEPENDENCIES, Indentation.TWO), new DependencyItem());
    endpoints.put(formatKey(Mode.DEPENDENCIES, Indentation.NONE), new TopLevel());

    // With no NONE entry here, lines after the BUNDLED WITH header reach no header handler, so
    // that section runs to the end of the input.
    endpoints.put(formatKey(Mode.BUNDLED_WITH, Indentation.TWO), new BundledWithItem());
  }


  /**
   * Returns a GemfileDotLock instance with the parsed information.
   *
   * @return A GemfileDotLock object
   */
  public GemfileDotLock getLockFile() {
    // The last spec and source never see a following header, so they are committed here.
    closeGemSpecBuilder();
    addSource();
    return builder.build();
  }

  /**
   * Parses the file and builds a in-memory representation.
   *
   * @throws IOException Thrown in the event of some sort of IO related error
   */
  public void parse() throws IOException {
    BufferedReader reader = new BufferedReader(new StringReader(contents));

    Indentation i;
    int lineNumber = 1;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      i = Indentation.NONE;
      // Longest prefix first: a six-space line also starts with four and with two spaces.
      if (line.startsWith(SIX_SPACES)) {
        i = Indentation.SIX;
      } else if (line.startsWith(FOUR_SPACES)) {
        i = Indentation.FOUR;
      } else if (line.startsWith(TWO_SPACES)) {
        i = Indentation.TWO;
      }

      Endpoint e = endpoints.get(formatKey(currentMode, i));
      if (e != null) {
        // Handlers get the trimmed line and a one-based line number, counted over every line
        // including blank ones.
        e.exec(line.trim(), lineNumber);
      } else {
        LOGGER.debug("Couldn't find endpoint for mode " + formatKey(currentMode, i));
      }
      lineNumber++;
    }
  }

  private void closeGemSpecBuilder() {
    // A spec is committed only into an open source. Otherwise the pending builder stays in place.
    if (gemSpecBuilder != null && sourceBuilder != null) {
      sourceBuilder.withGem(gemSpecBuilder.build());
      gemSpecBuilder = null;
    }
  }

  private void addSource() {
    if (sourceBuilder != null) {
      closeGemSpecBuilder();
      builder.withSource(sourceBuilder.build());
      sourceBuilder = null;
    }
  }

  private String formatKey(Mode m, Indentation i) {
    // Underscores become spaces, so BUNDLED_WITH with TWO gives the key "BUNDLED WITH:TWO".
    return String.format("%s:%s", m.toString().replace("_", " "), i);
  }

  private interface Endpoint {
    void exec(String value, Integer lineNumber);
  }
}
