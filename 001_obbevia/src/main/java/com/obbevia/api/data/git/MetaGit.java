/*
 * Describes a Git checkout: local path, a sub-path within it, an optional remote, head, ref name
 * and ref type. Instances come only from the nested Builder, both in code and when Jackson
 * deserializes JSON, because the only constructor is private and takes the Builder. The Builder's
 * setters can be called in any order, and build() validates the values and copies them into the
 * final fields. equals, hashCode and toString all cover the same six fields.
 */
package com.obbevia.api.data.git;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.net.URI;
import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = MetaGit.Builder.class)
@Immutable
public class MetaGit implements Serializable {

    private static final long serialVersionUID = 4L;

    private final URI localPath;

    private final String subPath;

    private final URI remote;

    private final String head;

    private final String refName;

    private final RefType refType;

    /**
     * The Builder is mutable and reusable. Each build() call creates a new MetaGit from the
     * current setter values, and later setter calls do not affect instances already built.
     */
    public static class Builder {

        private URI localPath;
        private String subPath;
        private URI remote;
        private String head;
        private String refName;
        private RefType refType;

        /**
         * Jackson's default builder conventions match the with-prefixed setters and build(), so
         * the JSON property localPath reaches withLocalPath.
         */
        public Builder withLocalPath(final URI localPath) {
            this.localPath = localPath;
            return this;
        }

        public Builder withSubPath(final String subPath) {
            this.subPath = subPath;
            return this;
        }

        public Builder withRemote(final URI remote) {
            this.remote = remote;
            return this;
        }

        public Builder withHead(final String head) {
            this.head = head;
            return this;
        }

        public Builder withRefName(final String refName) {
            this.refName = refName;
            return this;
        }

        public Builder withRefType(final RefType refType) {
            this.refType = refType;
            return this;
        }

        /**
         * Throws NullPointerException if localPath, head or refType was never set.
         */
        public MetaGit build() {
            return new MetaGit(this);
        }
    }

    private MetaGit(final Builder builder) {

        // localPath, head and refType are required; a missing subPath becomes empty
        Objects.requireNonNull(builder.localPath, "MetaGit requires a non-null \"localPath\"");
        Objects.requireNonNull(builder.head, "MetaGit requires a non-null \"head\"");
        Objects.requireNonNull(builder.refType, "MetaGit requires a non-null \"refType\"");

        this.localPath = builder.localPath;
        // A null subPath becomes the empty string, so getSubPath never returns null. Builders that
        // set null and builders that set empty produce equal instances.
        this.subPath = Strings.nullToEmpty(builder.subPath);
        // remote and refName are optional here and may stay null.
        this.remote = builder.remote;
        this.head = builder.head;
        this.refName = builder.refName;
        this.refType = builder.refType;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MetaGit metaGit = (MetaGit) o;
        // Objects.equals handles the nullable remote and refName. refType is an enum, so reference
        // comparison is enough.
        return Objects.equals(localPath, metaGit.localPath) &&
                Objects.equals(subPath, metaGit.subPath) &&
                Objects.equals(remote, metaGit.remote) &&
                Objects.equals(head, metaGit.head) &&
                Objects.equals(refName, metaGit.refName) &&
                refType == metaGit.refType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(localPath, subPath, remote, head, refName, refType);
    }

    @Override
    public String toString() {
        // Quotes the string fields, so an empty subPath prints as subPath='' and a null refName
        // prints as refName='null'.
        return new StringJoiner(", ", MetaGit.class.getSimpleName() + "[", "]")
                .add("localPath=" + localPath)
                .add("subPath='" + subPath + "'")
                .add("remote=" + remote)
                .add("head='" + head + "'")
                .add("refName='" + refName + "'")
                .add("refType=" + refType)
                .toString();
    }

    public URI getLocalPath() {
        return localPath;
    }

    @Nonnull
    public String getSubPath() {
        return subPath;
    }

    @Nullable
    public URI getRemote() {
        return remote;
    }

    @Nonnull
    public String getHead() {
        return head;
    }

    @Nonnull
    public String getRefName() {
        return refName;
    }

    @Nonnull
    public RefType getRefType() {
        return refType;
    }
}
