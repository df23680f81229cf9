/*
 * Stand-in for the maker's scan API service (which can't be had here). It listens on 127.0.0.1
 * only and answers the paths of com.obbevia.api.client.ObbeViaClient: the licence (always refused),
 * the match (computed from the vulnerability data file beside this class), the scan finish (the
 * stand-in's policy: no vulnerable library) and the enabled features (none).
 */
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obbevia.util.fingerprints.VersionMatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code ApiStandInServer <port> [--token T] [--data FILE] [--lifetime SECONDS]}. Port 0
 * takes any free port. Requests must carry {@code Authorization: Bearer T}, else 401.
 */
public final class ApiStandInServer implements AutoCloseable {

  public static final String DEFAULT_TOKEN = "stand-in-token";
  private static final String DATA_RESOURCE = "/stubs/api/vulnerabilities.json";
  private static final Pattern FINISH = Pattern.compile("/v3/scans/([^/]+)/finish");
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final VersionMatcher VERSION_MATCHER = new VersionMatcher();

  private final HttpServer server;
  private final String token;
  private final JsonNode libraries;
  /** Number of vulnerabilities each scan id matched, for the policy answer of finish. */
  private final Map<String, Integer> scanFindings = new ConcurrentHashMap<>();

  private ApiStandInServer(int port, String token, JsonNode data) throws IOException {
    this.token = token;
    this.libraries = data.get("libraries");
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  /**
   * Starts a server on 127.0.0.1 with the data file shipped beside this class.
   */
  public static ApiStandInServer start(int port, String token) throws IOException {
    try (InputStream in = ApiStandInServer.class.getResourceAsStream(DATA_RESOURCE)) {
      return start(port, token, MAPPER.readTree(in));
    }
  }

  private static ApiStandInServer start(int port, String token, JsonNode data) throws IOException {
    ApiStandInServer standIn = new ApiStandInServer(port, token, data);
    standIn.server.start();
    return standIn;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: ApiStandInServer <port> [--token T] [--data FILE] [--lifetime SECONDS]");
      System.exit(2);
    }
    int port = Integer.parseInt(args[0]);
    String token = DEFAULT_TOKEN;
    String dataFile = null;
    long lifetimeSeconds = 3600;
    for (int i = 1; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--token": token = args[i + 1]; break;
        case "--data": dataFile = args[i + 1]; break;
        case "--lifetime": lifetimeSeconds = Long.parseLong(args[i + 1]); break;
        default: throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    ApiStandInServer standIn = dataFile == null
        ? start(port, token)
        : start(port, token, MAPPER.readTree(Files.readAllBytes(Paths.get(dataFile))));
    System.out.println("API stand-in listening on http://127.0.0.1:" + standIn.getPort()
        + " for " + lifetimeSeconds + " s");
    Thread.sleep(lifetimeSeconds * 1000);
    standIn.close();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String method = exchange.getRequestMethod();
      if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        reply(exchange, 401, message("invalid API token"));
        return;
      }
      Matcher finish = FINISH.matcher(path);
      if ("GET".equals(method) && "/v3/license".equals(path)) {
        reply(exchange, 200, license());
      } else if ("POST".equals(method) && "/v3/match".equals(path)) {
        reply(exchange, 200, match(MAPPER.readTree(exchange.getRequestBody())));
      } else if ("POST".equals(method) && finish.matches()) {
        reply(exchange, 200, finish(finish.group(1)));
      } else if ("GET".equals(method) && "/v3/features".equals(path)) {
        reply(exchange, 200, MAPPER.createArrayNode());
      } else {
        reply(exchange, 404, message("no such path: " + method + " " + path));
      }
    } catch (IOException | RuntimeException e) {
      reply(exchange, 400, message("bad request: " + e.getMessage()));
    } finally {
      exchange.close();
    }
  }

  /**
   * The stand-in never sells a licence: an unpaid plan whose payment is required.
   */
  private JsonNode license() {
    ObjectNode licence = MAPPER.createObjectNode()
        .put("planType", "FREE")
        .put("canTrial", false)
        .put("status", "PAYMENT_REQUIRED")
        .put("statusMessage", "The licence of this organisation is not paid.");
    licence.putObject("features").put("componentScan", false);
    licence.putObject("usage").put("repos", 0).put("users", 1).put("teams", 0).put("scans", 0);
    return licence;
  }

  /**
   * One component for each piece of evidence naming a library of the data file, carrying the
   * vulnerabilities whose version ranges hold the evidence's version.
   */
  private JsonNode match(JsonNode query) {
    ObjectNode response = MAPPER.createObjectNode();
    String scanId = query.path("scanId").asText();
    response.put("scanId", scanId);
    response.put("scanType", "repo");
    ArrayNode components = response.putArray("components");
    int findings = 0;
    for (JsonNode evidence : query.path("evidence")) {
      JsonNode coordinates = evidence.path("coordinates");
      String version = coordinates.path("version").asText(null);
      JsonNode library = findLibrary(coordinates);
      if (library == null || version == null) {
        continue;
      }
      ObjectNode component = components.addObject();
      component.set("evidence", evidence);
      component.set("component", libraryModel(library, version));
      component.put("url", "http://127.0.0.1:" + getPort() + "/libraries/" + library.path("id").asLong());
      ArrayNode artifacts = component.putArray("artifacts");
      for (JsonNode vulnerability : library.path("vulnerabilities")) {
        for (JsonNode range : vulnerability.path("ranges")) {
          if (VERSION_MATCHER.matches(range.path("range").asText(), version)) {
            artifacts.add(artifact(library, vulnerability, range));
            findings++;
            break;
          }
        }
      }
    }
    scanFindings.put(scanId, findings);
    return response;
  }

  private JsonNode findLibrary(JsonNode coordinates) {
    for (JsonNode library : libraries) {
      if (library.path("coordinateType").asText().equals(coordinates.path("coordinateType").asText())
          && library.path("coordinate1").asText().equals(coordinates.path("coordinate1").asText())
          && library.path("coordinate2").asText().equals(coordinates.path("coordinate2").asText(""))) {
        return library;
      }
    }
    return null;
  }

  private ObjectNode libraryModel(JsonNode library, String version) {
    long id = library.path("id").asLong();
    ObjectNode model = MAPPER.createObjectNode()
        .put("id", id)
        .put("name", library.path("coordinate2").asText())
        .put("coordinateType", library.path("coordinateType").asText())
        .put("coordinate1", library.path("coordinate1").asText())
        .put("coordinate2", library.path("coordinate2").asText())
        .put("languageType", library.path("language").asText())
        .put("description", library.path("description").asText(null));
    model.putObject("latestRelease")
        .put("id", id * 1000)
        .put("libraryVersion", library.path("latestRelease").asText());
    model.putArray("instances").addObject()
        .put("id", id * 1000 + 1 + Math.abs(version.hashCode() % 999))
        .put("libraryVersion", version);
    return model;
  }

  private static ObjectNode artifact(JsonNode library, JsonNode vulnerability, JsonNode range) {
    String[] cve = vulnerability.path("cve").asText("-").split("-", 2);
    ObjectNode artifact = MAPPER.createObjectNode()
        .put("id", vulnerability.path("id").asLong())
        .put("title", vulnerability.path("title").asText())
        .put("language", library.path("language").asText())
        .put("nvdCvss3Score", vulnerability.path("cvss3").floatValue())
        .put("cveYear", cve[0])
        .put("cveDigits", cve.length > 1 ? cve[1] : null);
    artifact.set("vulnerabilityTypes", vulnerability.path("types"));
    ObjectNode artifactComponent = artifact.putArray("artifactComponents").addObject()
        .put("componentId", library.path("id").asLong());
    artifactComponent.putArray("versionRanges").addObject()
        .put("versionRange", range.path("range").asText())
        .put("updateToVersion", range.path("fixedIn").asText(null));
    return artifact;
  }

  /**
   * The stand-in's policy: a scan fails when its match found any vulnerability.
   */
  private JsonNode finish(String scanId) {
    Integer findings = scanFindings.get(scanId);
    if (findings == null) {
      return message("unknown scan " + scanId).put("exitCode", 2);
    }
    return MAPPER.createObjectNode()
        .put("exitCode", findings > 0 ? 1 : 0)
        .put("message", findings > 0
            ? "Policy failed: " + findings + " vulnerabilities found."
            : "Policy passed.")
        .put("issues", String.valueOf(findings));
  }

  private static ObjectNode message(String text) {
    return MAPPER.createObjectNode().put("message", text);
  }

  private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
    byte[] bytes = MAPPER.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
