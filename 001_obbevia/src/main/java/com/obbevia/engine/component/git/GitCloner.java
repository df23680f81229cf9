/*
 * Clones a repository by running the git command line as a child process, then runs git checkout
 * of a ref inside the clone when one is given. GitCloneBuilder supplies the settings, defaulting
 * to depth 1, no ref and a no-op log stream. exec() builds the clone arguments, starts git with
 * prompts disabled, drains its output, checks the exit code and only then calls checkoutRef().
 * Failures of either step, including I/O errors and interruption, reach the caller as
 * GitCloneException after a fatal log entry.
 */
package com.obbevia.engine.component.git;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.scm.core.SCMAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GitCloner performs a git clone of the given repository into a destination folder, optionally checking out a ref
 *
 */
public class GitCloner {

  private static final String GIT_COMMAND = "git";

  private static final String CLONE_COMMAND = "clone";

  private static final String CHECKOUT_COMMAND = "checkout";

  private static final String GIT_DEPTH_OPTION = "--depth";

  private static final Logger LOGGER = LoggerFactory.getLogger(GitCloner.class.getName());

  /**
   * GIT_TERMINAL_PROMPT=0 stops git asking on the terminal for credentials, and GIT_ASKPASS=false
   * makes any credential request run the false command, which exits non-zero. A clone without
   * valid credentials therefore fails instead of waiting for input.
   */
  private static final Map<String, String> GIT_ENVS = ImmutableMap.of(
      "GIT_TERMINAL_PROMPT", "0",
      "GIT_ASKPASS", "false");

  private final String repositoryUrl;
  private final SCMAuth scmAuth;
  private final Integer depth;
  private final File destinationFolder;
  private final String ref;
  private final LogStream logStream;

  public static class GitCloneBuilder {
    /**
     * Depth 1 fetches only the newest commit; it is ignored whenever a ref is set.
     */
    private static final Integer DEFAULT_CLONE_DEPTH = Integer.valueOf(1);
    private static final String DEFAULT_BRANCH = null;
    
    private final String repositoryUrl;
    private SCMAuth scmAuth;
    private String ref;
    private Integer depth;
    private File destinationFolder;
    private LogStream logStream = new NoopLogStream();

    public GitCloneBuilder(String repositoryUrl) {
      this.repositoryUrl = repositoryUrl;
      this.depth = DEFAULT_CLONE_DEPTH;
      this.ref = DEFAULT_BRANCH;
    }

    public GitCloneBuilder withScmAuth(SCMAuth scmAuth) {
      this.scmAuth = scmAuth;
      return this;
    }

    public GitCloneBuilder withDestinationFolder(File destinationFolder) {
      this.destinationFolder = destinationFolder;
      return this;
    }

    public GitCloneBuilder withRef(String ref) {
      this.ref = ref;
      return this;
    }

    public GitCloneBuilder withLogStream(LogStream logStream) {
      this.logStream = logStream;
      return this;
    }

    /**
     * A depth of zero or less leads to a full clone in createCloneCommand.
     */
    public GitCloneBuilder withDepth(int depth) {
      this.depth = Integer.valueOf(depth);
      return this;
    }

    /**
     * Destination folder and auth may stay null: with no folder, clone and checkout both use the
     * current working directory.
     */
    public GitCloner build() {
      return new GitCloner(this.repositoryUrl, this.scmAuth, this.depth, this.destinationFolder, this.ref, this.logStream);
    }
  }

  public static Path getDefaultCloneRoot() {
    return Paths.get(System.getProperty("user.home"), ".srcclr", "scans");
  }

  protected static String createRepoUrl(SCMAuth scmAuth, String repositoryUrl) {
    // credentials are embedded as user info only for http(s) URLs
    if (!repositoryUrl.startsWith("http") || scmAuth == null) {
      return repositoryUrl;
    }

    try {
      URL url = new URL(repositoryUrl);
      String userInfo;
      if (scmAuth.getAuthToken() != null) {
        userInfo = scmAuth.getAuthToken();
      } else {
        userInfo = String.format("%s:%s", scmAuth.getUsername(), scmAuth.getPassword());
      }
      URI uri = new URI(url.getProtocol(), userInfo, url.getHost(), url.getPort(), url.getPath(), null, null);
      return uri.toString();

    } catch (MalformedURLException | URISyntaxException ex) {
      throw (IllegalArgumentException) new IllegalArgumentException("Couldn't create URI/URL for " + repositoryUrl).initCause(ex);
    }
  }

  private GitCloner(String repositoryUrl, SCMAuth scmAuth,
      Integer depth, File destinationFolder, String ref, LogStream logStream) {
    this.repositoryUrl = repositoryUrl;
    this.scmAuth = scmAuth;
    this.depth = depth;
    this.destinationFolder = destinationFolder;
    this.ref = ref;
    this.logStream = logStream;
  }

  public void exec() throws GitCloneException {

    try {
      List<String> cloneCommand = createCloneCommand();
      // log the command without the credentials embedded in the URL
      LOGGER.debug("Executing clone command with "
          + Joiner.on(" ").join(cloneCommand).replace(createRepoUrl(scmAuth, repositoryUrl), repositoryUrl));

      String message = String.format("Cloning %s into a temporary folder for scanning.", repositoryUrl);
      logStream.log("com.srcclr.evidence.scm.start", Stage.SCM_STAGING, message);

      // Merging stderr into stdout lets one reader drain all output, so git cannot stall on a full
      // error pipe that nobody reads.
      ProcessBuilder processBuilder = new ProcessBuilder(cloneCommand).redirectErrorStream(true);
      processBuilder.environment().putAll(GIT_ENVS);
      Process cloneProcess = processBuilder.start();
      // Closing stdin gives git end of input at once if it tries to read from it.
      cloneProcess.getOutputStream().close();

      String cloneOutput;
      // Output is read to its end before waitFor, so the child never blocks writing to a full
      // pipe; the text is kept for the failure log.
      try (InputStream stream = cloneProcess.getInputStream()) {
        cloneOutput = readProcessInputStream(stream);
      }
      int term = cloneProcess.waitFor();

      if (term != 0) {
        logStream.logFatal("com.srcclr.evidence.scm.issue", Stage.SCM_STAGING, "Exit code from Git clone: " + term, null);
        LOGGER.debug("Clone failed with:\n" + cloneOutput);
        throw new GitCloneException(String.format("Git clone failed for %s, please verify the repository URL and permissions", repositoryUrl));
      }

      checkoutRef();
      logStream.log("com.srcclr.evidence.scm.end", Stage.SCM_STAGING, "Clone complete.");
    } catch (IOException | InterruptedException ex) {
      // With ref develop, the fatal entry reads "Unable to clone repo and checkout to
      // branch/commit develop".
      String errorMsgPartial = ref != null ? " and checkout to branch/commit " + ref : "";
      logStream.logFatal("com.srcclr.evidence.scm.issue", Stage.SCM_STAGING, "Unable to clone repo" + errorMsgPartial, ex.getMessage());
      throw new GitCloneException("Error during clone and checkout process: " + ex.getMessage(), ex);
    }
  }

  private void checkoutRef() throws IOException, InterruptedException, GitCloneException {

    if (ref == null) {
      LOGGER.debug("No reference specified. No need to git checkout.");
    }
    else {

      LOGGER.debug("User specified ref: " + ref);

      // git checkout would read a ref beginning with '-' as an option, so such a ref is rejected
      // before any process starts.
      if (ref.startsWith("-")) {
        throw new GitCloneException(String.format("Invalid ref '%s', a ref cannot begin with '-'", ref));
      }

      List<String> checkoutCommand = createCheckoutCommand();
      LOGGER.debug("Executing checkout command with " + Joiner.on(" ").join(checkoutCommand));

      String message = "Performing a git checkout on ref " + ref;
      logStream.log("com.srcclr.evidence.scm.start", Stage.SCM_STAGING, message);

      ProcessBuilder checkoutProcessBuilder = new ProcessBuilder(checkoutCommand).redirectErrorStream(true);
      // Falls back to the current directory, the same place a clone without a destination folder
      // writes to via ".".
      File workingDir = destinationFolder != null ? destinationFolder : new File(".");
      LOGGER.debug("working directory for checkout command process: " + workingDir.getAbsolutePath());
      checkoutProcessBuilder.directory(workingDir);
      checkoutProcessBuilder.environment().putAll(GIT_ENVS);
      Process checkoutProcess = checkoutProcessBuilder.start();
      checkoutProcess.getOutputStream().close();
      
      String checkoutOutput;
      try (InputStream stream = checkoutProcess.getInputStream()) {
        checkoutOutput = readProcessInputStream(stream);
      }
      
      int term = checkoutProcess.waitFor();

      if (term != 0) {
        logStream.logFatal("com.srcclr.evidence.scm.issue", Stage.SCM_STAGING, "Exit code from Git checkout: " + term, null);
        LOGGER.debug("Couldn't check out ref {}:\n {}", ref, checkoutOutput);
        throw new GitCloneException(String.format("An error occurred checking out ref '%s', please verify it exists", ref));
      }

    }
  }

  protected String getGitCloneCommand() {
    String command = "";
    for (String cmd : createCloneCommand()) {
      command += cmd + " ";
    }

    return command.trim();
  }

  /**
   * Each line is also logged at info and appended with a trailing newline, and bytes are decoded
   * with the platform default charset. Callers close the underlying stream.
   */
  private String readProcessInputStream(InputStream is) throws IOException {
    StringBuilder sb = new StringBuilder();
    String line;
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

    while ((line = reader.readLine()) != null) {
      sb.append(line).append("\n");
      LOGGER.info(line);
    }

    return sb.toString();
  }

  /**
   * Example: no ref, depth 1 and no folder give [git, clone, --depth, 1, --, url, .]. A ref with
   * folder /tmp/r gives [git, clone, --, url, /tmp/r], a full clone, so the ref's commit is
   * present for the later checkout.
   */
  private List<String> createCloneCommand() {
    List<String> commands = Lists.newArrayList(GIT_COMMAND, CLONE_COMMAND);
    String url = createRepoUrl(scmAuth, repositoryUrl);

    if (ref != null) {
      // disable depth specification
      LOGGER.info("Ref {} was specified, ignoring clone depth. Full clone will occur.", ref);
    }
    // shallow clone, so we get faster/smaller clones
    else {
      LOGGER.info("No ref was specified. Cloning latest commit of default branch.");
      if(depth.intValue() > 0) {
        LOGGER.info("Cloning {} with a depth of {}.", repositoryUrl, depth);
        commands.addAll(Lists.newArrayList(GIT_DEPTH_OPTION, depth.toString()));
      } else {
        // disable depth specification
        LOGGER.info("Performing a full clone of {}.", repositoryUrl);
      }
    }

    // "--" ends option parsing, so git takes the URL and path as positional arguments even if they
    // begin with '-'.
    commands.add("--");
    commands.add(url);
    if (destinationFolder == null) {
      commands.add(".");
    } else {
      commands.add(destinationFolder.getAbsolutePath());
    }

    return commands;
  }

  /**
   * Returns an empty list when no ref is set; checkoutRef calls this only after checking that ref
   * is non-null.
   */
  public List<String> createCheckoutCommand() {
    if (ref != null) {
      List<String> commands = Lists.newArrayList(GIT_COMMAND, CHECKOUT_COMMAND);
      commands.add(ref);
      return commands;
    }
    else {
      return new ArrayList<>();
    }
  }
}
