/*
 * Stand-in for the GitHub / GitHub Enterprise REST API (v3), a host service that can't be reached
 * here: serves the paths the SCM connectors call from a local tree, on 127.0.0.1.
 */
package com.obbevia.stubs.scm;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers under {@code /api/v3} for one user, who authenticates with {@code Authorization: token
 * <token>} (anything else gets 401 "Bad credentials"); every answer to that user carries the
 * token's scopes in {@code X-OAuth-Scopes}. In the tree ({@code root/<owner>/<repository>/...})
 * the owner named like the user holds the user's repositories and every other owner is an
 * organization the user belongs to, as admin for those named in {@code adminOrgs}. Files are the
 * same at every ref. Webhooks are kept in memory.
 */
public final class GithubStandIn extends TreeServer {

  private final String login;
  private final String token;
  private final Set<String> adminOrgs;
  private final String scopes;
  private final Map<String, Map<String, Object>> hooks = new LinkedHashMap<>();
  private final AtomicInteger hookIds = new AtomicInteger();

  public GithubStandIn(Path root, String login, String token, Set<String> adminOrgs, String scopes)
      throws IOException {
    super(root);
    this.login = login;
    this.token = token;
    this.adminOrgs = adminOrgs;
    this.scopes = scopes;
  }

  private String api() {
    return baseUrl() + "/api/v3";
  }

  @Override
  void handle(HttpExchange ex, List<String> path, Map<String, String> query) throws IOException {
    // GitHub also accepts a Bearer header and serves some reads without credentials; this stub
    // accepts only the exact "token" form.
    if (!("token " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      send(ex, 401, Map.of("message", "Bad credentials"));
      return;
    }
    ex.getResponseHeaders().set("X-OAuth-Scopes", scopes);
    if (path.size() < 2 || !path.get(0).equals("api") || !path.get(1).equals("v3")) {
      notFound(ex);
      return;
    }
    List<String> p = path.subList(2, path.size());
    String method = ex.getRequestMethod();
    String first = p.isEmpty() ? "" : p.get(0);

    if (first.equals("user") && p.size() == 1) {
      send(ex, 200, user(login));
    } else if (first.equals("user") && p.size() == 2 && p.get(1).equals("orgs")) {
      List<Object> orgs = new ArrayList<>();
      for (String org : orgs()) {
        orgs.add(org(org));
      }
      send(ex, 200, orgs);
    } else if (first.equals("user") && p.size() >= 3 && p.get(1).equals("memberships") && p.get(2).equals("orgs")) {
      if (p.size() == 3) {
        List<Object> memberships = new ArrayList<>();
        for (String org : orgs()) {
          memberships.add(membership(org));
        }
        send(ex, 200, memberships);
      } else if (orgs().contains(p.get(3))) {
        send(ex, 200, membership(p.get(3)));
      } else {
        notFound(ex);
      }
    } else if (first.equals("users") && p.size() == 2 && owners().contains(p.get(1))) {
      send(ex, 200, user(p.get(1)));
    } else if (first.equals("users") && p.size() == 3 && p.get(2).equals("repos") && owners().contains(p.get(1))) {
      send(ex, 200, repos(p.get(1)));
    } else if (first.equals("orgs") && p.size() >= 2 && orgs().contains(p.get(1))) {
      orgRoute(ex, method, p);
    } else if (first.equals("repos") && p.size() >= 3 && Files.isDirectory(root.resolve(p.get(1)).resolve(p.get(2)))
        && owners().contains(p.get(1))) {
      repoRoute(ex, method, p, query);
    } else if (first.equals("search") && p.size() == 2 && p.get(1).equals("code")) {
      search(ex, query.getOrDefault("q", ""));
    } else {
      notFound(ex);
    }
  }

  private void orgRoute(HttpExchange ex, String method, List<String> p) throws IOException {
    String org = p.get(1);
    if (p.size() == 2) {
      send(ex, 200, org(org));
    } else if (p.size() == 3 && p.get(2).equals("repos")) {
      send(ex, 200, repos(org));
    } else if (p.get(2).equals("hooks")) {
      hookRoute(ex, method, "orgs/" + org, p.subList(3, p.size()));
    } else {
      notFound(ex);
    }
  }

  private void repoRoute(HttpExchange ex, String method, List<String> p, Map<String, String> query)
      throws IOException {
    String owner = p.get(1);
    String repo = p.get(2);
    if (p.size() == 3) {
      send(ex, 200, repo(owner, repo));
    } else if (p.get(3).equals("contents")) {
      contents(ex, owner, repo, p.subList(4, p.size()));
    } else if (p.get(3).equals("hooks")) {
      hookRoute(ex, method, "repos/" + owner + "/" + repo, p.subList(4, p.size()));
    } else {
      notFound(ex);
    }
  }

  /**
   * POST on the collection creates a hook; GET or DELETE on {@code hooks/<id>} reads or removes it.
   */
  private void hookRoute(HttpExchange ex, String method, String scope, List<String> rest) throws IOException {
    if (rest.isEmpty() && method.equals("POST")) {
      @SuppressWarnings("unchecked")
      Map<String, Object> request = JSON.readValue(ex.getRequestBody(), Map.class);
      int id = hookIds.incrementAndGet();
      Map<String, Object> hook = new LinkedHashMap<>(request);
      hook.put("id", id);
      hook.put("url", api() + "/" + scope + "/hooks/" + id);
      synchronized (hooks) {
        hooks.put(scope + "/" + id, hook);
      }
      send(ex, 201, hook);
      return;
    }
    Map<String, Object> hook;
    synchronized (hooks) {
      hook = rest.size() == 1 ? hooks.get(scope + "/" + rest.get(0)) : null;
      if (hook != null && method.equals("DELETE")) {
        hooks.remove(scope + "/" + rest.get(0));
      }
    }
    if (hook == null) {
      notFound(ex);
    } else {
      send(ex, method.equals("DELETE") ? 204 : 200, method.equals("DELETE") ? null : hook);
    }
  }

  private void contents(HttpExchange ex, String owner, String repo, List<String> parts) throws IOException {
    Path base = root.resolve(owner).resolve(repo);
    Path target = inside(base, parts);
    if (target == null || !Files.exists(target)) {
      notFound(ex);
    } else if (Files.isDirectory(target)) {
      List<Object> entries = new ArrayList<>();
      try (var list = Files.list(target)) {
        for (Path child : (Iterable<Path>) list.sorted()::iterator) {
          entries.add(content(owner, repo, base, child, false));
        }
      }
      send(ex, 200, entries);
    } else {
      send(ex, 200, content(owner, repo, base, target, true));
    }
  }

  private Map<String, Object> content(String owner, String repo, Path base, Path file, boolean withContent)
      throws IOException {
    String relative = base.relativize(file).toString().replace('\\', '/');
    // Entries here lack the sha, download_url, html_url and git_url fields that GitHub returns for
    // contents.
    Map<String, Object> c = new LinkedHashMap<>();
    c.put("type", Files.isDirectory(file) ? "dir" : "file");
    c.put("name", file.getFileName().toString());
    c.put("path", relative);
    c.put("size", Files.isDirectory(file) ? 0 : Files.size(file));
    c.put("url", api() + "/repos/" + owner + "/" + repo + "/contents/" + relative);
    if (withContent) {
      c.put("encoding", "base64");
      c.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
    }
    return c;
  }

  /**
   * Understands the qualifiers {@code repo:}, {@code filename:} and {@code extension:} (names
   * compared ignoring case); {@code in:path} and other words are accepted and ignored.
   */
  private void search(HttpExchange ex, String q) throws IOException {
    String repoName = null;
    String filename = null;
    String extension = null;
    for (String term : q.split("\\s+")) {
      if (term.startsWith("repo:")) {
        repoName = term.substring(5);
      } else if (term.startsWith("filename:")) {
        filename = term.substring(9).toLowerCase(Locale.ROOT);
      } else if (term.startsWith("extension:")) {
        extension = term.substring(10).toLowerCase(Locale.ROOT).replaceFirst("^\\.", "");
      }
    }
    // A query without a repo: qualifier fails here, while GitHub also accepts user: or org:
    // scopes.
    String[] ownerRepo = repoName == null ? new String[0] : repoName.split("/", 2);
    if (ownerRepo.length != 2 || !Files.isDirectory(root.resolve(ownerRepo[0]).resolve(ownerRepo[1]))) {
      send(ex, 422, Map.of("message", "Validation Failed"));
      return;
    }
    Path base = root.resolve(ownerRepo[0]).resolve(ownerRepo[1]);
    List<Object> items = new ArrayList<>();
    for (String file : files(base)) {
      String name = file.substring(file.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
      boolean match = (filename == null || name.equals(filename))
          && (extension == null || name.endsWith("." + extension));
      if (match && (filename != null || extension != null)) {
        Map<String, Object> item = content(ownerRepo[0], ownerRepo[1], base, base.resolve(file), false);
        item.put("repository", repo(ownerRepo[0], ownerRepo[1]));
        items.add(item);
      }
    }
    // The results are never paged and incomplete_results is always false, unlike GitHub's search.
    send(ex, 200, Map.of("total_count", items.size(), "incomplete_results", false, "items", items));
  }

  private List<String> owners() {
    return dirs(root);
  }

  private List<String> orgs() {
    List<String> orgs = new ArrayList<>(owners());
    orgs.remove(login);
    return orgs;
  }

  private Map<String, Object> user(String name) {
    Map<String, Object> u = new LinkedHashMap<>();
    u.put("login", name);
    u.put("id", id(owners(), name));
    u.put("type", name.equals(login) ? "User" : "Organization");
    u.put("url", api() + "/users/" + name);
    return u;
  }

  private Map<String, Object> org(String name) {
    Map<String, Object> o = new LinkedHashMap<>();
    o.put("login", name);
    o.put("id", id(owners(), name));
    o.put("url", api() + "/orgs/" + name);
    return o;
  }

  private Map<String, Object> membership(String org) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("url", api() + "/orgs/" + org + "/memberships/" + login);
    m.put("state", "active");
    m.put("role", adminOrgs.contains(org) ? "admin" : "member");
    m.put("organization", org(org));
    m.put("user", user(login));
    return m;
  }

  private List<Object> repos(String owner) {
    List<Object> repos = new ArrayList<>();
    for (String repo : dirs(root.resolve(owner))) {
      repos.add(repo(owner, repo));
    }
    return repos;
  }

  private Map<String, Object> repo(String owner, String name) {
    Map<String, Object> r = new LinkedHashMap<>();
    List<String> all = new ArrayList<>();
    for (String o : owners()) {
      for (String repo : dirs(root.resolve(o))) {
        all.add(o + "/" + repo);
      }
    }
    r.put("id", id(all, owner + "/" + name));
    r.put("name", name);
    r.put("full_name", owner + "/" + name);
    r.put("owner", user(owner));
    // Every repository is reported as private on branch master, with fixed timestamps and zero
    // forks and watchers, whatever the tree holds; GitHub reports each repository's own values.
    r.put("private", true);
    r.put("default_branch", "master");
    r.put("url", api() + "/repos/" + owner + "/" + name);
    r.put("html_url", baseUrl() + "/" + owner + "/" + name);
    r.put("svn_url", baseUrl() + "/" + owner + "/" + name);
    r.put("clone_url", baseUrl() + "/" + owner + "/" + name + ".git");
    r.put("ssh_url", "git@127.0.0.1:" + owner + "/" + name + ".git");
    r.put("created_at", "2020-01-01T00:00:00Z");
    r.put("updated_at", "2020-01-01T00:00:00Z");
    r.put("pushed_at", "2020-01-01T00:00:00Z");
    r.put("forks", 0);
    r.put("watchers", 0);
    boolean admin = owner.equals(login) || adminOrgs.contains(owner);
    // push and pull are always true here, while GitHub reports the caller's actual access.
    r.put("permissions", Map.of("admin", admin, "push", true, "pull", true));
    return r;
  }

  private static void notFound(HttpExchange ex) throws IOException {
    send(ex, 404, Map.of("message", "Not Found"));
  }
}
