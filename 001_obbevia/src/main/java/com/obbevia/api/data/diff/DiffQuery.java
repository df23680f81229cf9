/*
 * Carries the parameters of a diff request as a serializable value object: a repository URL, a
 * current and a base branch, a sub-path and an optional workspace slug. Jackson fills the private
 * fields directly through @JsonProperty after calling the package-private no-arg constructor,
 * while other code uses the full constructor. The getters only read, so nothing changes after
 * construction. Equality, hashing and toString cover all five fields, so two queries match only
 * when every field matches, with two null workspace slugs counting as equal.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Unknown JSON keys are dropped rather than failing deserialization, so extra request fields do
 * not break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiffQuery implements Serializable {

    /**
     * The Bean Validation constraints reject a missing or empty value only when a validator runs;
     * the constructor itself checks nothing.
     */
    @JsonProperty
    @NotNull
    @Size(min =1)
    private String repoUrl;

    @JsonProperty
    @NotNull
    @Size(min =1)
    private String currentBranch;

    @JsonProperty
    @NotNull
    @Size(min =1)
    private String baseBranch;

    @JsonProperty
    @NotNull
    private String subPath;

    @JsonProperty
    @Nullable
    private String workspaceSlug;

    /**
     * Lets Jackson create an instance before setting fields; all fields stay null until then.
     */
    DiffQuery() { }

    public DiffQuery(
            @Nonnull final String repoUrl,
            @Nonnull final String currentBranch,
            @Nonnull final String baseBranch,
            @Nonnull final String subPath,
            @Nullable final String workspaceSlug) {
        this.repoUrl = repoUrl;
        this.currentBranch = currentBranch;
        this.baseBranch = baseBranch;
        this.subPath = subPath;
        this.workspaceSlug = workspaceSlug;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        DiffQuery that = (DiffQuery) o;
        return Objects.equals(repoUrl, that.repoUrl) && Objects.equals(currentBranch, that.currentBranch)
                && Objects.equals(baseBranch, that.baseBranch)
                && Objects.equals(subPath, that.subPath)
                && Objects.equals(workspaceSlug, that.workspaceSlug);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repoUrl, currentBranch, baseBranch, subPath, workspaceSlug);
    }

    @Override
    public String toString() {
        return "DiffQuery{"
                + "repoUrl='" + repoUrl + '\''
                + ", currentBranch='" + currentBranch + '\''
                + ", baseBranch='" + baseBranch + '\''
                + ", subPath='" + subPath + '\''
                + ", workspaceSlug='" + workspaceSlug + '\'' + '}';
    }

    public String getRepoUrl() {
        return repoUrl;
    }

    public String getCurrentBranch() {
        return currentBranch;
    }

    public String getBaseBranch() {
        return baseBranch;
    }

    public String getSubPath() {
        return subPath;
    }

    @Nullable
    public String getWorkspaceSlug() {
        return workspaceSlug;
    }
}
