/*
 * Implements the SCM connector contract against the GitHub API through the kohsuke github-api
 * client. Each operation that talks to GitHub builds a fresh client in gh(), which applies the
 * optional endpoint, OAuth token, proxy or subclass-supplied HttpConnector, and a rate-limit
 * handler that throws instead of waiting. The listing and file methods turn any failure into an
 * IOException whose text comes from getMessage, which reads the "message" field of GitHub's JSON
 * error text. fromGHRepository maps repositories to SCMRepository. validateSCMPermissions reads
 * the token's scopes from a HEAD request and reuses listAggregates for admin flags.
 */
package com.obbevia.scm.connectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.obbevia.scm.core.SCMAggregate;
import com.obbevia.scm.core.SCMAuth;
import com.obbevia.scm.core.SCMPermissions;
import com.obbevia.scm.core.SCMRepository;
import com.obbevia.scm.core.SCMTarget;
import com.obbevia.scm.core.SCMType;
import com.obbevia.scm.core.SCMWebhook;
import com.obbevia.scm.core.TargetType;
import com.obbevia.scm.core.WebhookEvent;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.kohsuke.github.GHContent;
import org.kohsuke.github.GHEvent;
import org.kohsuke.github.GHHook;
import org.kohsuke.github.GHMyself;
import org.kohsuke.github.GHOrganization;
import org.kohsuke.github.GHMembership;
import org.kohsuke.github.GHRepository;
import org.kohsuke.github.GitHub;
import org.kohsuke.github.GitHubBuilder;
import org.kohsuke.github.HttpConnector;
import org.kohsuke.github.RateLimitHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GithubConnector implements SCMConnector {
    /**
     * Replaces the library's rate-limit handling so that hitting the limit raises an unchecked
     * ApiRateLimitException with the triggering IOException's message.
     */
    private static class CustomRateLimitHandler extends RateLimitHandler {
        @Override
        public void onError(final IOException e, final HttpURLConnection uc) throws IOException {
            // Methods that catch Exception rewrap this as an IOException; getRepo, the search
            // methods, the webhook methods and validateSCMPermissions let it propagate unchanged.
            throw new ApiRateLimitException(e.getMessage());
        }
    }

    /**
     * Custom rate limit handler that fails quickly.
     */
    private static final CustomRateLimitHandler FAIL_FAST = new CustomRateLimitHandler();

    /**
     * Fixed capability set returned by getFeatures; it leaves out the deprecated ORGANIZATIONS
     * value.
     */
    private static final ImmutableSet<SCMFeature> FEATURES = ImmutableSet.of(
            SCMFeature.LIST_REPOSITORIES,
            SCMFeature.PULL_INDIVIDUAL_FILES,
            SCMFeature.AGGREGATORS,
            SCMFeature.LIST_FILES,
            SCMFeature.SEARCH,
            SCMFeature.API_LIMITS,
            SCMFeature.WEBHOOKS
    );

    /**
     * Shared Jackson mapper, used only by getMessage to parse error text as JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Passed to each repository listing so that one API page holds up to 100 repositories.
     */
    private static final int DEFAULT_PAGE_SIZE = 100;
    private static final Logger LOGGER = LoggerFactory.getLogger(GithubConnector.class.getName());
    /**
     * Null leaves the builder's default endpoint in place; otherwise this is a URL ending in
     * /api/v3.
     */
    private final String endpointUrl;
    /**
     * Package-private so that the enterprise subclass's custom connector can open connections
     * through the same proxy; null means no proxy.
     */
    final Proxy proxy;

    public GithubConnector() {
        this.endpointUrl = null;
        this.proxy = null;
    }

    public GithubConnector(final Proxy proxy) {
        this.endpointUrl = null;
        this.proxy = proxy;
    }

    public GithubConnector(final String url) {
        this(url, null);
    }

    /**
     * Normalises the URL to end in /api/v3. A value ending in "/" gets "api/v3" appended, any
     * other value gets "/api/v3", and a value already ending in /api/v3 is kept. A null url throws
     * NullPointerException.
     */
    public GithubConnector(String url, final Proxy proxy) {
        if (!url.endsWith("/api/v3")) {
            url = url + (url.endsWith("/") ? "" : "/") + "api/v3";
        }

        this.endpointUrl = url;
        this.proxy = proxy;
    }

    @Override
    public ImmutableSet<SCMFeature> getFeatures() {
        return FEATURES;
    }

    @Override
    public String getConnectorDescription() {
        return "Connector for the Github (cloud) API.";
    }

    @Override
    public SCMType getConnectorType() {
        return com.obbevia.scm.core.SCMType.GITHUB;
    }

    @Override
    public List<SCMAggregate> listAggregates(final SCMAuth auth, final SCMTarget target)
        throws IOException {
        return listAggregates(auth, target, false);
    }

    /**
     * Lists the authenticated user's organizations as aggregates; target is not read. When
     * getAdmin is false, every admin flag is null. When it is true, a membership-map pass runs
     * first, and if anything in that pass throws, a fallback loop queries each organization's
     * membership on its own. Any exception that escapes becomes an IOException.
     */
    @Override
    public List<SCMAggregate> listAggregates(
        final SCMAuth auth,
        final SCMTarget target,
        final boolean getAdmin) throws IOException {

        try {
            final GitHub gh = gh(auth, FAIL_FAST);
            final GHMyself user = gh.getMyself();
            final List<SCMAggregate> groups = new ArrayList<>();

            try {
                // Keyed by organization login, so each org from getMyOrganizations finds its
                // membership with one map lookup.
                final Map<String, GHMembership> membershipMap = new HashMap<>();
                if (getAdmin) {
                    final Iterable<GHMembership> memberships = user.listOrgMemberships();
                    for (final GHMembership membership : memberships) {
                        membershipMap.put(membership.getOrganization().getLogin(), membership);
                    }
                }

                for (final GHOrganization org : gh.getMyOrganizations().values()) {
                    // Null marks admin status as not queried, which is different from false.
                    Boolean admin = null;
                    if (getAdmin) {
                        admin = false;
                        final GHMembership membership = membershipMap.get(org.getLogin());
                        // An org with no listed membership stays false. An admin role that is
                        // still pending, or any non-admin role, also gives false.
                        if (membership != null) {
                            final GHMembership.Role role = membership.getRole();
                            final GHMembership.State state = membership.getState();
                            admin = role == GHMembership.Role.ADMIN && state == GHMembership.State.ACTIVE;
                        }
                    }
                    groups.add(new SCMAggregate.Builder()
                        .withId(Integer.toString(org.getId()))
                        .withName(org.getLogin())
                        .withAdmin(admin)
                        .build());
                }
            } catch (final Throwable ex) {
                // The fallback runs after any Throwable from the first pass, including a failure
                // of listOrgMemberships itself.
                for (final Map.Entry<String, GHOrganization> entry : gh.getMyOrganizations().entrySet()) {
                    final GHOrganization org = entry.getValue();

                    Boolean admin = null;
                    if (getAdmin) {
                        try {
                            // Only whether this call throws FileNotFoundException matters. The
                            // role and state of the returned membership are not checked, so any
                            // membership that is found counts as admin. Any other exception
                            // escapes to the outer catch.
                            user.getMembership(org);
                            admin = true;
                        } catch (final FileNotFoundException e) {
                            admin = false;
                        }
                    }

                    groups.add(new SCMAggregate.Builder()
                        .withId(Integer.toString(org.getId()))
                        .withName(org.getLogin())
                        .withAdmin(admin)
                        .build());
                }
            }
            return groups;
        } catch (final Exception ex) {
            // The original exception is not chained; only the text chosen by getMessage survives.
            throw new IOException(getMessage(ex));
        }
    }

    @Override
    public List<SCMRepository> listRepositories(final SCMAuth auth, final SCMTarget target)
        throws IOException {
        try {
            final GitHub gh = gh(auth, FAIL_FAST);
            final List<SCMRepository> repos = new ArrayList<>();
            // With no target name, the logged-in user's login is used both for the user listing
            // and for the owner filter below.
            final String targetName = target.getName() != null ? target.getName() : gh.getMyself().getLogin();
            final Iterable<GHRepository> repoIter;

            // COLLECTION targets pass target.getName() straight to getOrganization and do not use
            // the login fallback.
            if (target.getType() == TargetType.COLLECTION) {
                repoIter = gh.getOrganization(target.getName()).listRepositories(DEFAULT_PAGE_SIZE);
            } else {
                repoIter = gh.getUser(targetName).listRepositories(DEFAULT_PAGE_SIZE);
            }

            for (final GHRepository repo : repoIter) {
                // Case-sensitive owner filter: for target "acme", a listed "acme/x" is kept and
                // "other/y" is dropped.
                if (targetName.equals(repo.getOwnerName())) {
                    repos.add(fromGHRepository(gh, repo));
                }
            }

            return repos;
        } catch (final Exception ex) {
            throw new IOException(getMessage(ex));
        }
    }

    @Override
    public InputStream getFile(final SCMAuth auth,
                               final SCMTarget target,
                               final String repoName,
                               final String path)
        throws IOException {
        // Passes a null ref, so the five-argument overload reads the repository's default branch.
        return getFile(auth, target, repoName, path, null);
    }

    @Override
    public InputStream getFile(final SCMAuth auth,
                               final SCMTarget target,
                               final String repoName,
                               final String path,
                               final String ref)
        throws IOException {
        try {
            final GitHub gh = gh(auth, FAIL_FAST);
            final GHRepository repo = gh.getRepository(target.getName() + '/' + repoName);
            // A null ref resolves to the branch that getMasterBranch reports.
            final GHContent content = repo.getFileContent(path, ref != null ? ref : repo.getMasterBranch());
            // Base64 content is decoded to raw bytes. Any other encoding is treated as text and
            // re-encoded as UTF-8. Either way, the whole file is held in memory.
            if (content.getEncoding().equalsIgnoreCase("base64")) {
                return new ByteArrayInputStream(Base64.decodeBase64(content.getEncodedContent()));
            } else {
                return new ByteArrayInputStream(content.getContent().getBytes("UTF-8"));
            }
        } catch (final Exception ex) {
            throw new IOException(getMessage(ex));
        }
    }

    @Override
    public List<String> listFiles(final SCMAuth auth,
                                  final SCMTarget target,
                                  final String repoName,
                                  String path,
                                  final String ref)
            throws IOException {
        try {
            // Strips one leading slash, so "/docs" and "docs" name the same directory, while
            // "//docs" becomes "/docs". A null path throws, and the exception is reported as an
            // IOException.
            path = path.replaceAll("^/", "");
            final List<String> files = Lists.newArrayList();
            final GitHub gh = gh(auth, FAIL_FAST);
            final GHRepository repo = gh.getRepository(target.getName() + "/" + repoName);
            // A null ref is handed to the library unchanged, unlike getFile, which substitutes the
            // default branch.
            final List<GHContent> content = repo.getDirectoryContent(path, ref);
            for (final GHContent c : content) {
                // Returns bare names of file entries only; directories and other entry types are
                // skipped.
                if (c.isFile()) {
                    files.add(c.getName());
                }
            }
            return files;
        } catch (final Exception ex) {
            throw new IOException(getMessage(ex));
        }
    }

    @Override
    public List<String> listFolders(final SCMAuth auth,
                                    final SCMTarget target,
                                    final String repoName,
                                    String path,
                                    final String ref)
            throws IOException {
        try {
            // Same path normalisation and listing as listFiles, but directory entries are kept
            // instead.
            path = path.replaceAll("^/", "");
            final List<String> folders = Lists.newArrayList();
            final GitHub gh = gh(auth, FAIL_FAST);
            final GHRepository repo = gh.getRepository(target.getName() + "/" + repoName);
            final List<GHContent> content = repo.getDirectoryContent(path, ref);
            for (final GHContent c : content) {
                if (c.isDirectory()) {
                    folders.add(c.getName());
                }
            }
            return folders;
        } catch (final Exception ex) {
            throw new IOException(getMessage(ex));
        }
    }

    @Override
    public SCMRepository getRepo(final SCMAuth auth,
                                 final SCMTarget target,
                                 final String repoName) throws IOException {
        // Errors are not rewrapped here, so library and rate-limit exceptions reach the caller as
        // thrown.
        final GitHub gh = gh(auth, FAIL_FAST);
        return fromGHRepository(gh, gh.getRepository(target.getName() + '/' + repoName));
    }

    @Override
    public List<String> searchByName(final SCMAuth auth,
                                     final SCMTarget target,
                                     final String repoName,
                                     final String filename)
        throws IOException {
        final GitHub gh = gh(auth, FAIL_FAST);
        final List<String> results = Lists.newArrayList();
        for (final GHContent content :
            gh.searchContent().repo(target.getName() + "/" + repoName)
                .in("path").filename(filename).list()) {
            // Keeps only exact name matches, ignoring case, and returns each match's full path.
            // For filename "pom.xml", "a/POM.xml" is kept and "a/pom.xml.bak" is dropped.
            if (content.getName().equalsIgnoreCase(filename)) {
                results.add(content.getPath());
            }
        }

        return results;
    }

    @Override
    public List<String> searchByExtension(final SCMAuth auth,
                                          final SCMTarget target,
                                          final String repoName,
                                          final String extension)
        throws IOException {
        final GitHub gh = gh(auth, FAIL_FAST);
        final List<String> results = Lists.newArrayList();
        for (final GHContent content :
            gh.searchContent().repo(target.getName() + "/" + repoName)
                .in("path").extension(extension).list()) {
            // Case-sensitive suffix check: extension "xml" keeps "pom.xml" but not "pom.XML".
            if (content.getName().endsWith(extension)) {
                results.add(content.getPath());
            }
        }

        return results;
    }

    @Override
    public SCMWebhook createWebhook(final SCMAuth auth,
                                    final SCMTarget target,
                                    final String repoName,
                                    final URI payloadUrl,
                                    final String secret,
                                    final Set<WebhookEvent> events) throws IOException {
        final GitHub gh = gh(auth, FAIL_FAST);

        // Deliveries go to payloadUrl as JSON and are signed with secret. ImmutableMap rejects
        // null values, so a null secret fails at this point.
        final Map<String, String> config = ImmutableMap.<String, String>builder()
                .put("url", payloadUrl.toString())
                .put("content_type", "json")
                .put("secret", secret)
                .build();

        // Throws RuntimeException before any hook is created if an event other than PUSH or
        // REPOSITORY is requested.
        final Set<GHEvent> ghEvents = convertEvents(events);

        final GHHook hook;
        // COLLECTION targets get an organization hook and ignore repoName. INDIVIDUAL targets need
        // repoName and get a repository hook. Any other type is rejected. The final true creates
        // the hook as active.
        if (target.getType() == TargetType.COLLECTION) {
            final GHOrganization org = gh.getOrganization(target.getName());
            hook = org.createHook("web", config, ghEvents, true);
        } else if (target.getType() == TargetType.INDIVIDUAL) {
            if (repoName == null) {
                throw new IllegalArgumentException("repoUrl required for repo-level webhooks");
            }
            final GHRepository repository = gh.getRepository(target.getName() + '/' + repoName);
            hook = repository.createHook("web", config, ghEvents, true);
        } else {
            throw new RuntimeException("could not handle target type: " + target.getType());
        }

        // The returned webhook echoes the requested events and active=true rather than values read
        // back from GitHub. Its id is the hook's numeric id as a string, which deleteWebhook
        // parses back.
        return new SCMWebhook(String.valueOf(hook.getId()), payloadUrl, events, true);
    }

    @Override
    public void deleteWebhook(final SCMAuth auth,
                              final SCMTarget target,
                              final String repoName,
                              final String id) throws IOException {
        // id must be a decimal int. A non-numeric or out-of-range id throws NumberFormatException
        // before any client is built.
        final int webhookId = Integer.parseInt(id);
        final GitHub gh = gh(auth, FAIL_FAST);

        final GHHook hook;
        // Same target-type branching as createWebhook, so an id must be deleted under the same
        // target kind and repoName it was created with.
        if (target.getType() == TargetType.COLLECTION) {
            final GHOrganization org = gh.getOrganization(target.getName());
            hook = org.getHook(webhookId);
        } else if (target.getType() == TargetType.INDIVIDUAL) {
            if (repoName == null) {
                throw new IllegalArgumentException("repoUrl required for repo-level webhooks");
            }
            final GHRepository repository = gh.getRepository(target.getName() + '/' + repoName);
            hook = repository.getHook(webhookId);
        } else {
            throw new RuntimeException("could not handle target type: " + target.getType());
        }

        hook.delete();
    }

    @Override
    public SCMPermissions validateSCMPermissions(final SCMAuth auth, final List<SCMTarget> targets) throws IOException {
        final SCMPermissions.Builder permissionBuilder = new SCMPermissions.Builder();
        final GitHub gh = gh(auth, FAIL_FAST);
        // A HEAD request to the authenticated user's URL is enough to receive the X-OAuth-Scopes
        // response header. The targets argument is never read.
        final URL url = gh.getMyself().getUrl();
        final HttpURLConnection connector = gh.getConnector().connect(url);
        connector.setRequestMethod("HEAD");
        // The connection is opened directly through the client's connector, so the token is
        // attached here by hand.
        connector.setRequestProperty("Authorization", "token " + auth.getAuthToken());

        // The header is comma-separated: "repo, read:org" gives {repo, read:org}. A missing header
        // gives an empty set, and none of the flags below is set.
        final Set<String> clientAuthScopes = Sets.newHashSet(Splitter.on(",")
                .trimResults()
                .omitEmptyStrings()
                .split(Strings.nullToEmpty(connector.getHeaderField("X-OAuth-Scopes"))));

        if (clientAuthScopes.contains("repo_deployment")) {
            permissionBuilder.withDeployments(true);
        }

        if (clientAuthScopes.contains("repo:status")) {
            permissionBuilder.withCommits(true);
        }

        if (clientAuthScopes.contains("read:org")) {
            permissionBuilder.withOrgTeam(true);
        }

        if (clientAuthScopes.contains("admin:repo_hook")) {
            permissionBuilder.withRepoWebhooks(true);
        }

        if (clientAuthScopes.contains("admin:org_hook")) {
            permissionBuilder.withOrgWebhooks(true);
        }

        // The full "repo" scope also turns on deployments and commits, even when their narrower
        // scopes are absent.
        if (clientAuthScopes.contains("repo")) {
            permissionBuilder.withPrivateRepoAccess(true);
            permissionBuilder.withDeployments(true);
            permissionBuilder.withCommits(true);
        }

        try {
            // Admin-aware listing; a failure here, including a rate-limit hit that listAggregates
            // rewraps, leaves the aggregates out instead of failing the whole check.
            permissionBuilder.addAggregates(listAggregates(auth, null, true));
        } catch (final IOException e) {
            // aggregates are left out when they cannot be listed
        }

        return permissionBuilder.build();
    }

    private SCMRepository fromGHRepository(final GitHub gh, final GHRepository repo)
        throws IOException {
        String language = repo.getLanguage();

        // For a repository with no language, the repository is fetched again by owner/name and its
        // source's language is used when a source exists. This costs at least one extra API
        // request per such repository. A fetch failure is logged, and the repository is still
        // returned with the empty language.
        if (language == null || language.isEmpty()) {
            // pull source repo for primary language
            try {
                final GHRepository r = gh.getRepository(String.format("%s/%s", repo.getOwnerName(), repo.getName()));
                GHRepository source = r.getSource();
                if (source != null) {
                    language = source.getLanguage();
                }
            } catch (final IOException ex) {
                LOGGER.warn("Could not fetch source repo for " + repo.getFullName() + ": " + ex.getMessage());
            }
        }

        return new SCMRepository.Builder()
            .withId(Integer.toString(repo.getId()))
            .withFullName(repo.getFullName())
            .withLanguage(language)
            .withName(repo.getName())
            .withDescription(repo.getDescription())
            .withPrimaryBranch(repo.getMasterBranch())
            .withUrl("svn", repo.getSvnUrl())
            .withUrl("http", repo.gitHttpTransportUrl())
            .withUrl("ssh", repo.getSshUrl())
            .withIsPrivate(repo.isPrivate())
            .withCreatedAt(repo.getCreatedAt())
            .withUpdatedAt(repo.getUpdatedAt())
            .withPushedAt(repo.getPushedAt())
            .withForks(repo.getForks())
            .withAdmin(repo.hasAdminAccess())
            .withWatchers(repo.getWatchers())
            .build();
    }

    /**
     * Builds a new client on every call, and nothing is cached between operations. A connector
     * from customConnector() takes precedence over the proxy, so a subclass that supplies one must
     * apply the proxy itself. A null auth leaves the client without a token.
     */
    private GitHub gh(final SCMAuth auth, final RateLimitHandler handler) throws IOException {
        final GitHubBuilder builder = new GitHubBuilder().withRateLimitHandler(handler);
        if (endpointUrl != null) {
            builder.withEndpoint(endpointUrl);
        }
        if (auth != null) {
            builder.withOAuthToken(auth.getAuthToken());
        }
        final HttpConnector customConnector = customConnector();
        if (customConnector != null) {
            builder.withConnector(customConnector);
        } else if (proxy != null) {
            builder.withProxy(proxy);
        }

        return builder.build();
    }

    /**
     * FileNotFoundException gets a fixed prefix. Otherwise the exception message is parsed as JSON
     * and its "message" field is used, so {"message":"Bad credentials"} yields "Bad credentials".
     * Text that is not JSON is logged, and the generic message is returned.
     */
    private String getMessage(final Exception ex) {
        if (ex instanceof FileNotFoundException) {
            return "File not found: " + ex.getMessage();
        }

        String msg = "An unknown error occurred when connecting to Github.";
        try {
            final JsonNode json = MAPPER.readTree(ex.getMessage());
            final String err = json.path("message").textValue();
            if (err != null) {
                msg = err;
            }
        } catch (final IOException e) {
            LOGGER.warn("Unable to deserialize error message", e);
        }
        return msg;
    }

    /**
     * Maps PUSH and REPOSITORY one to one. Any other value, including a null element, throws, so
     * unsupported events fail the request instead of being dropped. An empty input gives an empty
     * EnumSet.
     */
    private Set<GHEvent> convertEvents(final Collection<WebhookEvent> events) {
        final Set<GHEvent> githubEvents = EnumSet.noneOf(GHEvent.class);

        for (final WebhookEvent event : events) {
            if (event == WebhookEvent.PUSH) {
                githubEvents.add(GHEvent.PUSH);
            } else if (event == WebhookEvent.REPOSITORY) {
                githubEvents.add(GHEvent.REPOSITORY);
            } else {
                throw new RuntimeException("cannot convert event: " + event);
            }
        }

        return githubEvents;
    }

    /**
     * Subclass hook; returning null makes gh() fall back to the proxy, if one was given.
     */
    HttpConnector customConnector() {
        return null;
    }
}
