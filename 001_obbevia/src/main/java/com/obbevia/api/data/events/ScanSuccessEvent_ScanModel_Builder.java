package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.events.ScanSuccessEvent.ScanModel;

import java.net.URI;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntUnaryOperator;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Holds the state behind ScanModel.Builder. The required properties are id, reportLink and the
 * three counts, and each is tracked in _unsetProperties until it is set. The optional ones are
 * commit, branch and tag, where null means absent. build() rejects any unset required property,
 * while buildPartial() accepts them.
 */
abstract class ScanSuccessEvent_ScanModel_Builder {

    /**
     * This is the common base of both built forms. It lets from() get a builder back directly
     * instead of reading every getter.
     */
    private abstract static class Rebuildable implements ScanModel {
        public abstract ScanModel.Builder toBuilder();
    }

    /**
     * This is the immutable result of build(). It is created only once every required property is
     * set, so its getters never consult an unset set.
     */
    private static final class Value extends Rebuildable {
        private final long id;
        private final String commit;
        private final String branch;
        private final String tag;
        private final URI reportLink;
        private final int vulnIssuesCount;
        private final int outofDateIssuesCount;
        private final int licenseIssuesCount;

        private Value(final ScanSuccessEvent_ScanModel_Builder builder) {
            this.id = builder.id;
            this.commit = builder.commit;
            this.branch = builder.branch;
            this.tag = builder.tag;
            this.reportLink = builder.reportLink;
            this.vulnIssuesCount = builder.vulnIssuesCount;
            this.outofDateIssuesCount = builder.outofDateIssuesCount;
            this.licenseIssuesCount = builder.licenseIssuesCount;
        }

        @JsonProperty("id")
        @Override
        public long getId() {
            return this.id;
        }

        @JsonProperty("commit")
        @Override
        public Optional<String> getCommit() {
            return Optional.ofNullable(this.commit);
        }

        @JsonProperty("branch")
        @Override
        public Optional<String> getBranch() {
            return Optional.ofNullable(this.branch);
        }

        @JsonProperty("tag")
        @Override
        public Optional<String> getTag() {
            return Optional.ofNullable(this.tag);
        }

        @JsonProperty("reportLink")
        @Override
        public URI getReportLink() {
            return this.reportLink;
        }

        @JsonProperty("vulnIssuesCount")
        @Override
        public int getVulnIssuesCount() {
            return this.vulnIssuesCount;
        }

        @JsonProperty("outofDateIssuesCount")
        @Override
        public int getOutofDateIssuesCount() {
            return this.outofDateIssuesCount;
        }

        @JsonProperty("licenseIssuesCount")
        @Override
        public int getLicenseIssuesCount() {
            return this.licenseIssuesCount;
        }

        @Override
        public ScanModel.Builder toBuilder() {
            final ScanSuccessEvent_ScanModel_Builder builder = new ScanModel.Builder();
            builder.id = this.id;
            builder.commit = this.commit;
            builder.branch = this.branch;
            builder.tag = this.tag;
            builder.reportLink = this.reportLink;
            builder.vulnIssuesCount = this.vulnIssuesCount;
            builder.outofDateIssuesCount = this.outofDateIssuesCount;
            builder.licenseIssuesCount = this.licenseIssuesCount;
            // A Value has every required property set, so the new builder starts with nothing
            // unset and build() succeeds without further setters.
            builder._unsetProperties.clear();
            return (ScanModel.Builder) builder;
        }

        @Override
        public boolean equals(final Object obj) {
            // Only another Value can match. A Partial with the same fields is not equal.
            if (!(obj instanceof Value)) { return false; }
            final Value other = (Value) obj;
            return this.id == other.id &&
                   Objects.equals(this.commit, other.commit) &&
                   Objects.equals(this.branch, other.branch) &&
                   Objects.equals(this.tag, other.tag) &&
                   Objects.equals(this.reportLink, other.reportLink) &&
                   this.vulnIssuesCount == other.vulnIssuesCount &&
                   this.outofDateIssuesCount == other.outofDateIssuesCount &&
                   this.licenseIssuesCount == other.licenseIssuesCount;
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                this.id,
                this.commit,
                this.branch,
                this.tag,
                this.reportLink,
                this.vulnIssuesCount,
                this.outofDateIssuesCount,
                this.licenseIssuesCount
            );
        }

        @Override
        public String toString() {
            // Null optional properties are left out entirely, while reportLink is always printed.
            final StringBuilder result = new StringBuilder("ScanModel{");
            result.append("id=").append(this.id);
            if (this.commit != null) {
                result.append(", commit=").append(this.commit);
            }
            if (this.branch != null) {
                result.append(", branch=").append(this.branch);
            }
            if (this.tag != null) {
                result.append(", tag=").append(this.tag);
            }
            result.append(", reportLink=").append(this.reportLink);
            result.append(", vulnIssuesCount=").append(this.vulnIssuesCount);
            result.append(", outofDateIssuesCount=").append(this.outofDateIssuesCount);
            result.append(", licenseIssuesCount=").append(this.licenseIssuesCount);
            return result.append("}").toString();
        }
    }

    /**
     * Returns a builder where the values of all properties are copied from {@code value}.
     */
    public static ScanModel.Builder from(final ScanModel value) {
        // Rebuildable instances copy their fields straight across. This keeps a Partial's unset
        // properties unset. mergeFrom would instead call each getter, and on a Partial those throw
        // UnsupportedOperationException for anything unset.
        if (value instanceof Rebuildable) {
            return ((Rebuildable) value).toBuilder();
        }
        return new ScanModel.Builder().mergeFrom(value);
    }

    /**
     * This is what buildPartial() returns, and it may lack required properties. Reading one of
     * those throws UnsupportedOperationException rather than returning the zero or null left in
     * the field.
     */
    private static final class Partial extends Rebuildable {
        private final long id;
        private final String commit;
        private final String branch;
        private final String tag;
        private final URI reportLink;
        private final int vulnIssuesCount;
        private final int outofDateIssuesCount;
        private final int licenseIssuesCount;
        private final EnumSet<Property> _unsetProperties;

        Partial(final ScanSuccessEvent_ScanModel_Builder builder) {
            this.id = builder.id;
            this.commit = builder.commit;
            this.branch = builder.branch;
            this.tag = builder.tag;
            this.reportLink = builder.reportLink;
            this.vulnIssuesCount = builder.vulnIssuesCount;
            this.outofDateIssuesCount = builder.outofDateIssuesCount;
            this.licenseIssuesCount = builder.licenseIssuesCount;
            // The set is cloned so that later setter calls on the builder cannot change which
            // properties this object reports as unset.
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @JsonProperty("id")
        @Override
        public long getId() {
            if (this._unsetProperties.contains(Property.ID)) {
                throw new UnsupportedOperationException("id not set");
            }
            return this.id;
        }

        @JsonProperty("commit")
        @Override
        public Optional<String> getCommit() {
            return Optional.ofNullable(this.commit);
        }

        @JsonProperty("branch")
        @Override
        public Optional<String> getBranch() {
            return Optional.ofNullable(this.branch);
        }

        @JsonProperty("tag")
        @Override
        public Optional<String> getTag() {
            return Optional.ofNullable(this.tag);
        }

        @JsonProperty("reportLink")
        @Override
        public URI getReportLink() {
            if (this._unsetProperties.contains(Property.REPORT_LINK)) {
                throw new UnsupportedOperationException("reportLink not set");
            }
            return this.reportLink;
        }

        @JsonProperty("vulnIssuesCount")
        @Override
        public int getVulnIssuesCount() {
            if (this._unsetProperties.contains(Property.VULN_ISSUES_COUNT)) {
                throw new UnsupportedOperationException("vulnIssuesCount not set");
            }
            return this.vulnIssuesCount;
        }

        @JsonProperty("outofDateIssuesCount")
        @Override
        public int getOutofDateIssuesCount() {
            if (this._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT)) {
                throw new UnsupportedOperationException("outofDateIssuesCount not set");
            }
            return this.outofDateIssuesCount;
        }

        @JsonProperty("licenseIssuesCount")
        @Override
        public int getLicenseIssuesCount() {
            if (this._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT)) {
                throw new UnsupportedOperationException("licenseIssuesCount not set");
            }
            return this.licenseIssuesCount;
        }

        /**
         * A Partial's toBuilder() hands out this builder. Its build() returns another Partial
         * instead of failing the all-set check, so rebuilding a partial keeps it partial.
         */
        private static class PartialBuilder extends ScanModel.Builder {

            @Override
            public ScanModel build() {
                return this.buildPartial();
            }

        }

        @Override
        public ScanModel.Builder toBuilder() {
            final ScanSuccessEvent_ScanModel_Builder builder = new PartialBuilder();
            builder.id = this.id;
            builder.commit = this.commit;
            builder.branch = this.branch;
            builder.tag = this.tag;
            builder.reportLink = this.reportLink;
            builder.vulnIssuesCount = this.vulnIssuesCount;
            builder.outofDateIssuesCount = this.outofDateIssuesCount;
            builder.licenseIssuesCount = this.licenseIssuesCount;
            // The builder's all-unset starting state is replaced by exactly this partial's unset
            // properties.
            builder._unsetProperties.clear();
            builder._unsetProperties.addAll(this._unsetProperties);
            return (ScanModel.Builder) builder;
        }

        /**
         * Equality includes the unset set. Two partials that both hold id 0 differ when only one
         * of them had id set. A Partial is never equal to a Value, even when every field matches.
         */
        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof Partial)) { return false; }
            final Partial other = (Partial) obj;
            return this.id == other.id &&
                   Objects.equals(this.commit, other.commit) &&
                   Objects.equals(this.branch, other.branch) &&
                   Objects.equals(this.tag, other.tag) &&
                   Objects.equals(this.reportLink, other.reportLink) &&
                   this.vulnIssuesCount == other.vulnIssuesCount &&
                   this.outofDateIssuesCount == other.outofDateIssuesCount &&
                   this.licenseIssuesCount == other.licenseIssuesCount &&
                   Objects.equals(this._unsetProperties, other._unsetProperties);
        }

        /**
         * The hash covers the unset set as well, which keeps it consistent with equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                this.id,
                this.commit,
                this.branch,
                this.tag,
                this.reportLink,
                this.vulnIssuesCount,
                this.outofDateIssuesCount,
                this.licenseIssuesCount,
                this._unsetProperties
            );
        }

        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder("partial ScanModel{");
            // Any field may be skipped, so the separator goes before each printed field after the
            // first. With nothing set and no optional values, the output is "partial ScanModel{}".
            String separator = "";
            if (!this._unsetProperties.contains(Property.ID)) {
                result.append("id=").append(this.id);
                separator = ", ";
            }
            if (this.commit != null) {
                result.append(separator).append("commit=").append(this.commit);
                separator = ", ";
            }
            if (this.branch != null) {
                result.append(separator).append("branch=").append(this.branch);
                separator = ", ";
            }
            if (this.tag != null) {
                result.append(separator).append("tag=").append(this.tag);
                separator = ", ";
            }
            if (!this._unsetProperties.contains(Property.REPORT_LINK)) {
                result.append(separator).append("reportLink=").append(this.reportLink);
                separator = ", ";
            }
            if (!this._unsetProperties.contains(Property.VULN_ISSUES_COUNT)) {
                result.append(separator).append("vulnIssuesCount=").append(this.vulnIssuesCount);
                separator = ", ";
            }
            if (!this._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT)) {
                result.append(separator).append("outofDateIssuesCount=").append(this.outofDateIssuesCount);
                separator = ", ";
            }
            if (!this._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT)) {
                result.append(separator).append("licenseIssuesCount=").append(this.licenseIssuesCount);
            }
            return result.append("}").toString();
        }

    }

    /**
     * Only the required properties have a constant here. toString returns the field name, so
     * build() reports a message such as "Not set: [reportLink, vulnIssuesCount]" in declaration
     * order.
     */
    private enum Property {
        ID("id"),
        REPORT_LINK("reportLink"),
        VULN_ISSUES_COUNT("vulnIssuesCount"),
        OUTOF_DATE_ISSUES_COUNT("outofDateIssuesCount"),
        LICENSE_ISSUES_COUNT("licenseIssuesCount")
        ;

        private final String name;

        private Property(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private long id;
    private String commit = null;
    private String branch = null;
    private String tag = null;
    private URI reportLink;
    private int vulnIssuesCount;
    private int outofDateIssuesCount;
    private int licenseIssuesCount;

    /**
     * Every required property starts out marked unset. Each setter removes its own entry, and
     * build() needs the set to be empty.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    /**
     * Sets the value to be returned by {@link ScanModel#getId()}.
     *
     * @return this {@code Builder} object
     */
    @JsonProperty("id")
    public ScanModel.Builder setId(final long id) {
        this.id = id;
        this._unsetProperties.remove(Property.ID);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getId()} by mutating the current value by {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapId(final LongUnaryOperator mapper) {
        // getId() throws IllegalStateException while id is unset, so mapId can change an existing
        // id but never supply the first one. For example, id 41 with x -> x + 1 becomes 42.
        Objects.requireNonNull(mapper);
        return this.setId(mapper.applyAsLong(this.getId()));
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getId()}.
     *
     * @throws IllegalStateException if the value has not been set
     */
    public long getId() {
        // A builder reports an unset property with IllegalStateException, while a Partial reports
        // it with UnsupportedOperationException.
        Preconditions.checkState(!this._unsetProperties.contains(Property.ID), "id not set");
        return this.id;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getCommit()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setCommit(final String commit) {
        // A null argument throws NullPointerException. Use setNullableCommit or clearCommit to
        // remove the value instead.
        this.commit = Objects.requireNonNull(commit);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets or clears the value to be returned by {@link ScanModel#getCommit()}.
     * @return this {@code Builder} object
     */
    @JsonProperty("commit")
    public ScanModel.Builder setCommit(final Optional<? extends String> commit) {
        // Jackson sets commit through this overload, and an empty Optional clears any earlier
        // value.
        if (commit.isPresent()) {
            return this.setCommit(commit.get());
        } else {
            return this.clearCommit();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getCommit()}, if {@code commit} is not null.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setNullableCommit(@Nullable final String commit) {
        if (commit != null) {
            return this.setCommit(commit);
        } else {
            return this.clearCommit();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getCommit()} by mutating the current value by {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapCommit(final UnaryOperator<String> mapper) {
        // An empty commit skips the mapper. If the mapper returns null, Optional.map yields empty
        // and the commit is cleared.
        return this.setCommit(this.getCommit().map(mapper));
    }

    /**
     * Clears the value to be returned by {@link ScanModel#getCommit()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder clearCommit() {
        this.commit = null;
        return (ScanModel.Builder) this;
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getCommit()}.
     */
    public Optional<String> getCommit() {
        return Optional.ofNullable(this.commit);
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getBranch()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setBranch(final String branch) {
        this.branch = Objects.requireNonNull(branch);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets or clears the value to be returned by {@link ScanModel#getBranch()}.
     * @return this {@code Builder} object
     */
    @JsonProperty("branch")
    public ScanModel.Builder setBranch(final Optional<? extends String> branch) {
        if (branch.isPresent()) {
            return this.setBranch(branch.get());
        } else {
            return this.clearBranch();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getBranch()}, if {@code branch} is not null.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setNullableBranch(@Nullable final String branch) {
        if (branch != null) {
            return this.setBranch(branch);
        } else {
            return this.clearBranch();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getBranch()} by mutating the current value by {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapBranch(final UnaryOperator<String> mapper) {
        // This follows the same rules as mapCommit: the mapper is skipped when the branch is
        // empty, and a null result clears the branch.
        return this.setBranch(this.getBranch().map(mapper));
    }

    /**
     * Clears the value to be returned by {@link ScanModel#getBranch()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder clearBranch() {
        this.branch = null;
        return (ScanModel.Builder) this;
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getBranch()}.
     */
    public Optional<String> getBranch() {
        return Optional.ofNullable(this.branch);
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getTag()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setTag(final String tag) {
        this.tag = Objects.requireNonNull(tag);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets or clears the value to be returned by {@link ScanModel#getTag()}.
     * @return this {@code Builder} object
     */
    @JsonProperty("tag")
    public ScanModel.Builder setTag(final Optional<? extends String> tag) {
        if (tag.isPresent()) {
            return this.setTag(tag.get());
        } else {
            return this.clearTag();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getTag()}, if {@code tag} is not null.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder setNullableTag(@Nullable final String tag) {
        if (tag != null) {
            return this.setTag(tag);
        } else {
            return this.clearTag();
        }
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getTag()} by mutating the current value by {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapTag(final UnaryOperator<String> mapper) {
        // This follows the same rules as mapCommit: the mapper is skipped when the tag is empty,
        // and a null result clears the tag.
        return this.setTag(this.getTag().map(mapper));
    }

    /**
     * Clears the value to be returned by {@link ScanModel#getTag()}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder clearTag() {
        this.tag = null;
        return (ScanModel.Builder) this;
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getTag()}.
     */
    public Optional<String> getTag() {
        return Optional.ofNullable(this.tag);
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getReportLink()}.
     *
     * @return this {@code Builder} object
     */
    @JsonProperty("reportLink")
    public ScanModel.Builder setReportLink(final URI reportLink) {
        // The null check runs before the property is marked set, so a failed call leaves
        // reportLink unset.
        this.reportLink = Objects.requireNonNull(reportLink);
        this._unsetProperties.remove(Property.REPORT_LINK);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getReportLink()} by mutating the current value by {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapReportLink(final UnaryOperator<URI> mapper) {
        Objects.requireNonNull(mapper);
        // reportLink must already be set. If the mapper returns null, setReportLink throws
        // NullPointerException and the old link stays.
        return this.setReportLink(mapper.apply(this.getReportLink()));
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getReportLink()}.
     *
     * @throws IllegalStateException if the value has not been set
     */
    public URI getReportLink() {
        Preconditions.checkState(!this._unsetProperties.contains(Property.REPORT_LINK), "reportLink not set");
        return this.reportLink;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getVulnIssuesCount()}.
     *
     * @return this {@code Builder} object
     */
    @JsonProperty("vulnIssuesCount")
    public ScanModel.Builder setVulnIssuesCount(final int vulnIssuesCount) {
        // Any int is accepted, including negative values.
        this.vulnIssuesCount = vulnIssuesCount;
        this._unsetProperties.remove(Property.VULN_ISSUES_COUNT);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getVulnIssuesCount()} by mutating the current value by {@code
     * mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapVulnIssuesCount(final IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        // Integer arithmetic in the mapper wraps, so Integer.MAX_VALUE with x -> x + 1 is stored
        // as Integer.MIN_VALUE.
        return this.setVulnIssuesCount(mapper.applyAsInt(this.getVulnIssuesCount()));
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getVulnIssuesCount()}.
     *
     * @throws IllegalStateException if the value has not been set
     */
    public int getVulnIssuesCount() {
        Preconditions.checkState(!this._unsetProperties.contains(Property.VULN_ISSUES_COUNT), "vulnIssuesCount not set");
        return this.vulnIssuesCount;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getOutofDateIssuesCount()}.
     *
     * @return this {@code Builder} object
     */
    @JsonProperty("outofDateIssuesCount")
    public ScanModel.Builder setOutofDateIssuesCount(final int outofDateIssuesCount) {
        this.outofDateIssuesCount = outofDateIssuesCount;
        this._unsetProperties.remove(Property.OUTOF_DATE_ISSUES_COUNT);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getOutofDateIssuesCount()} by mutating the current value by
     * {@code mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapOutofDateIssuesCount(final IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return this.setOutofDateIssuesCount(mapper.applyAsInt(this.getOutofDateIssuesCount()));
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getOutofDateIssuesCount()}.
     *
     * @throws IllegalStateException if the value has not been set
     */
    public int getOutofDateIssuesCount() {
        Preconditions.checkState(!this._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT), "outofDateIssuesCount not set");
        return this.outofDateIssuesCount;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getLicenseIssuesCount()}.
     *
     * @return this {@code Builder} object
     */
    @JsonProperty("licenseIssuesCount")
    public ScanModel.Builder setLicenseIssuesCount(final int licenseIssuesCount) {
        this.licenseIssuesCount = licenseIssuesCount;
        this._unsetProperties.remove(Property.LICENSE_ISSUES_COUNT);
        return (ScanModel.Builder) this;
    }

    /**
     * Sets the value to be returned by {@link ScanModel#getLicenseIssuesCount()} by mutating the current value by {@code
     * mapper}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mapLicenseIssuesCount(final IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return this.setLicenseIssuesCount(mapper.applyAsInt(this.getLicenseIssuesCount()));
    }

    /**
     * Returns the value that will be returned by {@link ScanModel#getLicenseIssuesCount()}.
     *
     * @throws IllegalStateException if the value has not been set
     */
    public int getLicenseIssuesCount() {
        Preconditions.checkState(!this._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT), "licenseIssuesCount not set");
        return this.licenseIssuesCount;
    }

    /**
     * Copies values from {@code value}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mergeFrom(final ScanModel value) {
        // A fresh builder gives the reference state. A required property it leaves unset is always
        // copied. One it does set is copied only when the source value differs, so a source value
        // equal to that default leaves this builder's current value in place. Commit, branch and
        // tag are copied only when present, so an empty source never clears them here.
        final ScanSuccessEvent_ScanModel_Builder defaults = new ScanModel.Builder();

        if (defaults._unsetProperties.contains(Property.ID)
            || value.getId() != defaults.getId()) {
            this.setId(value.getId());
        }

        //noinspection ConstantConditions
        value.getCommit().ifPresent(this::setCommit);

        //noinspection ConstantConditions
        value.getBranch().ifPresent(this::setBranch);

        //noinspection ConstantConditions
        value.getTag().ifPresent(this::setTag);

        // When the default reportLink is unset, the first clause short-circuits. That keeps
        // defaults.getReportLink() from being called, because it would throw
        // IllegalStateException.
        if (defaults._unsetProperties.contains(Property.REPORT_LINK)
            || !Objects.equals(value.getReportLink(), defaults.getReportLink())) {
            this.setReportLink(value.getReportLink());
        }

        if (defaults._unsetProperties.contains(Property.VULN_ISSUES_COUNT)
            || value.getVulnIssuesCount() != defaults.getVulnIssuesCount()) {
            this.setVulnIssuesCount(value.getVulnIssuesCount());
        }

        if (defaults._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT)
            || value.getOutofDateIssuesCount() != defaults.getOutofDateIssuesCount()) {
            this.setOutofDateIssuesCount(value.getOutofDateIssuesCount());
        }

        if (defaults._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT)
            || value.getLicenseIssuesCount() != defaults.getLicenseIssuesCount()) {
            this.setLicenseIssuesCount(value.getLicenseIssuesCount());
        }

        return (ScanModel.Builder) this;
    }

    /**
     * Copies values from {@code template}.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder mergeFrom(final ScanModel.Builder template) {
        // Upcast to access the private _unsetProperties field
        final ScanSuccessEvent_ScanModel_Builder base = template;
        final ScanSuccessEvent_ScanModel_Builder defaults = new ScanModel.Builder();

        // Unlike the overload taking a ScanModel, this skips any property still unset in the
        // template instead of reading it. A half-filled builder can therefore be merged without
        // its getters throwing IllegalStateException.
        if (!base._unsetProperties.contains(Property.ID)
            && (defaults._unsetProperties.contains(Property.ID)
                || template.getId() != defaults.getId())) {
            this.setId(template.getId());
        }

        //noinspection ConstantConditions
        template.getCommit().ifPresent(this::setCommit);

        //noinspection ConstantConditions
        template.getBranch().ifPresent(this::setBranch);

        //noinspection ConstantConditions
        template.getTag().ifPresent(this::setTag);

        if (!base._unsetProperties.contains(Property.REPORT_LINK)
            && (defaults._unsetProperties.contains(Property.REPORT_LINK)
                || !Objects.equals(template.getReportLink(), defaults.getReportLink()))) {
            this.setReportLink(template.getReportLink());
        }

        if (!base._unsetProperties.contains(Property.VULN_ISSUES_COUNT)
            && (defaults._unsetProperties.contains(Property.VULN_ISSUES_COUNT)
                || template.getVulnIssuesCount() != defaults.getVulnIssuesCount())) {
            this.setVulnIssuesCount(template.getVulnIssuesCount());
        }

        if (!base._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT)
            && (defaults._unsetProperties.contains(Property.OUTOF_DATE_ISSUES_COUNT)
                || template.getOutofDateIssuesCount() != defaults.getOutofDateIssuesCount())) {
            this.setOutofDateIssuesCount(template.getOutofDateIssuesCount());
        }

        if (!base._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT)
            && (defaults._unsetProperties.contains(Property.LICENSE_ISSUES_COUNT)
                || template.getLicenseIssuesCount() != defaults.getLicenseIssuesCount())) {
            this.setLicenseIssuesCount(template.getLicenseIssuesCount());
        }

        return (ScanModel.Builder) this;
    }

    /**
     * Resets the state of this builder.
     *
     * @return this {@code Builder} object
     */
    public ScanModel.Builder clear() {
        // Values come from a fresh builder, so whatever defaults its constructor sets are restored
        // along with the unset marks.
        final ScanSuccessEvent_ScanModel_Builder defaults = new ScanModel.Builder();

        this.id = defaults.id;
        this.commit = defaults.commit;
        this.branch = defaults.branch;
        this.tag = defaults.tag;
        this.reportLink = defaults.reportLink;
        this.vulnIssuesCount = defaults.vulnIssuesCount;
        this.outofDateIssuesCount = defaults.outofDateIssuesCount;
        this.licenseIssuesCount = defaults.licenseIssuesCount;

        this._unsetProperties.clear();
        // After this, the unset marks match a new builder exactly, and build() fails again until
        // every required property is set.
        this._unsetProperties.addAll(defaults._unsetProperties);
        return (ScanModel.Builder) this;
    }

    public ScanModel build() {
        // The message lists every missing required property at once, not just the first.
        Preconditions.checkState(this._unsetProperties.isEmpty(), "Not set: %s", this._unsetProperties);
        return new Value(this);
    }

    @VisibleForTesting
    public ScanModel buildPartial() {
        // This skips the all-set check. See Partial for how the unset properties then behave.
        return new Partial(this);
    }

}
