/*
 * Normalises source-repository URLs into https clone URLs and picks one. bestGitCloneUrl sends
 * each non-blank input through cleanUrl, which strips git+ scheme forms, rewrites scp-style
 * github.com:owner/repo, and parses the result as a URI, retrying scheme-less strings as https. It
 * then rejects svn and hg@ sources, drops a git@ user and trims GitHub and Bitbucket paths to
 * owner/repo. Any failing step yields an empty Optional, and that input is dropped.
 */
package com.obbevia.util.io;

import com.veracode.security.logging.SecureLogger;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class GitUrlUtils {

	private static final SecureLogger LOGGER = SecureLogger.getLogger(GitUrlUtils.class);
	private static final Pattern GITHUB = Pattern.compile("https://github\\.com/.+");
	private static final Pattern BITBUCKET = Pattern.compile("https://bitbucket\\.(org|com)/.+");

	public static Optional<String> bestGitCloneUrl(String... urls) {
		List<String> shortedListed = Stream.of(urls)
				.filter(StringUtils::isNotBlank)
				.map(s -> GitUrlUtils.cleanUrl(s).orElse(null))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		if(shortedListed.isEmpty()){
			return Optional.empty();
		}

		// prefer URLs to github and bitbucket
		String bestMatch = shortedListed.stream()
				.filter(s -> GITHUB.matcher(s).find() || BITBUCKET.matcher(s).find())
				.findFirst().orElse(shortedListed.get(0));
		return Optional.of(StringUtils.removeEnd(bestMatch, ".git"));
	}

	private static Optional<String> cleanUrl(String url) {
		// https://github.com/owner/repo/tree/master
		// git@github.com:owner/repo.git

		String derived = deriveScmUrlFromCodeRepoUrl(url);

		if (derived.contains("github.com:")) {
			derived = derived.replaceFirst("github.com:", "github.com/");
		}

		Optional<URI> uriOptional = parseUri(derived);

		if(!uriOptional.isPresent()){
			return Optional.empty();
		}

		uriOptional = handleUriPathIsWholeString(uriOptional.get(), derived);

		if(!uriOptional.isPresent()){
			return Optional.empty();
		}

		URI uri = uriOptional.get();

		// Rejects svn schemes here, and below rejects hosts containing "svn." or ".svn" as well as
		// URIs without a host.
		if (uri.getScheme() != null && uri.getScheme().contains("svn")) {
			//  svn URLs are not supported
			return Optional.empty();
		}

		String host = uri.getHost() == null ? null : uri.getHost().toLowerCase();
		if(host != null &&
				!host.contains("svn.") && !host.contains(".svn")){

			Optional<String> authority = cleanGitAt(uri.getAuthority());
			if(!authority.isPresent()){
				return Optional.empty();
			}

			Optional<String> path = cleanUpRepoPaths(host, uri.getPath());
			return path.map(s -> "https://" + authority.get() + s);
		}

		return Optional.empty();
	}

	private static Optional<String> cleanGitAt(String s){
		if(s.startsWith("git@")){
			return Optional.of(s.replaceFirst("git@", ""));
		}
		if(s.startsWith("hg@")){
			return Optional.empty();
		}
		return Optional.of(s);
	}

	private static Optional<URI> parseUri(String s){
		try {
			return Optional.of(URI.create(s));
		}
		catch(Exception ex){
			return Optional.empty();
		}
	}

	private static Optional<URI> handleUriPathIsWholeString(URI uri, String s){
		if (uri.getPath() == null) {
			return Optional.empty();
		} else if (uri.getPath().equals(s)) {
			// no scheme was parsed, so the whole string ended up as the path
			s = cleanGitAt(s).map(s1 -> "https://" + s1).orElse(null);

			if(s == null){
				return Optional.empty();
			}

			return parseUri(s);
		}

		return Optional.of(uri);
	}

	// If the host is github or bitbucket let's get specific and see if we can
	// get to the root.
	private static Optional<String> cleanUpRepoPaths(String host, String uriPath) {
		// For example, /owner/repo/tree/master becomes /owner/repo, and fewer than two segments
		// reject the URL. Other hosts keep their full path.
		if (host.equals("github.com") || host.equals("bitbucket.org") || host.equals("bitbucket.com")) {
			uriPath = uriPath.startsWith("/") ? uriPath.substring(1) : uriPath;
			String[] pathSegments = uriPath.split("/");

			if (pathSegments.length < 2) {
				return Optional.empty();
			}

			return Optional.of(String.format("/%s/%s", pathSegments[0], pathSegments[1]));
		}

		return Optional.ofNullable(uriPath);
	}

	// from git+http://github.com/owner/repo
	// map to       http://github.com/owner/repo
	private static String deriveScmUrlFromCodeRepoUrl(String codeRepoUrl) {
		codeRepoUrl = codeRepoUrl.trim().toLowerCase();
		// keep only what follows the second-to-last colon, e.g. git+git@github.com:owner/repo.git
		int numOfColons = StringUtils.countMatches(codeRepoUrl, ":");
		if (numOfColons > 1) {
			int secondLastColon = StringUtils.lastOrdinalIndexOf(codeRepoUrl, ":", 2);
			codeRepoUrl = codeRepoUrl.substring(secondLastColon + 1);
		}

		if (codeRepoUrl.startsWith("git+http://") || codeRepoUrl.startsWith("http+git://")) {
			return parseUri(codeRepoUrl).map(u -> String.format("http:%s", u.getSchemeSpecificPart())).orElse(codeRepoUrl);
		} else if (codeRepoUrl.startsWith("git+https://") || codeRepoUrl.startsWith("https+git://")) {
			return parseUri(codeRepoUrl).map(u -> String.format("https:%s", u.getSchemeSpecificPart())).orElse(codeRepoUrl);
		} else {
			return codeRepoUrl;
		}
	}

}
