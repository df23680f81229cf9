/*
 * Immutable permission flags plus a list of SCMAggregate entries, created either through Builder
 * or by Jackson through the JsonCreator constructor. The @JsonProperty field annotations use the
 * same names as the creator parameters, so serialized output maps back onto that constructor.
 */
package com.obbevia.scm.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class SCMPermissions {

  @JsonProperty
  private final boolean privateRepoAccess;
  @JsonProperty
  private final boolean orgTeam;
  @JsonProperty
  private final boolean repoWebhooks;
  @JsonProperty
  private final boolean orgWebhooks;
  @JsonProperty
  private final boolean deployments;
  @JsonProperty
  private final boolean commits;
  @JsonProperty
  private final List<SCMAggregate> aggregates;

  /**
   * Flags default to false and aggregates to an empty list, so any permission left unset reads as
   * false.
   */
  public static class Builder {

    private boolean privateRepoAccess;
    private boolean orgTeam;
    private boolean repoWebhooks;
    private boolean orgWebhooks;
    private boolean deployments;
    private boolean commits;
    private List<SCMAggregate> aggregates = Lists.newArrayList();

    public Builder withPrivateRepoAccess(boolean privateRepoAccess) {
      this.privateRepoAccess = privateRepoAccess;
      return this;
    }

    public Builder withOrgTeam(boolean orgTeam) {
      this.orgTeam = orgTeam;
      return this;
    }

    public Builder withRepoWebhooks(boolean repoWebhooks) {
      this.repoWebhooks = repoWebhooks;
      return this;
    }

    public Builder withOrgWebhooks(boolean orgWebhooks) {
      this.orgWebhooks = orgWebhooks;
      return this;
    }

    public Builder withDeployments(boolean deployments) {
      this.deployments = deployments;
      return this;
    }

    public Builder withCommits(boolean commits) {
      this.commits = commits;
      return this;
    }

    /**
     * Aggregates accumulate across calls and duplicates are kept; addAggregates appends the given
     * list in its own order.
     */
    public Builder addAggregate(SCMAggregate aggregate) {
      aggregates.add(aggregate);
      return this;
    }

    public Builder addAggregates(List<SCMAggregate> aggregates) {
      this.aggregates.addAll(aggregates);
      return this;
    }

    public SCMPermissions build() {
      return new SCMPermissions(this);
    }
  }

  /**
   * The builder's list is copied before the unmodifiable wrap. Later adds on the same builder
   * therefore never reach this instance, and callers of getAggregates cannot change it.
   */
  public SCMPermissions(Builder builder) {
    privateRepoAccess = builder.privateRepoAccess;
    orgTeam = builder.orgTeam;
    repoWebhooks = builder.repoWebhooks;
    orgWebhooks = builder.orgWebhooks;
    deployments = builder.deployments;
    commits = builder.commits;
    aggregates = Collections.unmodifiableList(Lists.newArrayList(builder.aggregates));
  }

  /**
   * Unlike the builder constructor, this stores aggregates exactly as passed, with no copy and no
   * unmodifiable wrapper; a null list stays null.
   */
  @JsonCreator
  public SCMPermissions(@JsonProperty("privateRepoAccess") boolean privateRepoAccess,
                        @JsonProperty("orgTeam") boolean orgTeam,
                        @JsonProperty("repoWebhooks") boolean repoWebhooks,
                        @JsonProperty("orgWebhooks") boolean orgWebhooks,
                        @JsonProperty("deployments") boolean deployments,
                        @JsonProperty("commits") boolean commits,
                        @JsonProperty("aggregates") List<SCMAggregate> aggregates) {
    this.privateRepoAccess = privateRepoAccess;
    this.orgTeam = orgTeam;
    this.repoWebhooks = repoWebhooks;
    this.orgWebhooks = orgWebhooks;
    this.deployments = deployments;
    this.commits = commits;
    this.aggregates = aggregates;
  }

  public boolean isPrivateRepoAccess() {
    return privateRepoAccess;
  }

  public boolean isOrgTeam() {
    return orgTeam;
  }

  public boolean isRepoWebhooks() {
    return repoWebhooks;
  }

  public boolean isOrgWebhooks() {
    return orgWebhooks;
  }

  public boolean isDeployments() {
    return deployments;
  }

  public boolean isCommits() {
    return commits;
  }

  /**
   * Returns the stored list itself, so whether it can be modified depends on which constructor
   * built the instance.
   */
  public List<SCMAggregate> getAggregates() {
    return aggregates;
  }

}
