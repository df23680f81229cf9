/*
 * Implements SCMConnector against a Stash server by building URLs under one base endpoint and
 * sending Unirest GET requests, mostly with basic auth. Projects are read page by page. They are
 * either turned into aggregates or used to resolve a collection target's key before its
 * repositories are listed. Repository JSON is mapped into SCMRepository builders with ssh and http
 * clone links, and the http link has its user info removed. File and folder listings share one
 * paginated fetch of a repository's full path list, which is cached per endpoint URL in folderMap
 * and then filtered by StashFileListParser. Search, webhook, permission-validation and the admin
 * variant of listAggregates throw UnsupportedOperationException.
 */
package com.obbevia.scm.connectors;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.GetRequest;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StashConnector implements SCMConnector {

	/**
	 * Map filled only by listProjects with the keys "id", "name" and "slug". The "slug" key holds
	 * the project's "key" field from the JSON.
	 */
	private class StashProject extends HashMap<String, String> { }
	
	/**
	 * Returned by getFeatures. Search and webhooks are absent from this set, and their methods
	 * throw.
	 */
	private static final ImmutableSet<SCMFeature> FEATURES = ImmutableSet.of(
			SCMFeature.LIST_REPOSITORIES,
			SCMFeature.PULL_INDIVIDUAL_FILES,
			SCMFeature.AGGREGATORS,
			SCMFeature.LIST_FILES
	);
	
	private static final Logger LOGGER = LoggerFactory.getLogger(StashConnector.class.getName());
	private final String endpointUrl;
	/**
	 * Maps a files endpoint URL, without paging parameters, to that repository's full path list.
	 * Entries are only ever added, so each repository's listing is fetched at most once per
	 * connector instance and later server changes are not seen.
	 */
	private final Map<String, List<String>> folderMap = Maps.newHashMap();
	
	public StashConnector(final String endpointUrl) {
		// Removes one trailing slash so appended paths such as "/rest/api/1.0/..." do not produce
		// a double slash. Only one is removed, so a base ending in "//" keeps one slash.
		this.endpointUrl = endpointUrl.replaceFirst("/$", "");
	}
	
	@Override
	public String getConnectorDescription() {
		return "Atlassian Stash Connector";
	}

	@Override
	public SCMType getConnectorType() {
		return SCMType.STASH;
	}

	@Override
	public List<SCMAggregate> listAggregates(SCMAuth auth, SCMTarget target) throws IOException {
		final List<SCMAggregate> list = Lists.newArrayList();
		// The target is not consulted: every project visible to the credentials becomes an
		// aggregate, and listProjects demands a username and password.
		for( final StashProject project : this.listProjects(auth) ) {
			list.add(this.toAggregate(project));
		}
		
		return list;
	}
	
	@Override
	public List<SCMAggregate> listAggregates(final SCMAuth auth, final SCMTarget target, final boolean getAdmin) throws IOException {
		throw new UnsupportedOperationException("Not implemented for stash.");
	}

	@Override
	public List<SCMRepository> listRepositories(final SCMAuth auth, final SCMTarget target) throws IOException {
		final String url;
		switch( target.getType() ) {
		case INDIVIDUAL:
			// Personal repositories live under the project key "~" plus the user name. limit=2000
			// is sent in a single request, and only that one response page is read.
			url = String.format(this.endpointUrl + "/rest/api/1.0/projects/~%s/repos?limit=2000", target.getName());
			break;
			
		case COLLECTION:
			// A collection target is matched by the project's display name across all projects,
			// but the URL uses the project key stored as "slug".
			final StashProject project = this.findProjectByName(target.getName(), this.listProjects(auth));
			if ( project == null ) {
				throw new IllegalArgumentException("Could not find a project with the name " + target.getName());
			}
			url = String.format(this.endpointUrl + "/rest/api/1.0/projects/%s/repos?limit=2000", project.get("slug"));
			break;
			
		default:
			throw new IllegalArgumentException("Target type must be INDIVIDUAL or COLLECTION");
		}
		
		final List<SCMRepository> list = Lists.newArrayList();
		try {
			GetRequest request = Unirest.get(url);
			// With no username the request is sent anonymously, so public repositories can still
			// be listed.
			if ( auth.getUsername() != null && !auth.getUsername().isEmpty() ) {
				request = request.basicAuth(auth.getUsername(), auth.getPassword());
			}
			final HttpResponse<JsonNode> response = request.asJson();
			if ( response.getStatus() != HttpURLConnection.HTTP_OK ) {
				throw new IOException(
					String.format("Could not list repositories for %s, server returned %s (%s)",
						target.getName(), response.getStatus(), response.getStatusText()));
			}
		
			final JSONObject resp = response.getBody().getObject();
			final JSONArray values = resp.getJSONArray("values");
			for( int i = 0; i < values.length(); i++ ) {
				final JSONObject obj = values.getJSONObject(i);
				// Repositories in any state other than AVAILABLE are skipped without notice.
				if ( "AVAILABLE".equals(obj.getString("state")) ) {
					
					// Both name and full name take the display "name" here, whereas getRepo uses
					// the slug for the name.
					final SCMRepository.Builder builder = new SCMRepository.Builder()
							.withFullName(obj.getString("name"))
							.withIsPrivate(!obj.getBoolean("public"))
							.withName(obj.getString("name"))
							.withId(Integer.toString(obj.getInt("id")));
					
                    // Links are classified by prefix, so "https" links fall into the http branch
                    // and links with other prefixes are ignored.
                    JSONArray cloneLinks = obj.getJSONObject("links").getJSONArray("clone");
                    for ( int x = 0; x < cloneLinks.length(); x++ ) {
                        final String cloneUrl = cloneLinks.getJSONObject(x).getString("href");
                        if ( cloneUrl.startsWith("ssh") ) {
                            builder.withUrl("ssh", cloneUrl);
                        } else if (cloneUrl.startsWith("http")) {
                        	String cleanUrl = cloneUrl;
                        	try {
                        		// If parsing fails, the original URL is kept, user info included,
                        		// and the failure is only logged at info level.
                        		cleanUrl = this.stripUserInfo(cloneUrl);
                        	} catch ( Exception ex ) {
                        		LOGGER.info("Couldn't parse " + cloneUrl + ", ignoring: " + ex.getMessage());
                        	}
                            builder.withUrl("http", cleanUrl);
                        }
                    }

					list.add(builder.build());
				}
			}
			
		} catch ( UnirestException ex ) {
			throw new IOException(ex);
		}
		
		return list;
	}

	@Override
	public ImmutableSet<SCMFeature> getFeatures() {
		return FEATURES;
	}

	@Override
	public InputStream getFile(SCMAuth auth, SCMTarget target, String repoName, String path) throws IOException {
		// A null ref means no "at" parameter is added, so the URL ends at "?raw".
		return getFile(auth, target, repoName, path, null);
	}

	@Override
	public InputStream getFile(SCMAuth auth, SCMTarget target, String repoName, String path, String refName) throws IOException {
		String url = null;
		// The path is appended straight after "browse", so "docs/a.txt" becomes
		// ".../browse/docs/a.txt?raw".
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		// Any "~" marks a user repository, and every tilde is removed, so "~dev" becomes the
		// "users/dev" path segment.
		if (target.getName().contains("~")) {
			// User is handled differently than projects
			url = String.format("%s/users/%s/repos/%s/browse%s?raw",
				this.endpointUrl, target.getName().replace("~",""), repoName, path);
		} else {
			// Projects default
			url = String.format("%s/projects/%s/repos/%s/browse%s?raw",
			   this.endpointUrl, target.getName(), repoName, path);
		}

		// The ref is appended verbatim as the "at" parameter, with no encoding. A null ref leaves just "?raw".
		if (refName != null) {
			url = url + "&at=" + refName;
		}

		try {
			// Basic auth is applied with whatever the credentials hold, unlike listRepositories
			// and getRepo, which skip it when the username is empty.
			HttpResponse<InputStream> response = Unirest.get(url)
					.basicAuth(auth.getUsername(), auth.getPassword()).asBinary();
			if (response.getStatus() != HttpURLConnection.HTTP_OK) {
				throw new IOException(
						String.format("Could not complete request for %s, server returned %s (%s)",
								path, response.getStatus(), response.getStatusText()));
			}
			// The whole body is read into memory, so the returned stream is independent of the
			// HTTP response but holds the entire file.
			return new ByteArrayInputStream(IOUtils.toByteArray(response.getBody()));
		} catch (UnirestException ex) {
			throw new IOException(ex);
		}
	}

	@Override
	public List<String> listFiles(SCMAuth auth, SCMTarget target, String repoName, String path, String refName) throws IOException {
		String url = null;
		// The path does not go into the URL. The repository's full listing is fetched and then
		// filtered locally by the parser, which receives the path with a leading slash.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		if (target.getName().contains("~")) {
			 url = String.format("%s/rest/api/1.0/users/%s/repos/%s/files",
					this.endpointUrl, target.getName().replace("~",""), repoName);
		} else {
			url = String.format("%s/rest/api/1.0/projects/%s/repos/%s/files",
					this.endpointUrl, target.getName(), repoName);
		}

		// The URL contains no ref, so refName does not affect which listing is fetched. A repeat
		// call for the same repository reuses the cached list.
		final List<String> files = this.getOrGenerateFileList(url,  auth);
		return StashFileListParser.listFiles(files, path);
	}

	@Override
	public List<String> listFolders(SCMAuth auth, SCMTarget target,
			String repoName, String path, String branch) throws IOException {
		String url = null;
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		if (target.getName().contains("~")) {
			 url = String.format("%s/rest/api/1.0/users/%s/repos/%s/files",
					this.endpointUrl, target.getName().replace("~",""), repoName);
		} else {
			url = String.format("%s/rest/api/1.0/projects/%s/repos/%s/files",
					this.endpointUrl, target.getName(), repoName);
		}

		final List<String> files = this.getOrGenerateFileList(url,  auth);
		// Draws on the same cached list as listFiles. Only the parser's extraction differs.
		return StashFileListParser.listFolders(files, path);
	}

	@Override
	public SCMRepository getRepo(SCMAuth auth, SCMTarget target, String repoSlug) throws IOException {
		String url = null;
		// Either a tilde or the INDIVIDUAL type selects the users path, whereas getFile and
		// listFiles check only for the tilde.
		if (target.getName().contains("~") || target.getType() == TargetType.INDIVIDUAL) {
			url = String.format("%s/rest/api/1.0/users/%s/repos/%s",
			   this.endpointUrl, target.getName().replace("~",""), repoSlug);
		} else {
			url = String.format("%s/rest/api/1.0/projects/%s/repos/%s",
			   this.endpointUrl, target.getName(), repoSlug);
		}

		HttpResponse<JsonNode> response = null;
		try {
			if (auth.getUsername() != null && !auth.getUsername().isEmpty()) {
				response = Unirest.get(url)
					.basicAuth(auth.getUsername(), auth.getPassword()).asJson();
			} else {
				response = Unirest.get(url).asJson();
			}
		} catch (UnirestException ex) {
			throw new IOException(ex);
		}

		if (response.getStatus() != HttpURLConnection.HTTP_OK) {
			throw new IOException(
					String.format("Could not get repository %s, server returned %s (%s)",
							repoSlug, response.getStatus(), response.getStatusText()));
		}
		// The id is read as a long here, where listRepositories reads an int.
		JSONObject resp = (JSONObject) response.getBody().getObject();
		SCMRepository.Builder builder = new SCMRepository.Builder();
		builder.withId(Long.toString(resp.getLong("id")))
			.withName(resp.getString("slug"))
			.withFullName(resp.getString("name"));

		// getLinks supplies at most one "ssh" and one "http" entry.
		for (Map.Entry<String, String> entry : this.getLinks(resp).entrySet()) {
			builder.withUrl(entry.getKey(), entry.getValue());
		}

		return builder.build();
	}

	@Override
	public List<String> searchByName(SCMAuth auth, SCMTarget target, String repoName, String filename) throws IOException {
		throw new UnsupportedOperationException("Stash does not support search operations.");
	}

	@Override
	public List<String> searchByExtension(SCMAuth auth, SCMTarget target, String repoName, String extension) throws IOException {
		throw new UnsupportedOperationException("Stash does not support search operations.");
	}

	@Override
	public SCMWebhook createWebhook(SCMAuth auth, SCMTarget target, String repoName, URI payloadUrl, String secret, Set<WebhookEvent> event) throws IOException {
		throw new UnsupportedOperationException("Stash does not support webhook operations.");
	}

	@Override
	public void deleteWebhook(SCMAuth auth, SCMTarget target, String repoName, String webhookId) throws IOException {
		throw new UnsupportedOperationException("Stash does not support webhook operations.");
	}

	@Override
	public SCMPermissions validateSCMPermissions(SCMAuth auth, List<SCMTarget> targets) throws IOException {
		throw new UnsupportedOperationException("Stash does not support validate permissions operations currently.");
	}

	private Map<String, String> getLinks(JSONObject obj) {

		Map<String, String> links = Maps.newHashMap();
		// The map is keyed by scheme, so when several clone links share a prefix, the last one
		// wins.
		JSONArray cloneLinks = obj.getJSONObject("links").getJSONArray("clone");
		for ( int x = 0; x < cloneLinks.length(); x++ ) {
			final String cloneUrl = cloneLinks.getJSONObject(x).getString("href");
			if ( cloneUrl.startsWith("ssh") ) {
				links.put("ssh", cloneUrl);
			} else if (cloneUrl.startsWith("http") ) {
				String cleanUrl = cloneUrl;
				try {
					cleanUrl = this.stripUserInfo(cloneUrl);
				} catch ( Exception ex ) {
					LOGGER.info("Couldn't parse " + cloneUrl + ", ignoring: " + ex.getMessage());
				}
				links.put("http", cleanUrl);
			}
		}

		return links;
	}

	private List<String> getOrGenerateFileList(String endpoint, SCMAuth auth) throws IOException
	{
		// A cache hit returns the stored list itself without any request.
		List<String> files = this.folderMap.get(endpoint);

		if (files != null) {
			return files;
		}

		files = Lists.newArrayList();
		final String username = auth.getUsername();
		final String password = auth.getPassword();

		// Non-empty username and non-null password are required; otherwise
		// IllegalArgumentException is thrown before any request.
		if ( username != null && !username.isEmpty() && password != null ) {
			boolean isLast = false;
			int start = 0;
			// Pages hold up to 100 entries. The next start is the server's start plus the entries
			// received, so a first page of 100 moves start from 0 to 100.
			int limit = 100;
			while(isLast == false) {
				try {
					final String callEndpoint = String.format("%s?limit=%s&start=%s", endpoint, limit, start);
					final HttpResponse<JsonNode> response = Unirest.get(callEndpoint)
							.basicAuth(username, password).asJson();

					if ( response.getStatus() != HttpURLConnection.HTTP_OK ) {
						throw new IOException(
							String.format("Could not list repo contents as user %s, server returned %s (%s)",
								auth.getUsername(), response.getStatusText(), response.getStatus()));
					}
					final JSONObject resp = response.getBody().getObject();
					final JSONArray values = resp.getJSONArray("values");
					for (int i = 0; i < values.length(); i++) {
						files.add(values.getString(i));
					}
					// The loop ends when the server reports the last page. If any page fails,
					// nothing is cached, so a later call begins again from start 0.
					isLast = resp.getBoolean("isLastPage");
					// Advance past the entries of this page
					start = resp.getInt("start") + values.length();
				} catch ( UnirestException ex ) {
					throw new IOException(ex);
				}
			}

			// Cache a list of files -- this prevents refetching
			this.folderMap.put(endpoint, files);
			return files;

		} else {
			throw new IllegalArgumentException("A Stash username and password must be set!");
		}
	}

	private String stripUserInfo(String url) throws MalformedURLException {
		final URL u = new URL(url);
		String str = u.getProtocol() + "://" + u.getHost();
		if ( u.getPort() != -1 ) {
			str = str + ":" + u.getPort();
		}
		str = str + u.getPath();
		if ( u.getQuery() != null ) {
			str = str + "?" + u.getQuery();
		}
		if ( u.getRef() != null ) {
			str = str + "#" + u.getRef();
		}
		return str;
	}


	/**
	 * Only id and name are carried over. The slug is not part of the aggregate.
	 */
	private SCMAggregate toAggregate( final StashProject project) {
		return new SCMAggregate.Builder()
				.withId(project.get("id"))
				.withName(project.get("name"))
				.build();
	}
	
	/**
	 * Case-sensitive exact match on the display name, where the first match wins. Null is returned
	 * when none matches, which listRepositories turns into IllegalArgumentException.
	 */
	private StashProject findProjectByName(final String name, final List<StashProject> projects) {
		StashProject project = null;
		for( final StashProject p : projects) {
			if ( p.get("name").equals(name)) {
				project = p;
				break;
			}
		}
		return project;
	}
	
	/**
	 * Requests pages of projects until the server reports the last page, and reads every page
	 * returned.
	 */
	private List<StashProject> listProjects( final SCMAuth auth ) throws IOException {

		final List<StashProject> list = Lists.newArrayList();
		final String username = auth.getUsername();
		final String password = auth.getPassword();
		// Same credential requirement as getOrGenerateFileList, checked before any request.
		if ( username != null && !username.isEmpty() && password != null ) {
			boolean isLast = false;
			int start = 0;
			while ( !isLast ) {
			try {
				// No limit is sent, so the page size is whatever the server uses by default. Only
				// start changes between requests.
				final HttpResponse<JsonNode> response = Unirest.get(this.endpointUrl + "/rest/api/1.0/projects?start=" + start)
						.basicAuth(username, password).asJson();

				if ( response.getStatus() != HttpURLConnection.HTTP_OK ) {
					throw new IOException(
						String.format("Could not list projects as user %s, server returned %s (%s)",
							auth.getUsername(), response.getStatusText(), response.getStatus()));
				}

				final JSONObject resp = response.getBody().getObject();
				final JSONArray values = resp.getJSONArray("values");
				for( int i = 0; i < values.length(); i++ ) {
					final JSONObject obj = values.getJSONObject(i);
					final StashProject project = new StashProject();
					project.put("id", Integer.toString(obj.getInt("id")));
					project.put("name", obj.getString("name"));
					// The project key is stored as "slug" because listRepositories inserts it into
					// the repos URL.
					project.put("slug", obj.getString("key"));
					list.add(project);
				}
				isLast = resp.getBoolean("isLastPage");
				// Advances by the count actually received. For example, start 25 with 25 values
				// gives 50.
				start = resp.getInt("start") + values.length();

			} catch ( UnirestException ex ) {
				throw new IOException(ex);
			}
			}
		} else {
			throw new IllegalArgumentException("A Stash username and password must be set!");
		}

		return list;
	}

}
