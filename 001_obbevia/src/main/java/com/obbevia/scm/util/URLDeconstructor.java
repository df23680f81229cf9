/*
 * Splits a repository URL, or a bare "team/app" pair, into host, target and repository name, fixed
 * once in the constructor and read through the getters. Forms are tried in order: the Stash
 * "/scm/" HTTP form (only when SCMType.STASH is passed), the bare pair, "git@host:team/app.git",
 * other "git@" addresses, then a general URI.
 */
package com.obbevia.scm.util;

import com.obbevia.scm.core.SCMType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLDeconstructor {
  /**
   * Lookaheads reject http(s) and git@ input, so only bare pairs match here, and such pairs leave
   * host null.
   */
  private static final Pattern SIMPLE = Pattern
      .compile("^(?!http[s]?://)(?!git@)(?<target>[\\w\\.\\-_]+)/(?<repo>[\\w\\.\\-_]+)$");
  private static final Pattern GIT = Pattern
      .compile("git@(?<host>[\\w:\\.]+):(?<target>\\w+)/(?<repo>\\w+)\\.git");
  private static final Pattern STASH = Pattern
      .compile("http[s]?://(?<host>[\\w:\\.\\-]+)/scm/(?<target>[\\w~\\.\\-]+)/(?<repo>[\\w\\.\\-]+)\\.git");
  private final String host;
  private final String targetName;
  private final String repoName;

  public URLDeconstructor(SCMType scmType, String url) throws URISyntaxException {
    Matcher m = STASH.matcher(url);
    if (SCMType.STASH == scmType && m.matches()) {
      targetName = m.group("target");
      repoName = m.group("repo");
      host = m.group("host");
      return;
    }

    m = SIMPLE.matcher(url);
    if (m.matches()) {
      targetName = m.group("target");
      repoName = m.group("repo");
      host = null;
    } else if (GIT.matcher(url).matches()) {
      m = GIT.matcher(url);
      m.matches();
      targetName = m.group("target");
      repoName = m.group("repo");
      host = m.group("host");
    } else if (url.startsWith("git@")) {
      int indexOfAt = url.indexOf("@");
      int indexOfColon = url.indexOf(":");
      host = url.substring(indexOfAt + 1, indexOfColon);
      String[] splitUrl = url.split("/");
      String repo = splitUrl[splitUrl.length - 1];
      if (repo.endsWith(".git")) {
        repo = repo.substring(0, repo.length() - 4);
      }
      repoName = repo;
      int indexOfSlash = url.lastIndexOf("/");
      // For "git@host:team/sub/app.git" the target is "team/sub", the text between the first colon
      // and the last slash.
      targetName = url.substring(indexOfColon + 1, indexOfSlash > indexOfColon ? indexOfSlash : url.length());
    } else {
      URI uri = new URI(url);
      String path = uri.getPath();
      targetName = path.split("/")[1];
      String repo = path.split("/")[2];
      if (repo.endsWith(".git")) {
        repo = repo.substring(0, repo.length() - 4);
      }
      repoName = repo;
      String str = uri.getHost();
      if (-1 != uri.getPort()) {
        str += (":" + uri.getPort());
      }
      host = str;
    }
  }

  public String getHost() {
    return this.host;
  }

  public String getTargetName() {
    return this.targetName;
  }

  public String getRepoName() {
    return this.repoName;
  }
}
