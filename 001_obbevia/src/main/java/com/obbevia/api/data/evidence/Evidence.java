/*
 * Holds one immutable record of evidence, built through the nested Builder, which Jackson also
 * uses when reading JSON. The builder stores every value as given, with no checks, so any field,
 * the type included, may still be null after build(). Paths collect in a mutable list that the
 * private constructor copies into an ImmutableList. Later builder calls therefore never reach a
 * built object, and callers cannot modify the list that the getter returns. equals and hashCode
 * cover all seven fields, and they compare the paths in order.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * One thing found in a project that identifies a library: coordinates, a commit, or a file's
 * hashes, with every place it was found. Deserialized through Builder; null fields are left out of
 * the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = Evidence.Builder.class)
@Immutable
public class Evidence implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An enum, so equals compares it with == rather than Objects.equals.
     */
    private final EvidenceType evidenceType;

    private final Coordinates coordinates;

    private final String sha1;

    private final String sha2;

    private final String byteCodeHash;

    private final String commitHash;

    /**
     * Kept in the order the builder received them, and equals compares element by element, so the
     * same paths added in a different order give unequal evidence.
     */
    private final ImmutableList<EvidencePath> evidencePaths;

    /**
     * withEvidencePath adds one path; withEvidencePaths replaces all paths held so far.
     */
    public static class Builder {
        private EvidenceType evidenceType;
        private Coordinates coordinates;
        private String sha1;
        private String sha2;
        private String byteCodeHash;
        private String commitHash;
        /**
         * Starts empty, so a build with no path calls yields an empty list rather than null.
         */
        private List<EvidencePath> evidencePaths = new ArrayList<>();

        public Builder withEvidenceType(EvidenceType evidenceType) {
            this.evidenceType = evidenceType;
            return this;
        }

        public Builder withCoordinates(Coordinates coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public Builder withSha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public Builder withSha2(String sha2) {
            this.sha2 = sha2;
            return this;
        }

        public Builder withByteCodeHash(String byteCodeHash) {
            this.byteCodeHash = byteCodeHash;
            return this;
        }

        public Builder withCommitHash(String commitHash) {
            this.commitHash = commitHash;
            return this;
        }

        public Builder withEvidencePath(EvidencePath evidencePath) {
            // A null path is accepted here but makes build() throw a NullPointerException, because
            // ImmutableList.copyOf rejects null elements.
            this.evidencePaths.add(evidencePath);
            return this;
        }

        public Builder withEvidencePaths(List<EvidencePath> evidencePaths) {
            // Copies the argument, so later changes to the caller's list do not reach the builder;
            // a null list throws a NullPointerException here.
            this.evidencePaths = new ArrayList<>(evidencePaths);
            return this;
        }

        /**
         * May be called more than once; each call copies the current paths, so the objects it
         * returns do not share a list with each other or with the builder.
         */
        public Evidence build() {
            return new Evidence(this);
        }
    }

    private Evidence(Builder builder) {
        this.evidenceType = builder.evidenceType;
        this.coordinates = builder.coordinates;
        this.sha1 = builder.sha1;
        this.sha2 = builder.sha2;
        this.byteCodeHash = builder.byteCodeHash;
        this.commitHash = builder.commitHash;
        // The copy is what keeps the object immutable while the builder's list stays open to more
        // adds.
        this.evidencePaths = ImmutableList.copyOf(builder.evidencePaths);
    }

    public EvidenceType getEvidenceType() {
        return evidenceType;
    }

    @Nullable
    public Coordinates getCoordinates() {
        return coordinates;
    }

    @Nullable
    public String getSha1() {
        return sha1;
    }

    @Nullable
    public String getSha2() {
        return sha2;
    }

    @Nullable
    public String getByteCodeHash() {
        return byteCodeHash;
    }

    @Nullable
    public String getCommitHash() {
        return commitHash;
    }

    public List<EvidencePath> getEvidencePaths() {
        return evidencePaths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, not just an Evidence, on both sides.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Evidence that = (Evidence) o;
        return evidenceType == that.evidenceType &&
                Objects.equals(coordinates, that.coordinates) &&
                Objects.equals(sha1, that.sha1) &&
                Objects.equals(sha2, that.sha2) &&
                Objects.equals(byteCodeHash, that.byteCodeHash) &&
                Objects.equals(commitHash, that.commitHash) &&
                evidencePaths.equals(that.evidencePaths);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields equals compares, so equal objects get equal hashes.
        return Objects.hash(evidenceType, coordinates, sha1, sha2, byteCodeHash, commitHash, evidencePaths);
    }

    @Override
    public String toString() {
        return "Evidence{" + evidenceType + ", " + coordinates + ", sha1=" + sha1 + ", sha2=" + sha2 +
                ", byteCodeHash=" + byteCodeHash + ", commitHash=" + commitHash + ", paths=" + evidencePaths + "}";
    }
}
