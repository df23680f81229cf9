/*
 * Declares the operations a caller uses against a remote API: generic JSON requests, matching
 * queries, uploads of vulnerable-method data, license and feature lookups, and safe-version and
 * delta queries. Every method except isCommunicatingWithSrcclrPlatform and getBaseURI declares
 * both IOException and ScanUsageException, so callers must handle transport failures and usage
 * refusals on every remote call.
 */
package com.obbevia.api.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.api.data.match.LibDeltaQuery;
import com.obbevia.api.data.match.LibDeltaResponse;
import com.obbevia.api.data.match.MatchQuery;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.match.SafeVersionsQuery;
import com.obbevia.api.data.match.SafeVersionsResponse;
import com.obbevia.api.data.match.ScanFinishUploadResponse;
import com.obbevia.api.data.methods.InstanceVulnMethodUpload;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Client {

    /**
     * HTTP verbs handed to jsonAPI; HTTPException also puts one of these into its message.
     */
    enum Method {
        DELETE,
        GET,
        HEAD,
        POST,
        PUT
    }

    /**
     * Sends a request that has no body and returns the parsed JSON wrapped in a Response.
     */
    Response<JsonNode> jsonAPI(Method method, URI uri) throws IOException, ScanUsageException;

    /**
     * Same as the two-argument form, but sends entity as the request body.
     */
    Response<JsonNode> jsonAPI(Method method, URI uri, Object entity) throws IOException, ScanUsageException;

    MatchResponse match(MatchQuery query) throws IOException, ScanUsageException;

    /**
     * Can return null, so callers must check the result before using it.
     */
    @Nullable
    ScanFinishUploadResponse callScanFinishAndUploadVulnMethods(
            String slug, InstanceVulnMethodUpload vulnMethodUpload) throws IOException, ScanUsageException;

    boolean uploadVulnerableMethods(String slug, InstanceVulnMethodUpload vulnMethodUpload) throws IOException, ScanUsageException;

    String getGenerationVersion(BuildSystemClientType type, long startDate) throws IOException, ScanUsageException;

    LicenseData license() throws IOException, ScanUsageException;

    List<String> getFeaturesEnabledForOrgViaAgentAuth() throws IOException, ScanUsageException;

    boolean hasFeatureEnabled(String featureName) throws IOException, ScanUsageException;

    boolean isCommunicatingWithSrcclrPlatform();

    URI getBaseURI();

    /**
     * Both the query and the result are marked non-null, so implementations must return an object
     * rather than null.
     */
    @Nonnull
    SafeVersionsResponse getSafeVersions(@Nonnull SafeVersionsQuery query) throws IOException, ScanUsageException;

    /**
     * Same non-null contract as getSafeVersions.
     */
    @Nonnull
    LibDeltaResponse getDelta(@Nonnull LibDeltaQuery query) throws IOException, ScanUsageException;
}
