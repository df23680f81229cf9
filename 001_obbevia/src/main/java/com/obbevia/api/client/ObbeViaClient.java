/*
 * Sends JSON requests to the service and decodes the answers. Each public call builds a path
 * relative to the base URI, and call or jsonAPI hands it to send, which serializes the entity once
 * and repeats sendOnce until an attempt gives an answer below 500 or the attempts run out, then
 * passes that answer to check. sendOnce opens a new connection for each attempt through the
 * configured proxy, adds the token, client and policy headers, and reads the whole body. All
 * instances share one ObjectMapper; every other field is final and set at build time.
 */
package com.obbevia.api.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The API client: JSON over HTTP, authenticated by the API token. Answers 402, 429 and 426
 * (client too old) become {@link ScanUsageException}; any other answer outside 2xx becomes an
 * {@link HTTPException}. A connection failure or a 5xx answer is retried with exponential back-off
 * unless the initial back-off is 0.
 */
public class ObbeViaClient implements Client {

    /**
     * The program the client is part of, sent to the server with its version.
     */
    public enum Type {
        /**
         * Sent by its name() as the X-Client-Type header.
         */
        MAVEN
    }

    /**
     * Also the reference host for isCommunicatingWithSrcclrPlatform, which compares hosts only.
     */
    static final URI DEFAULT_BASE_URI = URI.create("https://api.obbevia.com");

    /**
     * These three statuses become ScanUsageException in check; every other status outside 2xx
     * becomes HTTPException.
     */
    static final int HTTP_MIN_VERSION_REQUIRED = 426;
    static final int HTTP_PAYMENT_REQUIRED = 402;
    static final int HTTP_TOO_MANY_REQUESTS = 429;
    /**
     * Counts retries after the first attempt, so one request is sent at most four times.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Applied separately to connecting and to each read, so a slow request can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MS = 60_000;

    /**
     * Configured once here and only read afterwards. Jdk8Module handles Optional fields, and
     * unknown properties are skipped so that fields the server adds do not break decoding.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new Jdk8Module())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final URI baseURI;
    private final String apiToken;
    private final Type clientType;
    private final String clientVersion;
    private final boolean withPolicy;
    private final Proxy proxy;
    private final String proxyAuthorization;
    private final int expBackOffInitial;
    /**
     * Null when FIPS mode is disabled; sendOnce then leaves the connection's own socket factory in
     * place.
     */
    @Nullable
    private final SSLSocketFactory fipsSocketFactory;

    public static class Builder {
        private URI baseURI = DEFAULT_BASE_URI;
        private String apiToken;
        private Type clientType;
        private String clientVersion;
        private boolean withPolicy;
        private Proxy proxy = Proxy.NO_PROXY;
        private String proxyAuthorization;
        /**
         * Default first wait of one second; with the retry limit the waits are 1000, 2000 and 4000
         * ms.
         */
        private int expBackOffInitial = 1000;
        private boolean disableFips;

        public Builder withClientType(Type clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder withClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder withApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        /**
         * A null URI keeps the default.
         */
        public Builder withBaseURI(URI baseURI) {
            if (baseURI != null) {
                this.baseURI = baseURI;
            }
            return this;
        }

        /**
         * Whether the server applies the workspace's policy to the scans of this client.
         */
        public Builder withPolicy(boolean withPolicy) {
            this.withPolicy = withPolicy;
            return this;
        }

        /**
         * Sends every request through this HTTP proxy; a username adds basic proxy
         * authorization.
         */
        public Builder withProxy(String host, int port, @Nullable String username, @Nullable String password) {
            // InetSocketAddress tries to resolve the proxy host right away, once, not at each
            // request.
            this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            if (username != null && !username.isEmpty()) {
                // A null password counts as empty, so username user with no password encodes user:
                // in Base64; a null or empty username adds no credentials.
                final String credentials = username + ":" + Objects.toString(password, "");
                this.proxyAuthorization = "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
            }
            return this;
        }

        /**
         * The first wait, in milliseconds, before a failed request is tried again; each further
         * wait doubles. 0 turns retrying off.
         */
        public Builder withExpBackOffInitial(int expBackOffInitial) {
            this.expBackOffInitial = expBackOffInitial;
            return this;
        }

        /**
         * Leaves TLS to the JVM's defaults instead of TLS 1.2+ with AES-GCM suites only.
         */
        public Builder withDisableFips(boolean disableFips) {
            this.disableFips = disableFips;
            return this;
        }

        /**
         * No field is checked: without a token the Authorization header is simply left out.
         */
        public ObbeViaClient build() {
            return new ObbeViaClient(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private ObbeViaClient(Builder builder) {
        this.baseURI = builder.baseURI;
        this.apiToken = builder.apiToken;
        this.clientType = builder.clientType;
        this.clientVersion = builder.clientVersion;
        this.withPolicy = builder.withPolicy;
        this.proxy = builder.proxy;
        this.proxyAuthorization = builder.proxyAuthorization;
        this.expBackOffInitial = builder.expBackOffInitial;
        // Wraps the JVM default factory as it is at build time; a later change of that default is
        // not seen by this client.
        this.fipsSocketFactory = builder.disableFips ? null
                : new FipsSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Override
    public Response<JsonNode> jsonAPI(Method method, URI uri) throws IOException, ScanUsageException {
        return jsonAPI(method, uri, null);
    }

    @Override
    public Response<JsonNode> jsonAPI(Method method, URI uri, Object entity) throws IOException, ScanUsageException {
        // A relative URI is joined to the base exactly as the typed calls do; an absolute one is
        // used as given and still receives the token header.
        final URI target = uri.isAbsolute() ? uri : resolve(uri.toString());
        final RawResponse raw = send(method, target, entity);
        // An answer without a body, such as a 204, gives a Response whose entity is null.
        final JsonNode body = raw.body.length == 0 ? null : MAPPER.readTree(raw.body);
        return new Response<>(raw.status, body);
    }

    @Override
    public MatchResponse match(MatchQuery query) throws IOException, ScanUsageException {
        return call(Method.POST, "v3/match", query, MatchResponse.class);
    }

    @Nullable
    @Override
    public ScanFinishUploadResponse callScanFinishAndUploadVulnMethods(String slug, InstanceVulnMethodUpload vulnMethodUpload)
            throws IOException, ScanUsageException {
        // The slug is encoded as one path segment, so a slash in it cannot add segments to the
        // path.
        return call(Method.POST, "v3/scans/" + encode(slug) + "/finish", vulnMethodUpload,
                ScanFinishUploadResponse.class);
    }

    @Override
    public boolean uploadVulnerableMethods(String slug, InstanceVulnMethodUpload vulnMethodUpload)
            throws IOException, ScanUsageException {
        // Returns true whenever send returns; every failure arrives as an exception from send, and
        // the answer body is not read.
        send(Method.POST, resolve("v3/scans/" + encode(slug) + "/vuln-methods"), vulnMethodUpload);
        return true;
    }

    @Override
    public String getGenerationVersion(BuildSystemClientType type, long startDate) throws IOException, ScanUsageException {
        // The answer must be a JSON object with a non-null version field; an empty body or a
        // missing field gives IOException.
        final JsonNode answer = call(Method.GET,
                "v3/generations/" + encode(type.getName()) + "?startDate=" + startDate, null, JsonNode.class);
        if (answer == null || !answer.hasNonNull("version")) {
            throw new IOException("No generation version for " + type.getName());
        }
        return answer.get("version").asText();
    }

    @Override
    public LicenseData license() throws IOException, ScanUsageException {
        return call(Method.GET, "v3/license", null, LicenseData.class);
    }

    @Override
    public List<String> getFeaturesEnabledForOrgViaAgentAuth() throws IOException, ScanUsageException {
        // Unlike call, the body goes to Jackson even when empty, and Jackson then fails for lack
        // of content instead of returning an empty list.
        final RawResponse raw = send(Method.GET, resolve("v3/features"), null);
        return MAPPER.readValue(raw.body, new TypeReference<List<String>>() {});
    }

    @Override
    public boolean hasFeatureEnabled(String featureName) throws IOException, ScanUsageException {
        // Fetches the whole list anew on each call; nothing is cached.
        return getFeaturesEnabledForOrgViaAgentAuth().contains(featureName);
    }

    /**
     * True when the client talks to the platform's own service rather than to another address.
     */
    @Override
    public boolean isCommunicatingWithSrcclrPlatform() {
        // String.valueOf turns a null host, as of an opaque base URI, into the text null, which
        // never matches; scheme and port are not compared.
        return DEFAULT_BASE_URI.getHost().equalsIgnoreCase(String.valueOf(baseURI.getHost()));
    }

    @Override
    public URI getBaseURI() {
        return baseURI;
    }

    @Nonnull
    @Override
    public SafeVersionsResponse getSafeVersions(@Nonnull SafeVersionsQuery query) throws IOException, ScanUsageException {
        // An empty answer makes call return null, which requireNonNull turns into a
        // NullPointerException with this message.
        return Objects.requireNonNull(call(Method.POST, "v3/safe-versions", query, SafeVersionsResponse.class),
                "empty safe versions answer");
    }

    @Nonnull
    @Override
    public LibDeltaResponse getDelta(@Nonnull LibDeltaQuery query) throws IOException, ScanUsageException {
        return Objects.requireNonNull(call(Method.POST, "v3/lib-delta", query, LibDeltaResponse.class),
                "empty delta answer");
    }

    /**
     * Sends the request and reads the answer as the given type; an empty answer gives null.
     */
    @Nullable
    private <T> T call(Method method, String path, @Nullable Object entity, Class<T> type) throws IOException {
        final RawResponse raw = send(method, resolve(path), entity);
        // An empty body, for instance from a 204, gives null without asking Jackson.
        return raw.body.length == 0 ? null : MAPPER.readValue(raw.body, type);
    }

    private URI resolve(String path) {
        final String base = baseURI.toString();
        return URI.create((base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path));
    }

    private static String encode(String segment) {
        // URLEncoder encodes for forms and writes a space as +; a literal + has already become
        // %2B, so the replace only touches spaces: my org gives my%20org.
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private RawResponse send(Method method, URI uri, @Nullable Object entity) throws IOException {
        // Serialized once before the loop, so every retry sends the same bytes and a serialization
        // error is thrown before any attempt.
        final byte[] payload = entity == null ? null : MAPPER.writeValueAsBytes(entity);
        long wait = expBackOffInitial;
        for (int attempt = 0; ; attempt++) {
            // With initial wait 1000 the attempts run from 0 to 3 with waits of 1000, 2000 and
            // 4000 ms between them, and attempt 3 is the last. A zero or negative initial wait
            // makes attempt 0 the last, so there is a single try.
            final boolean lastAttempt = expBackOffInitial <= 0 || attempt >= MAX_RETRIES;
            RawResponse raw = null;
            try {
                raw = sendOnce(method, uri, payload);
            } catch (IOException e) {
                if (lastAttempt) {
                    throw e;
                }
            }
            // A server error is tried again like a failed connection, until the last attempt.
            if (raw != null && (raw.status < 500 || lastAttempt)) {
                // A 4xx, or any answer on the last attempt including a 5xx, goes to check, which
                // throws for anything outside 2xx.
                return check(method, uri, raw);
            }
            // An interrupt during this wait ends the retries with an IOException.
            sleep(wait);
            wait *= 2;
        }
    }

    private static RawResponse check(Method method, URI uri, RawResponse raw) throws HTTPException {
        // Statuses 200 to 299 pass unchanged; any 1xx or 3xx answer that reaches here falls to the
        // default case.
        if (raw.status >= 200 && raw.status < 300) {
            return raw;
        }
        switch (raw.status) {
            case HTTP_PAYMENT_REQUIRED:
                throw new ScanUsageException(message(raw, "Payment is required to scan."),
                        ScanUsageException.Type.PAYMENT_REQUIRED);
            case HTTP_TOO_MANY_REQUESTS:
                throw new ScanUsageException(message(raw, "Too many requests."),
                        ScanUsageException.Type.TOO_MANY_REQUESTS);
            case HTTP_MIN_VERSION_REQUIRED:
                throw new ScanUsageException(message(raw, "This client version is no longer supported."),
                        ScanUsageException.Type.MIN_VERSION_REQUIRED);
            default:
                // Only method, URI and status are carried; the answer body is not included.
                throw new HTTPException(method, uri.toString(), raw.status);
        }
    }

    /**
     * The "message" field of a JSON error answer, else the fallback.
     */
    private static String message(RawResponse raw, String fallback) {
        // An empty or non-JSON body, or JSON without a non-null message field, leaves the
        // fallback.
        try {
            final JsonNode node = MAPPER.readTree(raw.body);
            if (node != null && node.hasNonNull("message")) {
                return node.get("message").asText();
            }
        } catch (IOException e) {
            // not JSON: use the fallback
        }
        return fallback;
    }

    private RawResponse sendOnce(Method method, URI uri, @Nullable byte[] payload) throws IOException {
        // A new connection for each attempt; with the default NO_PROXY it connects directly.
        final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection(proxy);
        try {
            // Only HTTPS connections take the FIPS factory; a plain http base URI is sent without
            // TLS.
            if (fipsSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(fipsSocketFactory);
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            // Every header must be set before the body is written or the status read, because
            // either step connects and a connected HttpURLConnection refuses new request
            // properties.
            if (apiToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + apiToken);
            }
            if (clientType != null) {
                connection.setRequestProperty("X-Client-Type", clientType.name());
            }
            if (clientVersion != null) {
                connection.setRequestProperty("X-Client-Version", clientVersion);
            }
            // Sent on every request, as the text true or false.
            connection.setRequestProperty("X-Policy", String.valueOf(withPolicy));
            if (proxyAuthorization != null) {
                connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
            if (payload != null) {
                // The body has to be written before getResponseCode; closing the stream here ends
                // the request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload);
                }
            }
            final int status = connection.getResponseCode();
            // For 400 and above getInputStream throws, so the body comes from getErrorStream,
            // which may be null; a missing stream becomes an empty array, so body is never null.
            final InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final byte[] body;
            if (in == null) {
                body = new byte[0];
            } else {
                try (InputStream stream = in) {
                    body = stream.readAllBytes();
                }
            }
            return new RawResponse(status, body);
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers higher up still see it.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting to retry", e);
        }
    }

    /**
     * body is never null, since sendOnce stores an empty array when there is none; the length
     * checks in jsonAPI and call rely on that.
     */
    private static final class RawResponse {
        final int status;
        final byte[] body;

        RawResponse(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Limits TLS sockets to TLS 1.2 and 1.3 and to AES-GCM cipher suites.
     */
    private static final class FipsSocketFactory extends SSLSocketFactory {
        /**
         * Only the entries of this list that the socket supports are enabled; if it supports
         * neither, no protocol is enabled and the handshake fails.
         */
        private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.3", "TLSv1.2");
        private final SSLSocketFactory delegate;

        FipsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static String[] approved(String[] suites) {
            // Keeps names containing both _AES_ and _GCM_: TLS_AES_128_GCM_SHA256 stays, while
            // TLS_CHACHA20_POLY1305_SHA256 and TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA are dropped.
            return Arrays.stream(suites).filter(s -> s.contains("_AES_") && s.contains("_GCM_")).toArray(String[]::new);
        }

        private Socket restrict(Socket socket) {
            if (socket instanceof SSLSocket) {
                final SSLSocket ssl = (SSLSocket) socket;
                ssl.setEnabledProtocols(Arrays.stream(ssl.getSupportedProtocols())
                        .filter(PROTOCOLS::contains).toArray(String[]::new));
                // Filters the suites already enabled, not every supported one, so a GCM suite the
                // JVM leaves disabled stays disabled.
                ssl.setEnabledCipherSuites(approved(ssl.getEnabledCipherSuites()));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Reports the same filtered lists that restrict enables on each socket.
            return approved(delegate.getDefaultCipherSuites());
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return approved(delegate.getSupportedCipherSuites());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Every createSocket overload delegates and then restricts, so each socket this
            // factory hands out carries the limits; this one layers TLS over an already connected
            // socket.
            return restrict(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return restrict(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return restrict(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return restrict(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return restrict(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
