/*
 * Checks that a match's fields fit its scan type. A repository scan may not name a container. A
 * container scan needs a container name and tag, and must not carry git metadata or request
 * vulnerable methods. MatchResponse calls validate from its Builder constructor.
 */
package com.obbevia.api.data.match;

import com.obbevia.api.data.ScanType;

import java.util.Objects;

public interface MatchValidations {
  ScanType getScanType();
  String getContainerName();
  String getContainerTag();
  boolean isVulnMethods();
  String getBranch();
  String getRepoUrl();
  String getCommitHash();

  default void validate() {
    // A null scan type makes this switch throw NullPointerException, and a type other than REPO or
    // CONTAINER throws IllegalStateException.
    switch (getScanType()) {
      case REPO:
        if (getContainerName() != null || getContainerTag() != null) {
          throw new IllegalArgumentException("container should not be specified for a repository scan");
        }
        break;
      case CONTAINER:
        if (isVulnMethods()) {
          throw new IllegalArgumentException(
              "source-level concepts such as vulnerable methods are inapplicable to container scans"
          );
        }

        if (getBranch() != null || getRepoUrl() != null || getCommitHash() != null) {
          throw new IllegalArgumentException("git metadata is inapplicable to container scans");
        }

        Objects.requireNonNull(getContainerName(), "container name not given in container scan");
        Objects.requireNonNull(getContainerTag(), "container tag not given in container scan");
        break;
      default:
        throw new IllegalStateException();
    }
  }
}
