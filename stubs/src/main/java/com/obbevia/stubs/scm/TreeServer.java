/*
 * Base of the stand-in SCM servers (GitHub, Stash), which are host programs that can't run here:
 * a JDK HTTP server on 127.0.0.1 serving repositories from a local directory tree.
 */
package com.obbevia.stubs.scm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves a tree laid out as {@code root/<owner>/<repository>/<files>}: each directory under the
 * root is an owner (an organization, a project or a user), each directory under an owner a
 * repository. Subclasses answer the requests; this class holds the server and the tree helpers.
 */
abstract class TreeServer implements AutoCloseable {

  static final ObjectMapper JSON = new ObjectMapper();

  final Path root;
  private final HttpServer server;

  TreeServer(Path root) throws IOException {
    this.root = root.toAbsolutePath().normalize();
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      try {
        handle(exchange, segments(exchange.getRequestURI().getRawPath()), query(exchange.getRequestURI().getRawQuery()));
      } catch (RuntimeException | IOException e) {
        send(exchange, 500, Map.of("message", String.valueOf(e)));
      } finally {
        exchange.close();
      }
    });
    server.start();
  }

  /**
   * http://127.0.0.1:port, with no trailing slash.
   */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  abstract void handle(HttpExchange exchange, List<String> path, Map<String, String> query) throws IOException;

  /**
   * The decoded, non-empty path segments.
   */
  static List<String> segments(String rawPath) {
    return Stream.of(rawPath.split("/")).filter(s -> !s.isEmpty())
        .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).collect(Collectors.toList());
  }

  static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new LinkedHashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  /**
   * Writes {@code body} as JSON; a null body (or a HEAD request) sends headers only.
   */
  static void send(HttpExchange exchange, int status, Object body) throws IOException {
    if (body == null || "HEAD".equals(exchange.getRequestMethod())) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = JSON.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    sendBytes(exchange, status, bytes);
  }

  static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * The names of the directories directly under {@code dir}, sorted; none when it is no directory.
   */
  static List<String> dirs(Path dir) {
    if (!Files.isDirectory(dir)) {
      return List.of();
    }
    try (Stream<Path> list = Files.list(dir)) {
      return list.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted()
          .collect(Collectors.toList());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Every file under {@code repo}, as paths relative to it with "/" separators, sorted.
   */
  static List<String> files(Path repo) {
    try (Stream<Path> walk = Files.walk(repo)) {
      return walk.filter(Files::isRegularFile).map(p -> repo.relativize(p).toString().replace('\\', '/'))
          .sorted().collect(Collectors.toList());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * {@code dir} resolved against {@code base}, or null when the result leaves base.
   */
  static Path inside(Path base, List<String> parts) {
    Path p = base;
    for (String part : parts) {
      p = p.resolve(part);
    }
    p = p.normalize();
    return p.startsWith(base) ? p : null;
  }

  /**
   * A stable number for a name, from its position among the sorted names given.
   */
  static int id(List<String> names, String name) {
    List<String> sorted = new ArrayList<>(names);
    sorted.sort(null);
    return sorted.indexOf(name) + 1;
  }
}
