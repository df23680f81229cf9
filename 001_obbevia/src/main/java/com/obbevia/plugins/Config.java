/*
 * Holds the plugin's settings as an immutable value object filled in through a fluent Builder.
 * Each `with...` call on the builder records one setting. `build()` hands the builder to the
 * constructor, which copies every field once, so later builder calls do not change a Config
 * already built. Reference settings never set stay null. Only the headless output file and the
 * workspace slug are wrapped in `Optional` by their getters.
 */
package com.obbevia.plugins;

import com.obbevia.util.config.FailureLevel;

import java.io.File;
import java.net.URI;
import java.util.Optional;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.settings.Settings;

public class Config {
    /**
     * When true, DefaultLifecycle.configure ignores the SRCCLR_* environment variables for token,
     * URL, project name and workspace slug, though it still reads the legacy-mode variable.
     */
    private final boolean useOnlyMavenParams;
    private final String projectName;
    private final boolean upload;
    private final FailureLevel failureThreshold;
    private final String apiToken;
    private final URI apiURL;
    /**
     * When false, DefaultLifecycle.configure fetches license data from the service and requires it
     * to be a paid license before building the scan configuration.
     */
    private final boolean licenseProvided;
    private final File pathToTop;
    private final Log logger;
    private final Settings settings;
    private final File headlessOutputFile;
    private final boolean verbose;
    private final String pluginVersion;
    private final String workspaceSlug;

    /**
     * Each setter stores its argument and returns the same builder, so calls chain in any order
     * and a later call for the same setting overwrites an earlier one; `build()` can be called
     * repeatedly, giving a separate snapshot each time.
     */
    public static class Builder {
        /**
         * Defaults to false, which lets environment variables take precedence over Maven
         * parameters unless changed.
         */
        private boolean useOnlyMavenParams = false;
        private String projectName;
        private boolean upload;
        private FailureLevel failureThreshold;
        private String apiToken;
        private URI apiURL;
        /**
         * Defaults to false, so a license check is performed unless the caller says one was
         * provided.
         */
        private boolean licenseProvided = false;
        private File pathToTop;
        private Log logger;
        private Settings settings;
        private File headlessOutputFile;
        private boolean verbose;
        private String pluginVersion;
        private String workspaceSlug;

        public Builder withUseOnlyMavenParams(boolean useOnlyMavenParams) {
            this.useOnlyMavenParams = useOnlyMavenParams;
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

        public Builder withFailureThreshold(FailureLevel failureThreshold) {
            this.failureThreshold = failureThreshold;
            return this;
        }

        public Builder withApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public Builder withApiURL(URI apiURL) {
            this.apiURL = apiURL;
            return this;
        }

        public Builder withLicenseProvided(boolean licenseProvided) {
            this.licenseProvided = licenseProvided;
            return this;
        }

        public Builder withPathToTop(File pathToTop) {
            this.pathToTop = pathToTop;
            return this;
        }

        public Builder withLogger(Log logger) {
            this.logger = logger;
            return this;
        }

        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withHeadlessOutputFile(File headlessOutputFile) {
            this.headlessOutputFile = headlessOutputFile;
            return this;
        }

        public Builder withVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public Builder withPluginVersion(String pluginVersion) {
            this.pluginVersion = pluginVersion;
            return this;
        }

        public Builder withWorkspaceSlug(String workspaceSlug) {
            this.workspaceSlug = workspaceSlug;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }

    /**
     * Copies the builder's values without validating them, so null or blank settings pass through
     * and are only checked where they are used, for example the API token in
     * DefaultLifecycle.configure.
     */
    public Config(Builder builder) {
        this.useOnlyMavenParams = builder.useOnlyMavenParams;
        this.projectName = builder.projectName;
        this.upload = builder.upload;
        this.failureThreshold = builder.failureThreshold;
        this.apiToken = builder.apiToken;
        this.apiURL = builder.apiURL;
        this.licenseProvided = builder.licenseProvided;
        this.pathToTop = builder.pathToTop;
        this.logger = builder.logger;
        this.settings = builder.settings;
        this.headlessOutputFile = builder.headlessOutputFile;
        this.verbose = builder.verbose;
        this.pluginVersion = builder.pluginVersion;
        this.workspaceSlug = builder.workspaceSlug;
    }

    /**
     * Boolean accessors here drop the `get` prefix, unlike `getUpload`.
     */
    public boolean useOnlyMavenParams() {
        return useOnlyMavenParams;
    }

    public String getProjectName() {
        return projectName;
    }

    public boolean getUpload() {
        return upload;
    }

    public FailureLevel getFailureThreshold() {
        return failureThreshold;
    }

    public String getApiToken() {
        return apiToken;
    }

    public URI getApiURL() {
        return apiURL;
    }

    public boolean licenseProvided() {
        return licenseProvided;
    }

    public File getPathToTop() {
        return pathToTop;
    }

    public Log getLogger() {
        return logger;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * An unset file becomes `Optional.empty()` rather than null.
     */
    public Optional<File> getHeadlessOutputFile() {
        return Optional.ofNullable(headlessOutputFile);
    }

    public boolean verbose() {
        return verbose;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    /**
     * Unset gives `Optional.empty()`; DefaultLifecycle turns that back into null with
     * `orElse(null)` when no environment value overrides it.
     */
    public Optional<String> getWorkspaceSlug() {
        return Optional.ofNullable(workspaceSlug);
    }

    public static Builder builder() {
        return new Builder();
    }

}
