package com.dradevik.staffhelp;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;

/**
 * The stand-in server with the plug-in, in a folder of its own, as the README's start command runs it,
 * keeping what it prints; and a client for the plug-in's web server.
 */
class ServerHarness implements AutoCloseable {
    final int port;
    private final Path root;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final HttpClient http = HttpClient.newHttpClient();
    private Server server;

    /** Starts with the plug-in's own config.yml on a free port, with each "old=>new" edit made to its text. */
    ServerHarness(Path root, String... edits) throws Exception {
        this.root = root;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8)
                .replace("port: 9090", "port: " + port);
        for (String edit : edits) {
            String[] change = edit.split("=>");
            config = config.replace(change[0], change[1]);
        }
        Files.createDirectories(data("."));
        Files.writeString(data("config.yml"), config);
        start();
    }

    private void start() throws Exception {
        server = new Server(root.toFile(), new PrintStream(printed, true, UTF_8));
        server.load();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Types a console line; returns what was printed while it and the tasks queued before it ran. */
    String run(String line) {
        String before = printed.toString(UTF_8);
        server.run(line);
        return printed.toString(UTF_8).substring(before.length());
    }

    String printed() {
        return printed.toString(UTF_8);
    }

    Path data(String file) {
        return root.resolve("plugins/StaffHelp").resolve(file);
    }

    String file(String name) throws IOException {
        return Files.readString(data(name));
    }

    HttpResponse<String> get(String path, String cookie) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)), cookie);
    }

    /** Posts JSON to the APIs and a form elsewhere, as the plug-in's pages do. */
    HttpResponse<String> post(String path, String cookie, String body) throws Exception {
        return post(path, cookie, body, path.startsWith("/api/") ? "application/json" : "application/x-www-form-urlencoded");
    }

    HttpResponse<String> post(String path, String cookie, String body, String contentType) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body)), cookie);
    }

    /** Signs in through the login form; returns the session cookie. */
    String login(String username, String password) throws Exception {
        HttpResponse<String> response = post("/login", null, "username=" + username + "&password=" + password);
        return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
    }

    private URI uri(String path) {
        return URI.create("http://localhost:" + port + path);
    }

    private HttpResponse<String> send(HttpRequest.Builder request, String cookie) throws Exception {
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() {
        server.stop();
    }
}
