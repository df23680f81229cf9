/*
 * Turns one or more strings into a normalized fingerprint. Each string is lowercased and split on
 * dots, hyphens, underscores, whitespace and colons, and empty pieces are dropped. The pieces are
 * sorted and de-duplicated, then joined with colons.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TokenFingerprintResolver {

  private static final Pattern SEPARATORS = Pattern.compile("[\\.\\-_\\s:]");

  public TokenFingerprintResolver() {
  }

  public String resolve(final String token) {
    return format(split(token.toLowerCase()));
  }

  public String resolve(final ImmutableCollection<String> resource) {
    // A TreeSet sorts and de-duplicates across all inputs. For example, ["org.Example",
    // "example-lib"] gives {example, lib, org}, which formats to "example:lib:org".
    SortedSet<String> tokens = Sets.newTreeSet();
    for (String tokenString : resource) {
      tokens.addAll(split(tokenString));
    }

    return format(tokens);
  }

  private Set<String> split(final String tokenString) {
    final Set<String> set = Sets.newTreeSet();
    for (String token : SEPARATORS.split(tokenString.toLowerCase())) {
      // Consecutive or leading separators produce empty pieces. For example, "a..b" splits into
      // "a", "", "b", and only "a" and "b" are kept.
      if (!token.isEmpty()) {
        set.add(token.toLowerCase());
      }
    }

    return set;
  }

  private String format(final Set<String> tokens) {
    final StringBuilder sb = new StringBuilder();
    for (String token : tokens) {
      sb.append(token).append(":");
    }

    // do not leave a trailing :
    final String joined = sb.toString();
    // An empty token set yields an empty string; otherwise the colon after the last token is
    // removed.
    if (joined.endsWith(":")) {
      return joined.substring(0, joined.length() - 1);
    } else {
      return joined;
    }
  }
}
