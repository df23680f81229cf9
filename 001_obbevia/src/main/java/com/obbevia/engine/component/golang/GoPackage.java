package com.obbevia.engine.component.golang;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang.StringUtils;

/**
 * A dependency whose import path is cut to its first three segments. Also holds revision, source
 * line, an optional repository and the import path derived from that repository.
 */
@Immutable
public class GoPackage {

  private static Pattern PROTOCOL_PATTERN = Pattern.compile("[a-zA-Z]+://");
  private static Pattern REPO_AUTHORITY_PATTERN = Pattern.compile(".+@(.+):(.+)");

  /**
   * Method for checking whether passed in importPaths are from the same main packager.
   *
   * @param importPath1 String - can not be null
   * @param importPath2 String - can not be null
   *
   * @return True if passed in importPaths are subpackage of the same main package.
   */
  public static boolean isSameMainPackage(@Nonnull final String importPath1,
      @Nonnull final String importPath2) {
    // non semantic deps like "." or ".." or "./foo" are considered the same main package.
    if (importPath1.startsWith(".") || importPath2.startsWith(".")) {
      return true;
    }

    final String importPath1WithoutSubModules = removeSubModulesIfPresent(importPath1);
    final String importPath2WithoutSubModules = removeSubModulesIfPresent(importPath2);

    return importPath1WithoutSubModules.equals(importPath2WithoutSubModules);
  }

  public static String removeSubModulesIfPresent(final String importPath) {
    // Example: "github.com/Azure/go-autorest/autorest/adal" becomes
    // "github.com/Azure/go-autorest". Paths of three or fewer segments, such as "k8s.io/api", are
    // returned as is.
    String[] tokens = importPath.split("/");
    if (tokens.length <= 3) {
      return importPath;
    }

    return String.format("%s/%s/%s", tokens[0], tokens[1], tokens[2]);
  }

  public static String removeSubModulesAndProtocolIfPresent(String uriString)
      throws URISyntaxException {
    /*
    examples:
    git@github.com:org/repo.git
    git@github.com:org/repo.git/subfolder
    https://k8s.io/api
    https://github.com/kubernetes/kubernetes
     */

    final Matcher protocolMatcher = PROTOCOL_PATTERN.matcher(uriString);
    if (protocolMatcher.find()) {
      // Throws URISyntaxException for a string that is not a valid URI.
      final URI uri = new URI(uriString);

      // Special case ssh.
      if (uri.getScheme().equalsIgnoreCase("ssh")) {
        // Authority and path are rejoined and must then match REPO_AUTHORITY_PATTERN, which needs
        // both "@" and ":"; otherwise a RuntimeException is thrown.
        return getPackageNameFromRepoWithoutProtocol(uri.getAuthority() + uri.getPath());
      }

      String pathWithoutSubModules;
      // Example: "/kubernetes/kubernetes/staging" splits to "", "kubernetes", "kubernetes",
      // "staging" and keeps "/kubernetes/kubernetes".
      String[] tokens = uri.getPath().split("/");
      // When there is no subpackage there will be three tokens: "", group, repo
      if (tokens.length < 3) {
        pathWithoutSubModules = uri.getPath();
      } else {
        pathWithoutSubModules = String.format("/%s/%s", tokens[1], tokens[2]);
      }
      String packageName = new URI(
          uri.getScheme(),
          uri.getUserInfo(),
          uri.getHost(),
          uri.getPort(),
          pathWithoutSubModules,
          uri.getQuery(),
          uri.getFragment())
          .toString()
          .replaceFirst(uri.getScheme() + "://", "")
          .toLowerCase();
      return removeGitExtensionIfPresent(packageName);
    }

    // Without a scheme only the scp-style form is accepted, and this result is not lowercased.
    return getPackageNameFromRepoWithoutProtocol(uriString);
  }

  private final String importPath;
  private final String repository;
  private final String repositoryImportPath;
  private String revision;
  private int lineNumber;

  public GoPackage(final String importPath, final String revision, final int lineNumber)
      throws URISyntaxException {
    this(importPath, revision, lineNumber, null);
  }

  /**
   * @param importPath module path, without trailing version
   * @param revision version of module, can be commit hash or tag
   */
  public GoPackage(final String importPath,
      final String revision,
      final int lineNumber,
      final String repository)
      throws URISyntaxException {
    if (StringUtils.isBlank(importPath)) {
      throw new IllegalArgumentException("importPath cannot be empty when initializing GoPackage "
          + "class.");
    }

    // Revision is allowed to be blank; only null is rejected.
    if (revision == null) {
      throw new IllegalArgumentException("revision cannot be null when initializing GoPackage "
          + "class.");
    }

    // Stored trimmed, so subpackages of one main package share an importPath.
    this.importPath = removeSubModulesIfPresent(importPath);
    this.revision = revision;
    this.lineNumber = lineNumber;

    if (repository != null) {
      this.repository = repository;
      // Can throw URISyntaxException, or RuntimeException for a repository string in neither
      // recognised form.
      this.repositoryImportPath = removeSubModulesAndProtocolIfPresent(repository);
    } else {
      this.repository = null;
      this.repositoryImportPath = null;
    }
  }

  /**
   * @return True if revision is a commit hash, false if revision is a tag.
   */
  public boolean revisionIsCommitHash() {
    // The whole string must be 7 to 40 hex digits: "e1d8a79" is a hash, "v1.2.0" is not. An
    // all-hex tag also counts as a hash.
    return revision.matches("[a-fA-F0-9]{7,40}");
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final GoPackage goPackage = (GoPackage) o;
    // lineNumber takes part, so the same package at two lines is not equal.
    return Objects.equals(importPath, goPackage.importPath)
        && Objects.equals(revision, goPackage.revision)
        && Objects.equals(lineNumber, goPackage.lineNumber)
        && Objects.equals(repository, goPackage.repository)
        && Objects.equals(repositoryImportPath, goPackage.repositoryImportPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(importPath, revision, lineNumber, repository, repositoryImportPath);
  }

  @Override
  public String toString() {
    return "GoPackage{"
        + "importPath=" + importPath
        + ", revision=" + revision
        + ", lineNumber=" + lineNumber
        + ", repository=" + repository
        + ", repositoryImportPath=" + repositoryImportPath
        + ", "
        + "}";
  }

  private static String getPackageNameFromRepoWithoutProtocol(String repoWithoutProtocol) {
    Matcher matcher = REPO_AUTHORITY_PATTERN.matcher(repoWithoutProtocol);
    if (matcher.find()) {
      String domain = matcher.group(1);
      String orgAndRepo = matcher.group(2);

      return removeGitExtensionIfPresent(String.format("%s/%s", domain, orgAndRepo));
    }

    throw new RuntimeException("Unable to determine package name from repo: " +
        repoWithoutProtocol);
  }

  private static String removeGitExtensionIfPresent(String input) {
    // Package names that come from repository URLs do not have the .git on them.
    if (input.endsWith(".git")) {
       // Drops the four characters of ".git".
       return input.substring(0, input.length() - 4);
    }
    return input;
  }

  public String getCoord1() {
    // Prefers the repository-derived path when it is non-blank.
    return StringUtils.isNotBlank(repositoryImportPath) ? repositoryImportPath : importPath;
  }

  public String getImportPath() {
    return importPath;
  }

  public String getRepositoryImportPath() {
    return repositoryImportPath;
  }

  public String getRevision() {
    return revision;
  }

  public String getRepository() {
    return repository;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Revision is part of equals and hashCode, so do not change it while the object is held in a
   * hashed collection.
   */
  public void setRevision(final String revision) {
    if (revision == null) {
      throw new IllegalArgumentException("revision cannot be null.");
    }
    this.revision = revision;
  }
}
