/*
 * Holds the result of a match as a Jackson-mapped API model with links: scan identity, git or
 * container metadata, and the matched library components. The nested Builder collects these fields
 * and can be seeded from a MatchQuery according to its scan type. The Builder-taking constructor
 * copies them, attaches the links, defaults the scan type to REPO and runs validate from
 * MatchValidations, which throws IllegalArgumentException when fields do not fit the scan type.
 * The no-argument constructor used by Jackson runs no validation.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obbevia.api.data.HATEOASApiModel;
import com.obbevia.api.data.Link;
import com.obbevia.api.data.ScanType;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchResponse extends HATEOASApiModel implements MatchValidations {

  private static final long serialVersionUID = 1L;

  @JsonProperty("scanId")
  private String scanId;

  /**
   * Nothing in this class assigns it; it is filled only when Jackson reads a projectName property.
   */
  @JsonProperty("projectName")
  private String projectName;

  @JsonProperty("organization")
  private String organization;

  @JsonProperty("scanType")
  private ScanType scanType;

  @JsonProperty("commitHash")
  private String commitHash;

  @JsonProperty("repoUrl")
  private String repoUrl;

  @JsonProperty("consoleUploadStatus")
  private ConsoleUploadStatus consoleUploadStatus;

  @JsonProperty("vulnMethods")
  private boolean vulnMethods;

  @JsonProperty("containerName")
  private String containerName;

  @JsonProperty("containerTag")
  private String containerTag;

  @JsonProperty("branch")
  private String branch;

  public static class Builder {

    private String scanId;

    private String organization;

    private String commitHash;

    private String repoUrl;

    private ScanType scanType;

    private String containerName;
    private String containerTag;

    private ConsoleUploadStatus consoleUploadStatus;

    private boolean vulnMethods = false;

    private String branch;

    /**
     * Replaced wholesale by withComponents; the list object passes to the response without a copy,
     * so later edits to it show in the built response.
     */
    private List<LibraryMatchWithArtifactsApiModel> components = new ArrayList<>();

    private List<Link> links = new ArrayList<>();

    /**
     * Copies the identity fields, then only the metadata group that matches the scan type, with a
     * missing scan type counting as REPO. Values set earlier for the other group are kept, so a
     * mix is caught later by validate.
     */
    public Builder fromMatchQuery(MatchQuery matchQuery) {
      scanId = matchQuery.getScanId();
      scanType = matchQuery.getScanType();
      organization = matchQuery.getOrganization();

      if (scanType == null) {
        scanType = ScanType.REPO;
      }

      switch (scanType) {
        case REPO:
          commitHash = matchQuery.getCommitHash();
          repoUrl = matchQuery.getRepoUrl();
          vulnMethods = matchQuery.isVulnMethods();
          branch = matchQuery.getBranch();
          break;
        case CONTAINER:
          containerName = matchQuery.getContainerName();
          containerTag = matchQuery.getContainerTag();
          break;
        // A scan type other than REPO and CONTAINER has no copying rule and fails here.
        default:
          throw new IllegalStateException();
      }

      return this;
    }

    public Builder withScanId(String scanId) {
      this.scanId = scanId;
      return this;
    }

    public Builder withOrganization(String organization) {
      this.organization = organization;
      return this;
    }

    public Builder withCommitHash(String commitHash) {
      this.commitHash = commitHash;
      return this;
    }

    public Builder withRepoUrl(String repoUrl) {
      this.repoUrl = repoUrl;
      return this;
    }

    public Builder withConsoleUploadStatus(ConsoleUploadStatus consoleUploadStatus) {
      this.consoleUploadStatus = consoleUploadStatus;
      return this;
    }

    public Builder requestVulnMethods(boolean vulnMethods) {
      this.vulnMethods = vulnMethods;
      return this;
    }

    public Builder withContainer(String name, String tag) {
      containerName = name;
      containerTag = tag;
      return this;
    }

    public Builder withBranch(String branch) {
      this.branch = branch;
      return this;
    }

    public Builder withComponents(List<LibraryMatchWithArtifactsApiModel> components) {
      this.components = components;
      return this;
    }

    /**
     * Links accumulate in call order; the constructor adds each one through the inherited addLink.
     */
    public Builder withLink(Link link) {
      this.links.add(link);
      return this;
    }

    public MatchResponse build() {
      return new MatchResponse(this);
    }
  }

  /**
   * Starts as an empty list, so a response deserialized without a components property counts zero
   * vulnerable components.
   */
  @JsonProperty("components")
  private List<LibraryMatchWithArtifactsApiModel> components = new ArrayList<>();

  /**
   * Fields keep their initial values and validate is not called, so deserialized responses are not
   * checked here.
   */
  public MatchResponse() { // jackson requires a default constructor
  }

  public MatchResponse(Builder builder) {
    this.scanId = builder.scanId;
    this.organization = builder.organization;
    this.commitHash = builder.commitHash;
    this.repoUrl = builder.repoUrl;
    this.consoleUploadStatus = builder.consoleUploadStatus;
    this.vulnMethods = builder.vulnMethods;
    this.branch = builder.branch;
    this.components = builder.components;
    this.containerName = builder.containerName;
    this.containerTag = builder.containerTag;

    for (Link link : builder.links) {
      this.addLink(link);
    }

    scanType = builder.scanType;

    // Applies the same default as fromMatchQuery, so validate does not see a null scan type on
    // this path.
    if (scanType == null) {
      scanType = ScanType.REPO;
    }

    // Runs last so it sees the final scan type; an inconsistent builder throws
    // IllegalArgumentException, and no response is returned.
    validate();
  }

  /**
   * Counts distinct artifact ids across all components, so an artifact listed under several
   * libraries counts once; for example, one library with artifacts 7 and 9 and another with 7
   * gives 2.
   */
  public int countVulnerableComponents() {
    Set<Long> ids = new HashSet<>();
    for (LibraryMatchWithArtifactsApiModel libraryModel : this.components) {
      for (LibraryArtifactApiModel artifact : libraryModel.getArtifacts()) {
        ids.add(artifact.getId());
      }
    }
    return ids.size();
  }

  public String getScanId() {
    return scanId;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getOrganization() {
    return organization;
  }

  @Override
  public String getCommitHash() {
    return commitHash;
  }

  @Override
  public String getRepoUrl() {
    return repoUrl;
  }

  public ConsoleUploadStatus getConsoleUploadStatus() {
    return consoleUploadStatus;
  }

  @Override
  public boolean isVulnMethods() {
    return vulnMethods;
  }

  @Override
  public String getBranch() {
    return branch;
  }

  public List<LibraryMatchWithArtifactsApiModel> getComponents() {
    return components;
  }

  @Override
  public ScanType getScanType() {
    return scanType;
  }

  @Override
  public String getContainerName() {
    return containerName;
  }

  @Override
  public String getContainerTag() {
    return containerTag;
  }
}
