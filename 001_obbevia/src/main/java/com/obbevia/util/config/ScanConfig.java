/*
 * Holds the settings of one scan. A caller sets values on Builder, whose with methods each store
 * one value and return the same builder for chaining. build() then checks the token rule and
 * passes the builder to the private constructor, which copies every value except requireApiToken.
 * Because the constructor is private, build() is the only way to make a ScanConfig, so the token
 * check always runs first.
 */
package com.obbevia.util.config;

import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.evidence.BuildType;
import com.obbevia.api.data.evidence.LanguageType;

import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable settings of one scan, built through Builder.
 */
public class ScanConfig {
    private final LanguageType language;
    /**
     * Stays 0 when withScanStart is never called.
     */
    private final long scanStart;
    private final File pathToTop;
    private final URI apiURL;
    /**
     * Null when withFailureThreshold is never called.
     */
    private final FailureLevel failureThreshold;
    private final String projectName;
    private final boolean upload;
    private final String apiToken;
    private final String scanID;
    /**
     * Never null unless withVerbosity(null) was called, because the builder starts it at NORMAL.
     */
    private final Verbosity verbosity;
    private final String workspaceSlug;
    private final BuildType clientType;
    private final LicenseData licenseData;

    /**
     * Unset values keep the Java defaults: null for objects, 0 for scanStart, and false for upload
     * and requireApiToken. Only verbosity has its own default. The builder is mutable and can
     * build several configs, and each config takes the values the builder held at its build()
     * call.
     */
    public static class Builder {
        private LanguageType language;
        private long scanStart;
        private File pathToTop;
        private URI apiURL;
        private FailureLevel failureThreshold;
        private String projectName;
        private boolean upload;
        private String apiToken;
        private String scanID;
        /**
         * Used only inside build() and never copied into the config.
         */
        private boolean requireApiToken;
        /**
         * Set here so that a config built without withVerbosity still has NORMAL.
         */
        private Verbosity verbosity = Verbosity.NORMAL;
        private String workspaceSlug;
        private BuildType clientType;
        private LicenseData licenseData;

        public Builder withLanguage(LanguageType language) {
            this.language = language;
            return this;
        }

        public Builder withScanStart(long scanStart) {
            this.scanStart = scanStart;
            return this;
        }

        public Builder withPathToTop(File pathToTop) {
            this.pathToTop = pathToTop;
            return this;
        }

        public Builder withApiURL(URI apiURL) {
            this.apiURL = apiURL;
            return this;
        }

        public Builder withFailureThreshold(FailureLevel failureThreshold) {
            this.failureThreshold = failureThreshold;
            return this;
        }

        public Builder withProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public Builder withUpload(boolean upload) {
            this.upload = upload;
            return this;
        }

        public Builder withApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public Builder withScanID(String scanID) {
            this.scanID = scanID;
            return this;
        }

        /**
         * When true, build() refuses a blank API token.
         */
        public Builder requireApiToken(boolean requireApiToken) {
            this.requireApiToken = requireApiToken;
            return this;
        }

        public Builder withVerbosity(Verbosity verbosity) {
            this.verbosity = verbosity;
            return this;
        }

        public Builder withWorkspaceSlug(String workspaceSlug) {
            this.workspaceSlug = workspaceSlug;
            return this;
        }

        public Builder withClientType(BuildType clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder withLicenseData(LicenseData licenseData) {
            this.licenseData = licenseData;
            return this;
        }

        public ScanConfig build() throws ConfigException {
            // StringUtils.isBlank treats null, empty and whitespace-only tokens alike, so a token
            // of "  " is refused. When requireApiToken is false, any token passes, null included.
            if (requireApiToken && StringUtils.isBlank(apiToken)) {
                throw new ConfigException("An API token is required.");
            }
            return new ScanConfig(this);
        }
    }

    /**
     * The fields are assigned references, so later changes to the builder do not reach this
     * config, but a mutable object such as the LicenseData is shared with whoever passed it in.
     */
    private ScanConfig(Builder builder) {
        this.language = builder.language;
        this.scanStart = builder.scanStart;
        this.pathToTop = builder.pathToTop;
        this.apiURL = builder.apiURL;
        this.failureThreshold = builder.failureThreshold;
        this.projectName = builder.projectName;
        this.upload = builder.upload;
        this.apiToken = builder.apiToken;
        this.scanID = builder.scanID;
        this.verbosity = builder.verbosity;
        this.workspaceSlug = builder.workspaceSlug;
        this.clientType = builder.clientType;
        this.licenseData = builder.licenseData;
    }

    /**
     * May be null, which fails no scan.
     */
    public FailureLevel getFailureThreshold() {
        return failureThreshold;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * False unless withUpload(true) was called.
     */
    public boolean getUpload() {
        return upload;
    }

    public String getScanID() {
        return scanID;
    }

    public Verbosity getVerbosity() {
        return verbosity;
    }

    public String getWorkspaceSlug() {
        return workspaceSlug;
    }
}
