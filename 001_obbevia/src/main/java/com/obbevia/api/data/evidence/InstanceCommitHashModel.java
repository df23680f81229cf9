/*
 * Pairs a library instance with a commit hash as an immutable value, built through the nested
 * Builder, which Jackson also uses for JSON. The builder's setters and mergeFrom store whatever
 * they are given. Only build() checks for nulls: it rejects a missing instance or commit hash.
 * buildPartial() skips that check. equals and hashCode use both fields, and they tolerate the
 * nulls that buildPartial() lets through.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * One instance (version) of a library with the commit hash it was built from, an element of
 * {@link LibraryCommitHashModel}. Jackson builds instances through Builder.
 */
@JsonDeserialize(builder = InstanceCommitHashModel.Builder.class)
@Immutable
public final class InstanceCommitHashModel {

    private final LibraryInstanceModel instance;

    private final String commitHash;

    /**
     * build() needs both the instance and the commit hash; buildPartial() does not.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private LibraryInstanceModel instance;
        private String commitHash;

        public Builder withInstance(LibraryInstanceModel instance) {
            this.instance = instance;
            return this;
        }

        public Builder withCommitHash(String commitHash) {
            this.commitHash = commitHash;
            return this;
        }

        /**
         * Overwrites both fields, even with nulls, rather than combining them with the values
         * already set.
         */
        public Builder mergeFrom(InstanceCommitHashModel value) {
            instance = value.instance;
            commitHash = value.commitHash;
            return this;
        }

        /**
         * Copies the other builder's current values; later changes to either builder do not affect
         * the other.
         */
        public Builder mergeFrom(Builder builder) {
            instance = builder.instance;
            commitHash = builder.commitHash;
            return this;
        }

        /**
         * Throws a NullPointerException whose message names the first missing field, checking the
         * instance before the commit hash.
         */
        public InstanceCommitHashModel build() {
            Objects.requireNonNull(instance, "instance");
            Objects.requireNonNull(commitHash, "commitHash");
            return new InstanceCommitHashModel(this);
        }

        /**
         * Lets either field stay null, so the getters of such an object can return null.
         */
        public InstanceCommitHashModel buildPartial() {
            return new InstanceCommitHashModel(this);
        }
    }

    private InstanceCommitHashModel(Builder builder) {
        this.instance = builder.instance;
        this.commitHash = builder.commitHash;
    }

    public LibraryInstanceModel getInstance() {
        return instance;
    }

    public String getCommitHash() {
        return commitHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so this instanceof check accepts exactly this class.
        if (!(o instanceof InstanceCommitHashModel)) {
            return false;
        }
        final InstanceCommitHashModel that = (InstanceCommitHashModel) o;
        return Objects.equals(instance, that.instance) && Objects.equals(commitHash, that.commitHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instance, commitHash);
    }
}
