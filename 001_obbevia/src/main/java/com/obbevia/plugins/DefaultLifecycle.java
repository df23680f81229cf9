/*
 * Runs a real scan of a Maven dependency graph against the remote service, in two steps.
 * `configure` resolves the API token, base URL, project name and workspace slug. It checks
 * environment variables first, unless Config says to use only Maven parameters, and falls back to
 * Config. It then creates the client through `createClient`, checks the license when needed, and
 * stores a ScanConfig. `execute` feeds the graph to a scanner built from that stored ScanConfig,
 * the client and the policy flag. `configure` must therefore run before `execute`.
 */
package com.obbevia.plugins;

import com.google.common.annotations.VisibleForTesting;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.evidence.BuildType;
import com.obbevia.api.data.evidence.LanguageType;
import com.obbevia.engine.scan.LibraryGraphContainerScanner;
import com.obbevia.engine.scan.SrcclrScanFailureException;
import com.obbevia.engine.scan.SrcclrScanUnexpectedCondition;
import com.obbevia.util.config.ConfigException;
import com.obbevia.util.config.EnvironmentProvider;
import com.obbevia.util.config.LicenseDataCheck;
import com.obbevia.util.config.LicenseDataException;
import com.obbevia.util.config.ScanConfig;
import com.obbevia.util.config.Verbosity;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.settings.Settings;

class DefaultLifecycle implements Lifecycle {

    /**
     * Null until configure succeeds; left unchanged if building the ScanConfig fails.
     */
    private ScanConfig scanConfig;
    private Client obbeviaClient;
    private final Config config;
    private final Log logger;
    /**
     * Set to true by createClient unless legacy mode is requested; passed on to the scanner in
     * execute.
     */
    private boolean withPolicy = false;

    private static final String API_TOKEN_ENV_VAR = "SRCCLR_API_TOKEN";
    private static final String API_URL_ENV_VAR = "SRCCLR_API_URL";
    private static final String LEGACY_MODE_ENV_VAR = "SRCCLR_LEGACY_MODE";
    private static final String SCM_NAME_ENV_VAR = "SRCCLR_SCM_NAME";
    private static final String SCM_URI_ENV_VAR = "SRCCLR_SCM_URI";
    private static final String WORKSPACE_SLUG = "SRCCLR_WORKSPACE_SLUG";

    public DefaultLifecycle(Config config) {
        this.config = config;
        this.logger = config.getLogger();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void configure(EnvironmentProvider environmentProvider) throws MojoFailureException {
        final String apiToken;
        final String apiTokenEnvVarValue = environmentProvider.getenv(API_TOKEN_ENV_VAR);
        // Blank values (null, empty or whitespace only) are skipped. For example, an environment
        // value of "  " with Maven parameter "abc" yields "abc". If neither source has a value,
        // the build fails.
        if (!config.useOnlyMavenParams() && StringUtils.isNotBlank(apiTokenEnvVarValue)) {
            apiToken = apiTokenEnvVarValue;
        } else if (StringUtils.isNotBlank(config.getApiToken())) {
            apiToken = config.getApiToken();
        } else {
            throw new MojoFailureException("Could not perform scan because an apiToken was not provided. "
                    + "Please provide it either through the \"apiToken\" Maven parameter or the \"" + API_TOKEN_ENV_VAR
                    + "\" environment variable");
        }

        final URI apiURL;
        final String apiUrlEnvVarValue = environmentProvider.getenv(API_URL_ENV_VAR);
        // An environment URL that does not parse fails the build. Otherwise the Config URI is used
        // as is, even when null.
        if (!config.useOnlyMavenParams() && StringUtils.isNotBlank(apiUrlEnvVarValue)) {
            try {
                apiURL = new URI(apiUrlEnvVarValue);
            } catch (URISyntaxException ex) {
                throw new MojoFailureException(String.format("Invalid apiUrl value: %s", apiUrlEnvVarValue), ex);
            }
        } else {
            apiURL = config.getApiURL();
        }

        // Check Project name in two env variable and fall back to maven property value.
        final String projectName;
        final String projectNameEnvVarValue = environmentProvider.getenv(SCM_NAME_ENV_VAR);
        final String projectNameFromURI = environmentProvider.getenv(SCM_URI_ENV_VAR);
        // Precedence is the Maven parameter alone when only Maven parameters are allowed.
        // Otherwise it is SCM_NAME (with a deprecation warning), then the raw SCM_URI value used
        // as the name, then the Maven parameter, which may itself be blank.
        if (config.useOnlyMavenParams()) {
            projectName = config.getProjectName();
        } else if (StringUtils.isNotBlank(projectNameEnvVarValue)) {
            logger.warn("Using deprecated environment variable: " + SCM_NAME_ENV_VAR);
            projectName = projectNameEnvVarValue;
        } else  if (StringUtils.isNotBlank(projectNameFromURI)) {
            projectName = projectNameFromURI;
        } else {
            projectName = config.getProjectName();
        }

        // Check Workspace slug in env variable and fall back to maven property value.
        final String workspaceSlug;
        final String wsEnvVarValue = environmentProvider.getenv(WORKSPACE_SLUG);
        // Same env-then-Maven precedence as the token, but with no failure if both are missing;
        // the slug may end up null.
        if (!config.useOnlyMavenParams() && StringUtils.isNotBlank(wsEnvVarValue)) {
            workspaceSlug = wsEnvVarValue;
        } else {
            workspaceSlug = config.getWorkspaceSlug().orElse(null);
        }

        // The scan start time is taken here and the scan ID gets a fresh random UUID, so each
        // configure call produces a distinct ID such as "maven-plugin-" followed by the UUID.
        ScanConfig.Builder configBuilder = new ScanConfig.Builder().withLanguage(LanguageType.JAVA)
                .withScanStart(System.currentTimeMillis()).withPathToTop(config.getPathToTop()).withApiURL(apiURL)
                .withFailureThreshold(config.getFailureThreshold()).withProjectName(projectName)
                .withUpload(config.getUpload()).withApiToken(apiToken)
                .withScanID("maven-plugin-" + UUID.randomUUID()).requireApiToken(true)
                .withVerbosity(config.verbose() ? Verbosity.VERBOSE : Verbosity.NORMAL)
                .withWorkspaceSlug(workspaceSlug).withClientType(BuildType.MAVEN);

        // Must come before the license check, which calls obbeviaClient.
        createClient(environmentProvider, apiToken, apiURL, config.getSettings());

        // IO errors and unpaid licenses both become MojoFailureException, failing the build before
        // any ScanConfig is stored.
        if (!config.licenseProvided()) {
            try {
                final LicenseData ld = obbeviaClient.license();
                LicenseDataCheck.checkLicenseIsPaidOrThrow(ld);
                configBuilder.withLicenseData(ld);
            } catch(IOException ex) {
                throw new MojoFailureException("Could not acquire Team license data.", ex);
            } catch(LicenseDataException lde) {
                throw new MojoFailureException(lde.getMessage(), lde);
            }
        }

        try {
            scanConfig = configBuilder.build();
        } catch (ConfigException e) {
            throw new MojoFailureException("Encountered problem during configuration: ", e);
        }
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void execute(LibraryGraphContainer dependencyTree) throws MojoFailureException, MojoExecutionException {

        // A new scanner is made for each call from the state left by configure.
        LibraryGraphContainerScanner scanner = new LibraryGraphContainerScanner(scanConfig, obbeviaClient, withPolicy);

        // Scan failures map to MojoFailureException (build failure) and unexpected conditions to
        // MojoExecutionException (plugin error), each carrying only the original message.
        try {
            scanner.consumeAndReport(dependencyTree);
        } catch (SrcclrScanFailureException e) {
            throw new MojoFailureException(e.getMessage());
        } catch (SrcclrScanUnexpectedCondition e) {
            throw new MojoExecutionException(e.getMessage());
        }
    }

    /**
     * Stores the built client in obbeviaClient and sets the withPolicy field as a side effect.
     */
    private void createClient(EnvironmentProvider environmentProvider, String apiToken, URI apiURL, Settings settings)
            throws MojoFailureException {
        ObbeViaClient.Builder builder = ObbeViaClient.builder().withClientType(ObbeViaClient.Type.MAVEN)
                .withClientVersion(config.getPluginVersion()).withApiToken(apiToken).withBaseURI(apiURL);

        // Proxy settings come from the Maven settings passed in by configure.
        Utils.maybeSetProxy(builder, settings.getProxies());

        // `Boolean.valueOf` is true only for "true" in any letter case. For example, "TRUE"
        // selects legacy mode, while "yes" or an unset variable enables policy. This variable is
        // read even when only Maven parameters are allowed.
        final boolean withPolicy = !Boolean.valueOf(environmentProvider.getenv(LEGACY_MODE_ENV_VAR));
        if (withPolicy) {
            logger.debug("Policy enabled");
            this.withPolicy = true;
        } else {
            logger.debug("Legacy mode enabled.");
        }

        obbeviaClient = builder.withPolicy(withPolicy)
                .build();
    }

    /**
     * Returns null before configure has succeeded.
     */
    @VisibleForTesting
    ScanConfig getScanConfig() {
        return scanConfig;
    }

}
