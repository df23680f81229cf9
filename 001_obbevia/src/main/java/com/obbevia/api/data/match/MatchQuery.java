/*
 * Carries a scan request for the match service: project and organization, repository data (git
 * metadata, commit log, lines of code) or a container name, tag and hash, plus evidence and flags.
 * Callers fill the nested Builder and call build(). Its constructor copies the builder's values,
 * defaults the scan type to REPO, then applies validate() and scan-type checks. Jackson instead
 * uses the no-arg constructor and field annotations, so deserialized queries skip those checks.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obbevia.api.data.ScanType;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.git.GitCommit;
import com.obbevia.api.data.git.MetaGit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.Valid;

/**
 * A data interface for querying the match service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchQuery implements Serializable, MatchValidations {
  private static final long serialVersionUID = 1L;

  /**
   * Builder-made queries get a random UUID string unless withScanId overrides it; deserialized
   * queries take the value from JSON.
   */
  @JsonProperty("scanId")
  private String scanId; // auto assigned

  public static class Builder {
    private String scanId;
    private ScanType scanType;

    public String containerName;
    public String containerTag;
    public String containerHash;

    private String projectName;
    private String organization;
    @Deprecated
    private String commitHash;
    @Deprecated
    private String repoUrl;
    private boolean vulnMethods;
    private boolean publicMethods;
    private boolean persist;
    @Deprecated
    private String branch;
    private Collection<Evidence> evidence;
    private Long linesOfCode;
    private MetaGit metaGit;
    private boolean needsMetaGit;
    private AgentRuntimeData agentRuntimeData;
    private String workspaceSlug;
    private Long linkedRepoId;
    private Collection<GitCommit> commitLog;

    {
      // Runs for every new Builder, giving each a fresh scan id and empty evidence and commit-log
      // collections, and requiring git metadata unless withoutMetaGit() is called.
      scanId = UUID.randomUUID().toString();
      evidence = new ArrayList<>();
      needsMetaGit = true;
      commitLog = new LinkedHashSet<>();
    }

    public Builder withScanType(ScanType scanType) {
      this.scanType = scanType; return this;
    }

    /**
     * Only records the container fields; the container rules in the constructor apply only after
     * withScanType(CONTAINER) is also called.
     */
    public Builder withContainer(String name, String tag, String hash) {
      this.containerName = name;
      this.containerTag = tag;
      this.containerHash = hash;
      return this;
    }

    public Builder withScanId(String scanId) {
      this.scanId = scanId; return this;
    }
    
    public Builder withProjectName(String projectName) {
      this.projectName = projectName; return this;
    }
    
    public Builder withOrganization(String organization) {
      this.organization = organization; return this;
    }

    @Deprecated
    public Builder withCommitHash(String commitHash) {
      this.commitHash = commitHash; return this;
    }

    @Deprecated
    public Builder withRepoUrl(String repoUrl) {
      this.repoUrl = repoUrl; return this;
    }

    public Builder requestVulnMethods(boolean vulnMethods) {
      this.vulnMethods = vulnMethods; return this;
    }

    public Builder requestPublicMethods(boolean publicMethods) {
      this.publicMethods = publicMethods; return this;
    }

    public Builder persist(boolean persist) {
      this.persist = persist; return this;
    }

    @Deprecated
    public Builder withBranch(String branch) {
      this.branch = branch; return this;
    }

    /**
     * Replaces the default empty list rather than adding to it; passing null leaves the built
     * query's evidence null.
     */
    public Builder withEvidence(Collection<Evidence> evidence) {
      this.evidence = evidence;
      return this;
    }

    public Builder withLinesOfCode(Long linesOfCode) {
      this.linesOfCode = linesOfCode;
      return this;
    }

    public Builder withMetaGit(MetaGit metaGit) {
      this.metaGit = metaGit; return this;
    }

    public Builder withAgentRuntimeData(AgentRuntimeData runtimeData) {
      this.agentRuntimeData = runtimeData; return this;
    }

    /**
     * Clearing needsMetaGit lets a REPO scan build without git metadata; container scans never
     * read it.
     */
    public Builder withoutMetaGit() {
      this.needsMetaGit = false; return this;
    }

    public Builder withWorkspaceSlug(String workspaceSlug) {
      this.workspaceSlug = workspaceSlug; return this;
    }

    public Builder withLinkedRepoId(Long linkedRepoId) {
      this.linkedRepoId = linkedRepoId; return this;
    }

    /**
     * Replaces the default set, and the query stores the passed collection reference as given.
     */
    public Builder withCommitLog(Collection<GitCommit> commitLog) {
      this.commitLog = commitLog; return this;
    }
    
    /**
     * Throws IllegalArgumentException for the scan-type conflicts checked in the constructor,
     * IllegalStateException for an unhandled scan type, and anything validate() throws.
     */
    public MatchQuery build() throws IllegalStateException {
      return new MatchQuery(this);
    }
  }

  /**
   * This default only matters for deserialized queries whose JSON has no type; builder-made
   * queries are defaulted in the constructor.
   */
  @JsonProperty("type")
  private ScanType scanType = ScanType.REPO;

  @JsonProperty("containerName")
  private String containerName;

  @JsonProperty("containerTag")
  private String containerTag;

  @JsonProperty("containerHash")
  private String containerHash;

  @JsonProperty("projectName")
  private String projectName;
  
  @JsonProperty("organization")
  private String organization;

  @Deprecated
  @JsonProperty("commitHash")
  private String commitHash;

  @Deprecated
  @JsonProperty("repoUrl")
  private String repoUrl;

  @JsonProperty("linkedRepoId")
  private Long linkedRepoId;
  
  @JsonProperty("vulnMethods")
  private boolean vulnMethods;

  @JsonProperty("persist")
  private boolean persist;

  @Deprecated
  @JsonProperty("branch")
  private String branch;

  /**
   * These initial collections only apply to deserialized queries missing the property; the builder
   * constructor overwrites them with the builder's values.
   */
  @Valid
  @JsonProperty("evidence")
  private Collection<Evidence> evidence = new ArrayList<>();

  @JsonProperty("linesOfCode")
  private Long linesOfCode;

  @JsonProperty("metaGit")
  private MetaGit metaGit;

  @JsonProperty("agentRuntimeData")
  private AgentRuntimeData agentRuntimeData;

  @JsonProperty("workspaceSlug")
  private String workspaceSlug;

  @JsonProperty("commitLog")
  private Collection<GitCommit> commitLog = new LinkedHashSet<>();

  // Empty constructor for JSON deserialization
  public MatchQuery() {
  }

  /**
   * needsMetaGit is read from the builder during the REPO check rather than stored on the query.
   */
  public MatchQuery(Builder builder) {
    this.scanId = builder.scanId;
    this.projectName = builder.projectName;
    this.organization = builder.organization;
    this.commitHash = builder.commitHash;
    this.repoUrl = builder.repoUrl;
    this.vulnMethods = builder.vulnMethods;
    this.persist = builder.persist;
    this.branch = builder.branch;
    this.evidence = builder.evidence;
    this.linesOfCode = builder.linesOfCode;
    this.metaGit = builder.metaGit;
    this.agentRuntimeData = builder.agentRuntimeData;
    this.workspaceSlug = builder.workspaceSlug;
    this.containerName = builder.containerName;
    this.containerTag = builder.containerTag;
    this.containerHash = builder.containerHash;
    this.linkedRepoId = builder.linkedRepoId;
    this.commitLog = builder.commitLog;
    this.scanType = builder.scanType;

    // Defaulting before validate() means both it and the switch see a non-null type, so a builder
    // that never called withScanType yields a REPO query.
    if (this.scanType == null) { this.scanType = ScanType.REPO; }
    validate();

    // Traced cases: REPO with no metaGit and the default needsMetaGit fails; REPO after
    // withoutMetaGit() passes; CONTAINER with withLinesOfCode(1200L) fails with the lines-of-code
    // message.
    switch (getScanType()) {
      case REPO:
        if (this.metaGit == null && builder.needsMetaGit) {
          throw new IllegalArgumentException("repository scans require git metadata");
        }
        break;

      case CONTAINER:
        if (this.metaGit != null) {
          throw new IllegalArgumentException("git metadata is inapplicable to container scans");
        }
        if (this.linesOfCode != null) {
          throw new IllegalArgumentException("lines of code is inapplicable to container scans");
        }
        break;

      // Any ScanType other than REPO and CONTAINER is rejected here.
      default:
        throw new IllegalStateException();
    }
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

  @Deprecated
  @Override
  public String getCommitHash() {
    return commitHash;
  }

  @Deprecated
  @Override
  public String getRepoUrl() {
    return repoUrl;
  }

  public Long getLinkedRepoId() {
    return linkedRepoId;
  }

  @Override
  public boolean isVulnMethods() {
    return vulnMethods;
  }

  public boolean isPersist() {
    return persist;
  }

  @Deprecated
  @Override
  public String getBranch() {
    return branch;
  }

  @Nullable
  public Collection<Evidence> getEvidence() {
    return evidence;
  }

  @Nullable
  public Long getLinesOfCode() {
    return linesOfCode;
  }

  /**
   * For builder-made queries this is null for container scans, and for REPO scans only after
   * withoutMetaGit().
   */
  public MetaGit getMetaGit() {
    return metaGit;
  }

  @Nullable
  public AgentRuntimeData getAgentRuntimeData() {
    return agentRuntimeData;
  }

  @Nullable
  public String getWorkspaceSlug() {
    return workspaceSlug;
  }

  @Override
  @Nonnull
  public ScanType getScanType() {
    return this.scanType;
  }

  @Override
  @Nullable
  public String getContainerName() {
    return this.containerName;
  }

  @Override
  @Nullable
  public String getContainerTag() {
    return this.containerTag;
  }

  @Nullable
  public String getContainerHash() {
    return containerHash;
  }

  @Nullable
  public Collection<GitCommit> getCommitLog() {
    return commitLog;
  }
}
