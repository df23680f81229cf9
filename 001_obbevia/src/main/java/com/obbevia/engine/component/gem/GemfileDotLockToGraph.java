/*
 * Reads a Gemfile.lock from disk, parses it with GemfileDotLockParser and returns the graph built
 * by the parsed lock file. Any failure while reading, parsing or building the graph is rethrown as
 * a package-manager CollectionException, which carries the raw lock file text if the file was
 * read.
 */
package com.obbevia.engine.component.gem;

import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.LibraryGraph;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a Gemfile.lock and creates a LibraryGraph from it
 */
public class GemfileDotLockToGraph {

  public static final String GEMFILE_LOCK = "Gemfile.lock";

  private static final Logger LOGGER = LoggerFactory.getLogger(GemfileDotLockToGraph.class);

  public static LibraryGraph convert(Path lockFile) throws CollectionException {
    // Stays null if reading the file fails, so the exception then carries no contents.
    String lockFileContents = null;
    try ( InputStream inputStream = Files.newInputStream(lockFile);) {
      lockFileContents = IOUtils.toString(inputStream, Charset.defaultCharset());
      LOGGER.debug("Found {}, using it for evidence collection", lockFile.toString());
      GemfileDotLockParser parser = new GemfileDotLockParser(lockFileContents);
      // parse() must run before getLockFile(), which reads the parser's result.
      parser.parse();
      GemfileDotLock dotLock = parser.getLockFile();
      return dotLock.graph();
    } catch (Exception ex) {
      throw new CollectionException(
          CollectionErrorType.PACKAGE_MANAGER,
          "An error occurred while parsing Gemfile.lock: " + ex.getMessage() + "\nBecause of this, ObbeVia cannot "
              + "continue scanning the project.\nPlease ensure that the error is resolved before scanning.",
          lockFileContents)
          .initCause(ex);
    }
  }
}
