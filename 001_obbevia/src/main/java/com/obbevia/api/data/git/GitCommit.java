/*
 * Holds one commit's hash, author name, author email and date as a Serializable value, which
 * Jackson builds through the annotated constructor while ignoring unknown JSON fields. The
 * constructor rejects any null field, so the getters and equals can dereference fields without
 * null checks. equals and hashCode both use all four fields.
 */
package com.obbevia.api.data.git;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

import org.checkerframework.checker.nullness.qual.NonNull;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class GitCommit implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String commitHash;

    private final String authorName;

    private final String authorEmail;

    private final Date commitDate;

    /**
     * Jackson maps each JSON property to the matching parameter. A missing property arrives as
     * null and fails its null check with a NullPointerException.
     */
    @JsonCreator
    public GitCommit(@JsonProperty("commitHash") @NonNull final String commitHash,
                     @JsonProperty("authorName") @NonNull final String authorName,
                     @JsonProperty("authorEmail") @NonNull final String authorEmail,
                     @JsonProperty("commitDate") @NonNull final Date commitDate) {

        // All data is required
        Objects.requireNonNull(commitHash, "GitCommit requires a non-null \"commitHash\"");
        Objects.requireNonNull(authorName, "GitCommit requires a non-null \"authorName\"");
        Objects.requireNonNull(authorEmail, "GitCommit requires a non-null \"authorEmail\"");
        Objects.requireNonNull(commitDate, "GitCommit requires a non-null \"commitDate\"");

        this.commitHash = commitHash;
        this.authorName = authorName;
        this.authorEmail = authorEmail;
        this.commitDate = commitDate;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a GitCommit, even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GitCommit gitCommit = (GitCommit) o;
        // Compares every field. commitDate uses Date.equals, which compares millisecond
        // timestamps.
        return getCommitHash().equals(gitCommit.getCommitHash()) &&
                getAuthorName().equals(gitCommit.getAuthorName()) &&
                getAuthorEmail().equals(gitCommit.getAuthorEmail()) &&
                getCommitDate().equals(gitCommit.getCommitDate());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal commits always produce equal
        // hash codes.
        return Objects.hash(getCommitHash(), getAuthorName(), getAuthorEmail(), getCommitDate());
    }

    @Nonnull
    public String getCommitHash() {
        return commitHash;
    }

    @Nonnull
    public String getAuthorName() {
        return authorName;
    }

    @Nonnull
    public String getAuthorEmail() {
        return authorEmail;
    }

    @Nonnull
    public Date getCommitDate() {
        return commitDate;
    }
}
