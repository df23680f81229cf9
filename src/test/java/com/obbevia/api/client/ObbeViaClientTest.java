/*
 * Starts an in-process HTTP server on a loopback port whose only handler answers with the status
 * code named by the request path and a JSON message, then checks how the client maps statuses.
 * 402, 429 and 426 must throw ScanUsageException with a matching type and the server's message,
 * 500 must throw HTTPException carrying the code, and 200 must return normally.
 */
package com.obbevia.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ObbeViaClientTest {

    @Test
    void usageAnswersBecomeScanUsageExceptionsAndOtherFailuresHttpExceptions() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // base URI.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // answers /<status> with that status and a JSON message
        server.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"told by the server\"}".getBytes(StandardCharsets.UTF_8);
            // substring(1) drops the leading slash, so a request for "/429" is answered with 429;
            // a path that is not a number makes parseInt throw inside the handler.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Client client = ObbeViaClient.builder().withExpBackOffInitial(0)
                    .withBaseURI(URI.create("http://127.0.0.1:" + server.getAddress().getPort())).build();
            assertEquals(ScanUsageException.Type.PAYMENT_REQUIRED, usage(client, "402").getType());
            assertEquals(ScanUsageException.Type.TOO_MANY_REQUESTS, usage(client, "429").getType());
            ScanUsageException tooOld = usage(client, "426");
            assertEquals(ScanUsageException.Type.MIN_VERSION_REQUIRED, tooOld.getType());
            assertEquals("told by the server", tooOld.getMessage());
            assertEquals(500, assertThrows(HTTPException.class,
                    () -> client.jsonAPI(Client.Method.GET, URI.create("500"))).getStatusCode());
            assertEquals(200, client.jsonAPI(Client.Method.GET, URI.create("200")).getStatus());
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    private static ScanUsageException usage(Client client, String status) {
        return assertThrows(ScanUsageException.class, () -> client.jsonAPI(Client.Method.GET, URI.create(status)));
    }
}
