package com.obbevia.api.data.match;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The repository with an optional tag, describing a container version.
 */
@JsonDeserialize(builder = ContainerId.Builder.class)
@SuppressWarnings({"Guava", "unused"})
public abstract class ContainerId {

  /**
   * The name of the container, e.g. 'centos'
   * @return The container name.
   */
  public abstract String name();

  /**
   * The tag for the container, e.g. 'latest'
   * @return The container tag.
   */
  public abstract String tag();

  /**
   * The image hash for the container
   *
   * @return The container image hash.
   */
  public abstract String hash();

  // Tags must start with a word character, then allow word characters, dots and hyphens. Names
  // exclude colons and whitespace, so "host:5000/repo" cannot match a plain name.
  private static final String TAG = "(\\w[\\w.\\-]*)";
  private static final String NAME = "([^:\\s]+)";
  private static final String TAGGED_NAME = NAME + ":" + TAG;

  // Registry host, numeric port and repository path. The path excludes colons, so any colon after
  // it must start the tag.
  private static final String NAME_WITH_PORT = "([^:\\s]+):(\\d+)/([^:]+)";
  private static final String TAGGED_NAME_WITH_PORT = NAME_WITH_PORT + ":" + TAG;

  private static final Pattern TAGGED_NAME_PATTERN = Pattern.compile("^" + TAGGED_NAME + "$");
  private static final Pattern TAGGED_NAME_WITH_PORT_PATTERN =
      Pattern.compile("^" + TAGGED_NAME_WITH_PORT + "$");

  /**
   * Parse a string identifier into a {@link ContainerId} instance.
   *
   * @param id Identifier string to parse.
   * @return The {@link ContainerId} instance.
   */
  public static Builder parse(String id) {
    // Strings that java.net.URL cannot parse, such as "centos:7" with no recognised protocol, keep
    // their original form. Only the host, port and path of a parsed URL survive.
    try {
      id = removeUrlProtocol(id);
    } catch (MalformedURLException e) {
      // Will catch fully qualified image names later
    }

    // The plain tagged form is tried first. "centos:7" gives name "centos" and tag "7", and
    // "centos" alone gets tag "latest".
    final Matcher taggedImageNameMatcher = TAGGED_NAME_PATTERN.matcher(id);
    if (taggedImageNameMatcher.find()) {
      return new Builder().name(taggedImageNameMatcher.group(1)).tag(taggedImageNameMatcher.group(2));

    } else if (id.matches(NAME)) {
      return new Builder().name(id).tag("latest");

    } else {
      // "localhost:5000/centos:7" gives name "localhost:5000/centos" and tag "7". Without a
      // trailing tag, the tag is "latest".
      final Matcher taggedUrlNoProtocolMatcher = TAGGED_NAME_WITH_PORT_PATTERN.matcher(id);
      if (taggedUrlNoProtocolMatcher.find()) {
        return new Builder().name(taggedUrlNoProtocolMatcher.group(1) + ":" + taggedUrlNoProtocolMatcher.group(2) + "/" + taggedUrlNoProtocolMatcher.group(3)).tag(taggedUrlNoProtocolMatcher.group(4));

      } else if (id.matches(NAME_WITH_PORT)) {
        return new Builder().name(id).tag("latest");

      } else {
        throw new IllegalArgumentException("could not parse " + id + " as an image repository:tag");
      }
    }
  }

  /**
   * A string in the form of "registryLocation/repository:tag".
   *
   * @return The image identifier.
   */
  public String image() {
    // The hash is not part of this string, so two ids differing only by hash render the same.
    return String.format("%s:%s", name(), tag());
  }

  /**
   * A builder for a {@link ContainerId} instance.
   */
  public static class Builder extends ContainerId_Builder {
    /**
     * A string in the form of "registryLocation/repository:tag".
     *
     * @return The image identifier.
     */
    public String image() {
      return String.format("%s:%s", name(), tag());
    }

    /**
     * @return The preferred image identifier.
     */
    public String id() {
      // Requires name and hash to be set on this builder, otherwise the getters throw
      // IllegalStateException. The tag is also needed when the name differs from the hash.
      if (name().equals(hash())) {
        return hash();

      } else {
        return image();
      }
    }
  }

  private static String removeUrlProtocol(final String id) throws MalformedURLException {
    final URL idAsUrl = new URL(id);
    final String host = idAsUrl.getHost();
    final String path = idAsUrl.getPath();
    final int port = idAsUrl.getPort();

    if (port >= 0) {
      return host + ":" + port + path;

    } else {
      return host + path;
    }
  }
}
