package com.obbevia.engine.component.golang;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java class representing .conf file used by 'trash' Go tool that manages Go
 * package's 3rd party dependencies. <p/>
 *
 * <p>
 * Example conf file:
 * <p>
 * github.com/kr/pretty 859da140f134d160e54aef71774602bb9b296edb <br/>
 * github.com/satori/go.uuid b2ce2384e17bbe0c6d34077efa39dbab3e09123b <br/>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrashVendorConf {

  private final static Logger LOGGER = LoggerFactory.getLogger(TrashVendorConf.class);

  private static final ObjectMapper YAML_MAPPER =
      new ObjectMapper(new YAMLFactory());
  private static final SimpleModule SIMPLE_MODULE =
      new SimpleModule("SimpleModule", new Version(1, 0, 0, null,
          null, null)).addDeserializer(GoPackage.class,
          new TrashVendorConfDeserializer());

  static {
    YAML_MAPPER.registerModule(SIMPLE_MODULE);
  }

  /**
   * Tries the YAML format first. Any IOException from that pass, including a document that does
   * not bind to this class, is only logged at debug, and the line format is tried next.
   */
  public static TrashVendorConf parse(final File trashFile) throws IOException, URISyntaxException {

    // Try the Yaml config format first.
    // A fresh stream is opened for each attempt because the first read consumes it.
    try (InputStream inputStream = Files.newInputStream(trashFile.toPath())) {
      return YAML_MAPPER.readValue(inputStream, TrashVendorConf.class);
    } catch (IOException e) {
      LOGGER.debug("Trash's config file is not Yaml format. Error: {}", e.getMessage());
    }

    // Fall back to the line format.
    try (InputStream inputStream = Files.newInputStream(trashFile.toPath())) {
      LOGGER.debug("Trying line format.");

      TrashVendorConf trashVendorConf = new TrashVendorConf();
      trashVendorConf.setImports(trashVendorConf.parseLines(inputStream));
      return trashVendorConf;
    } catch (IOException | URISyntaxException e) {
      LOGGER.debug("Error parsing file based on lines format: {}", e.getMessage());
      // Only the line-format error reaches the caller; the YAML error appears only in the debug
      // log.
      throw e;
    }
  }

  /**
   * Stays empty unless a leading single-token line sets it.
   */
  private String packageName = "";

  @JsonProperty("import")
  private List<GoPackage> imports = new ArrayList<>();

  /**
   * Used when parsing the line-based .conf file format used by Trash:
   * github.com/<repo>/<pkg> <version specifier>
   * Ex: github.com/sourcegraph/checkup 564483f1fd405d0503e903038a47dbc3e113b600 #
   * scanSignatures_Trash:2
   */
  private List<GoPackage> parseLines(final InputStream inputStream)
      throws IOException, URISyntaxException {

    final String inputString = IOUtils.toString(inputStream, Charset.defaultCharset());
    // In CRLF files each line keeps a trailing "\r", which the whitespace split in stripComments
    // drops.
    final String[] lines = inputString.split("\\n");

    final List<GoPackage> results = new ArrayList<>(lines.length);

    // i indexes all lines, so skipped blank and comment lines still count toward the reported line
    // number.
    for (int i = 0; i < lines.length; i++) {
      final String line = lines[i];

      if (StringUtils.isBlank(line) || line.trim().startsWith("#")) {
        // skip blank lines and comment lines
        continue;
      }

      final String[] tokens = stripComments(line);

      LOGGER.debug("comments removed from tokens.");

      // A lone token is taken as the package name only before the first dependency line.
      if (tokens.length == 1 && results.isEmpty()) {
        // A leading line with a single token is the package name.
        packageName = tokens[0];

        LOGGER.debug("Encountered line with only one token. packageName set to the value: {}",
            packageName);
        continue;
      }

      if (tokens.length == 1) {
        LOGGER.debug("Skipping line {} with only one token after the first dependency line.",
            i + 1);
        continue;
      }

      // Lines may look like:
      // github.com/davecgh/go-spew e7da59319de6ac8d65b279ff4afdf61d5b211ae6
      // github.com/gin-contrib/cors 0.0.0-20171018214905-3f7ab747c971
      // github.com/fatih/structs cf7a6ff49790b84aeb19bfb9c583cbd4d8469fac version:1.0.0
      final String name = tokens[0];
      final String version = tokens[1];

      // A third token, if present, is passed as the repository and parsed by GoPackage.
      final String repo = tokens.length > 2 ? tokens[2] : null;

      results.add( new GoPackage(name, version, i + 1 /* line numbers are 1-based */, repo) );
    }
    return results;
  }

  /**
   * Splits a trash.conf line into whitespace-separated tokens, dropping any trailing " #" comment.
   */
  static String[] stripComments(@Nonnull final String line) {
    // Only " #" with a leading space starts a comment, so a "#" inside a token is kept. Example:
    // "github.com/kr/pretty abc123 # pinned" gives "github.com/kr/pretty" and "abc123".
    final int indexOfCommentStart = line.indexOf(" #");
    return (indexOfCommentStart < 0) ?
        line.trim().split("\\s+") : line.substring(0, indexOfCommentStart).trim().split("\\s+");
  }

  private void setImports(final List<GoPackage> imports) {
    // Replaces the list wholesale.
    this.imports = imports;
  }

  public String getPackageName() {
    return packageName;
  }

  public List<GoPackage> getImports() {
    return imports;
  }

}
