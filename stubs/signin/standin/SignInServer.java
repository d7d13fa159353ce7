// Stand-in (stubs/) for the Biblos account server, the sign-in service that BiblosAPI talks to: a small
// HTTP server on this machine. POST /oauth/token with grant_type=password, username and password answers
// {"access_token": ..., "token_type": "bearer"} for a user of the users file (one "login:password" a
// line), else HTTP 400 with {"error": "invalid_grant"}.
package signin.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInServer {
    /** Serves the users of the file on this machine's port until stopped. */
    public static HttpServer start(int port, File users) throws IOException {
        Map<String, String> passwords = new HashMap<>();
        for (String line : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                passwords.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String password = passwords.get(form.get("username"));
            boolean known = "POST".equals(exchange.getRequestMethod()) && "password".equals(form.get("grant_type"))
                    && password != null && password.equals(form.get("password"));
            byte[] answer = (known ? "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"bearer\"}"
                    : "{\"error\":\"invalid_grant\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(known ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}
