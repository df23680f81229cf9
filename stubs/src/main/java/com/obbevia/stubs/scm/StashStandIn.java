/*
 * Stand-in for the Atlassian Stash (Bitbucket Server) REST API, a host program that can't run
 * here: serves the paths the Stash connector calls from a local tree, on 127.0.0.1.
 */
package com.obbevia.stubs.scm;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers one user, who authenticates with basic auth (anything else gets 401). In the tree
 * ({@code root/<project>/<repository>/...}) a directory is a project named like it, with its name
 * in upper case as key; the directory {@code ~<user>} holds the user's personal repositories. Lists
 * are paged with {@code start} and {@code limit}. Files are the same at every ref.
 */
public final class StashStandIn extends TreeServer {

  private final String username;
  private final String password;

  public StashStandIn(Path root, String username, String password) throws IOException {
    super(root);
    this.username = username;
    this.password = password;
  }

  @Override
  void handle(HttpExchange ex, List<String> path, Map<String, String> query) throws IOException {
    String expected = "Basic " + Base64.getEncoder()
        .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      send(ex, 401, Map.of("errors", List.of(Map.of("message",
          "Authentication failed. Please check that the provided username and password are correct."))));
      return;
    }
    boolean rest = path.size() >= 3 && path.get(0).equals("rest") && path.get(1).equals("api")
        && path.get(2).equals("1.0");
    List<String> p = rest ? path.subList(3, path.size()) : path;

    if (rest && p.size() == 1 && p.get(0).equals("projects")) {
      List<Object> projects = new ArrayList<>();
      for (String dir : dirs(root)) {
        if (!dir.startsWith("~")) {
          projects.add(project(dir));
        }
      }
      send(ex, 200, page(projects, query));
      return;
    }
    // projects/<key>/repos... or users/<user>/repos...
    String owner = p.size() >= 3 && p.get(2).equals("repos") ? ownerDir(p.get(0), p.get(1)) : null;
    if (owner == null) {
      notFound(ex);
    } else if (rest && p.size() == 3) {
      List<Object> repos = new ArrayList<>();
      for (String repo : dirs(root.resolve(owner))) {
        repos.add(repo(owner, repo));
      }
      send(ex, 200, page(repos, query));
    } else if (!Files.isDirectory(root.resolve(owner).resolve(p.get(3)))) {
      notFound(ex);
    } else if (rest && p.size() == 4) {
      send(ex, 200, repo(owner, p.get(3)));
    } else if (rest && p.size() == 5 && p.get(4).equals("files")) {
      send(ex, 200, page(new ArrayList<>(files(root.resolve(owner).resolve(p.get(3)))), query));
    } else if (!rest && p.size() > 5 && p.get(4).equals("browse") && query.containsKey("raw")) {
      Path file = inside(root.resolve(owner).resolve(p.get(3)), p.subList(5, p.size()));
      if (file == null || !Files.isRegularFile(file)) {
        notFound(ex);
      } else {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        sendBytes(ex, 200, Files.readAllBytes(file));
      }
    } else {
      notFound(ex);
    }
  }

  /**
   * The tree directory for {@code projects/<key>} (a key {@code ~user} naming a personal project)
   * or {@code users/<user>}; null when there is none.
   */
  private String ownerDir(String kind, String name) {
    String wanted = kind.equals("users") ? "~" + name : kind.equals("projects") ? name : null;
    if (wanted == null) {
      return null;
    }
    for (String dir : dirs(root)) {
      if (dir.toUpperCase(Locale.ROOT).equals(wanted.toUpperCase(Locale.ROOT))) {
        return dir;
      }
    }
    return null;
  }

  private Map<String, Object> project(String dir) {
    Map<String, Object> p = new LinkedHashMap<>();
    p.put("key", dir.toUpperCase(Locale.ROOT));
    p.put("id", id(dirs(root), dir));
    p.put("name", dir);
    p.put("public", false);
    p.put("type", "NORMAL");
    return p;
  }

  private Map<String, Object> repo(String owner, String name) {
    List<String> all = new ArrayList<>();
    for (String o : dirs(root)) {
      for (String repo : dirs(root.resolve(o))) {
        all.add(o + "/" + repo);
      }
    }
    String key = owner.toUpperCase(Locale.ROOT);
    String scm = owner.startsWith("~") ? "~" + owner.substring(1) : key.toLowerCase(Locale.ROOT);
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("id", id(all, owner + "/" + name));
    r.put("slug", name);
    r.put("name", name);
    r.put("state", "AVAILABLE");
    r.put("public", false);
    r.put("project", Map.of("key", key));
    String host = baseUrl().replaceFirst("^http://", "");
    r.put("links", Map.of("clone", List.of(
        Map.of("name", "http", "href", "http://" + username + "@" + host + "/scm/" + scm + "/" + name + ".git"),
        Map.of("name", "ssh", "href", "ssh://git@" + host + "/" + scm + "/" + name + ".git"))));
    return r;
  }

  private static Map<String, Object> page(List<Object> values, Map<String, String> query) {
    int start = Integer.parseInt(query.getOrDefault("start", "0"));
    int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
    int end = Math.min(values.size(), start + limit);
    Map<String, Object> page = new LinkedHashMap<>();
    page.put("size", Math.max(0, end - start));
    page.put("limit", limit);
    page.put("start", start);
    page.put("isLastPage", end >= values.size());
    page.put("values", start < end ? values.subList(start, end) : List.of());
    if (end < values.size()) {
      page.put("nextPageStart", end);
    }
    return page;
  }

  private static void notFound(HttpExchange ex) throws IOException {
    send(ex, 404, Map.of("errors", List.of(Map.of("message", "Not found"))));
  }
}
