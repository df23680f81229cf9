/*
 * Holds an immutable license record that Jackson builds through Builder: plan, trial dates,
 * feature flags, status, usage counts, limits and links. Usage.withinLimits checks each usage
 * count against the matching Limits value. The constructor copies the feature map into an
 * ImmutableMap and passes both kinds of builder links to addLink.
 */
package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Unknown JSON properties are ignored, and Jackson fills a Builder through its with-prefixed
 * methods and then calls build().
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = LicenseData.Builder.class)
@Immutable
public class LicenseData extends HATEOASApiModel {

    private static final long serialVersionUID = 1L;

    public static final String FEATURE_COMPONENT_SCANNING = "componentScan";

    public static final String FEATURE_VULN_METHODS_SCANNING = "vulnMethodsScan";

    public static final String FEATURE_TWO_FACTOR_AUTH = "twoFactorAuth";

    public static final String FEATURE_ENTERPRISE_REPO = "enterpriseRepoScan";

    public static final String FEATURE_ENTERPRISE_CONTAINER = "enterpriseContainerScan";

    private final PlanType planType;

    private final boolean canTrial;

    private final Date trialStartDate;

    private final Date trialEndDate;

    /**
     * Built with ImmutableMap.copyOf, so a null key or value in the builder's map makes build()
     * throw NullPointerException.
     */
    private final ImmutableMap<String, Boolean> features;

    /**
     * Never null: the builder starts at NONE, and withStatus rejects null.
     */
    private final LicenseStatus status;

    private final String statusMessage;

    /**
     * The usage counts.
     */
    private final Usage usage;

    /**
     * The limits, to compare against the usage.
     */
    private final Limits limits;

    public static class Builder {
        private PlanType planType;
        private boolean canTrial;
        private Date trialStartDate;
        private Date trialEndDate;
        /**
         * A TreeMap, so the copied feature map iterates in key order.
         */
        private Map<String, Boolean> features = new TreeMap<>();
        private List<Link> linkObjectList = new ArrayList<>();
        private LicenseStatus status = LicenseStatus.NONE;
        private String statusMessage;
        private Limits limits;
        private Usage usage;


        /**
         * A LinkedHashMap, so addLink receives these entries in insertion order.
         */
        private Map<String, String> links = new LinkedHashMap<>();

        public Builder withPlanType(PlanType planType) {
            this.planType = planType;
            return this;
        }

        public Builder withCanTrial(boolean canTrial) {
            this.canTrial = canTrial;
            return this;
        }

        public Builder withTrialStartDate(Date trialStartDate) {
            this.trialStartDate = trialStartDate;
            return this;
        }

        public Builder withTrialEndDate(Date trialEndDate) {
            this.trialEndDate = trialEndDate;
            return this;
        }

        public Builder withFeatures(Map<String, Boolean> features) {
            this.features = features;
            return this;
        }

        /**
         * Adds or overwrites a single flag; with a repeated key, the last call wins.
         */
        public Builder withFeature(String feature, boolean enabled) {
            this.features.put(feature, enabled);
            return this;
        }

        public Builder withLink(Link link) {
            this.linkObjectList.add(link);
            return this;
        }

        public Builder withLinks(Map<String, String> links) {
            this.links = links;
            return this;
        }

        public Builder withStatus(LicenseStatus status) {
            this.status = Objects.requireNonNull(status, "cannot set license status to null");
            return this;
        }

        public Builder withStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
            return this;
        }

        public Builder withUsage(Usage usage) {
            this.usage = usage;
            return this;
        }

        public Builder withLimits(Limits limits) {
            this.limits = limits;
            return this;
        }

        /**
         * Each call makes a new LicenseData with its own copy of the features.
         */
        public LicenseData build() {
            return new LicenseData(this);
        }
    }

    @JsonDeserialize(builder = Usage.Builder.class)
    public static abstract class Usage {
        public abstract int getRepos();
        public abstract int getUsers();
        public abstract int getTeams();
        public abstract int getScans();

        public static class Builder extends LicenseData_Usage_Builder { }

        /**
         * Returns false at the first count that is strictly above a non-null limit; a null limit
         * leaves that count unchecked. Example: with 5 repos, a repo limit of 5 passes but a limit
         * of 4 fails. A null limits argument throws NullPointerException.
         */
        public boolean withinLimits(Limits limits) {
            final Integer repoLimit = limits.getRepos();
            if (repoLimit != null && this.getRepos() > repoLimit) {
                return false;
            }
            final Integer userLimit = limits.getUsers();
            if (userLimit != null && this.getUsers() > userLimit) {
                return false;
            }
            final Integer teamLimit = limits.getTeams();
            if (teamLimit != null && this.getTeams() > teamLimit) {
                return false;
            }
            final Integer scanLimit = limits.getScans();
            if (scanLimit != null && this.getScans() > scanLimit) {
                return false;
            }
            return true;
        }
    }

    /**
     * Each limit may be null. The builder's build() returns an immutable value with equals and
     * hashCode based on its fields.
     */
    @JsonDeserialize(builder = Limits.Builder.class)
    public static interface Limits {
        @Nullable
        Integer getRepos();
        @Nullable
        Integer getUsers();
        @Nullable
        Integer getTeams();
        @Nullable
        Integer getScans();

        public static class Builder extends LicenseData_Limits_Builder { }
    }

    /**
     * Usage and limits are stored by reference, while features are copied.
     */
    private LicenseData(Builder builder) {
        this.planType = builder.planType;
        this.canTrial = builder.canTrial;
        this.trialStartDate = builder.trialStartDate;
        this.trialEndDate = builder.trialEndDate;
        this.features = ImmutableMap.copyOf(builder.features);
        this.status = builder.status;
        this.statusMessage = builder.statusMessage;
        this.usage = builder.usage;
        this.limits = builder.limits;

        // Link objects are added first, then the name-to-link string pairs, so on overlap the
        // string pairs come last.
        for (Link link : builder.linkObjectList) {
            this.addLink(link);
        }

        for (Map.Entry<String, String> link : builder.links.entrySet()) {
            this.addLink(link.getKey(), link.getValue());
        }
    }

    public PlanType getPlanType() {
        return this.planType;
    }

    public ImmutableMap<String, Boolean> getFeatures() {
        return this.features;
    }

    public boolean getCanTrial() {
        return canTrial;
    }

    @Nullable
    public Date getTrialStartDate() {
        return trialStartDate;
    }

    @Nullable
    public Date getTrialEndDate() {
        return trialEndDate;
    }

    /**
     * Non-null because of the builder default and the null check in withStatus.
     */
    @Nonnull
    public LicenseStatus getStatus() {
        return status;
    }

    @Nullable
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Null unless withUsage was called with a value.
     */
    @Nullable
    public Usage getUsage() {
        return this.usage;
    }

    @Nullable
    public Limits getLimits() {
        return this.limits;
    }
}
