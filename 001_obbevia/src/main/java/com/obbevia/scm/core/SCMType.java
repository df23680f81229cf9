package com.obbevia.scm.core;

import java.util.HashMap;
import java.util.Map;

/*
 * Enumeration values for each SCM type.
 *
 */
public enum SCMType {
  GITHUB("GitHub"),
  GITHUBENTERPRISE("GitHub Enterprise"),
  STASH("Stash"),
  BITBUCKET("Bitbucket"),
  BITBUCKETSERVER("Bitbucket Server"),
  KILN("Kiln"),
  GITLABCOMMUNITY("GitLab Community"),
  GITLABENTERPRISE("GitLab Enterprise"),
  SUBVERSIONCLOUD("Apache Subversion - Cloud"),
  SUBVERSIONHOSTED("Apache Subversion - Self-hosted"),
  FOUNDATIONCLOUD("Team Foundation - Cloud"),
  FOUNDATIONHOSTED("Team Foundation - Self-hosted"),
  OTHERCLOUD("Other - Cloud"),
  OTHERHOSTED("Other - Self-hosted"),
  GIT("Git Server - Self-hosted"),
  GITLAB("GitLab");

  private final String name;

  /**
   * Keyed by the upper-cased display title, so titles must stay distinct ignoring case. If two
   * clashed, only the later constant would be reachable.
   */
  private static final Map<String, SCMType> lookupMap = new HashMap<>();

  static {
    for (SCMType lookupEnum : SCMType.values()) {
      lookupMap.put(lookupEnum.name.toUpperCase(), lookupEnum);
    }
  }

  /*
   * Get the SCM type enum value associated with the title.
   *
   * @param  title - The title of the SCM type.
   * @return The SCM type associated with the title.
   */

  public static SCMType fromTitle(String title) {
    // Matching ignores case; for example, "gitlab" gives GITLAB and "github enterprise" gives
    // GITHUBENTERPRISE. An unknown title returns null, and a null title throws.
    return lookupMap.get(title.toUpperCase());
  }

  SCMType(String name) {
    this.name = name;
  }

  /*
   * Get the title of the SCM type.
   *
   * @return The title of the SCM type.
   */

  public String getName() {
    return name;
  }

  /*
   * Check if the type is GitHub or Github Enterprise.
   *
   * @return True if the SCMType is Github or GithubEnterprise.
   */

  public boolean isGitHubType() {
    return this == GITHUB || this == GITHUBENTERPRISE;
  }
}
