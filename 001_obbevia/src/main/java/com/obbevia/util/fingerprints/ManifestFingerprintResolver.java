/*
 * Derives identity fingerprints for a jar from its manifest's main attributes. One fingerprint
 * comes from the pair Implementation-Vendor-Id and Implementation-Title, another from
 * Bundle-SymbolicName. Each is normalized by TokenFingerprintResolver. resolve returns them in
 * that order, leaving out any group with no values, so the result has zero to two strings.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ManifestFingerprintResolver {

  private static final TokenFingerprintResolver TOKEN_RESOLVER =
    new TokenFingerprintResolver();

  private static final ImmutableList<ImmutableList<String>> ATTRIBUTES =
    ImmutableList.of(
      ImmutableList.of("Implementation-Vendor-Id", "Implementation-Title"),
      ImmutableList.of("Bundle-SymbolicName"));

  public List<String> resolve(final InputStream input) throws IOException {
    List<String> fingerprints = new ArrayList<>();
    final JarInputStream jarStream = new JarInputStream(input);
    final Manifest mf = jarStream.getManifest();

    for (ImmutableList<String> attributes : ATTRIBUTES) {
      String fingerprint = fingerprint(mf, attributes);
      if (fingerprint != null) {
        fingerprints.add(fingerprint);
      }
    }

    return fingerprints;
  }

  private String fingerprint(final Manifest mf,
    final ImmutableList<String> attributes) {
    ImmutableList.Builder<String> builder = new ImmutableList.Builder();
    for (String attribute : attributes) {
      // With no manifest or no main attributes, no tokens are collected and the method returns
      // null.
      if ((mf == null) || (mf.getMainAttributes() == null)) {
        break;
      }
      String token = mf.getMainAttributes().getValue(attribute);
      // A missing attribute is skipped, so a manifest with only Implementation-Title still yields
      // a fingerprint from the title alone.
      if (token != null) {
        builder.add(token);
      }
    }

    ImmutableList<String> list = builder.build();
    if (!list.isEmpty()) {
      // The values of the group are merged into one sorted, de-duplicated token set.
      return TOKEN_RESOLVER.resolve(list);
    }

    return null;
  }

}
