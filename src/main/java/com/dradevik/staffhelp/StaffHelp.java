/*
 * Collects player reports, suggestions and bug reports from in-game commands, keeps them in memory
 * lists, and rewrites YAML files in the plugin's data folder after each change. When the config
 * allows, onEnable also starts a JDK HttpServer. It serves a login page, a dashboard whose
 * embedded script calls JSON endpoints, and one POST endpoint that resolves reports, changes
 * suggestion status, sets bug priority and runs console moderation commands. Web logins are
 * checked against accounts in config and tracked by a random id kept in a cookie, which the data
 * and action handlers look up in activeSessions before role checks in hasPermission. Status
 * messages for offline players wait in pendingNotifications, are saved with the other data, and
 * are sent shortly after the player joins. Command handlers run on the server's main thread and
 * HTTP handlers on the web server's thread, so both read and change the same lists and config
 * object.
 */
package com.dradevik.staffhelp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin main class and also the listener registered in onEnable. The command executors and HTTP
 * handlers are non-static inner classes, so they read this instance's config field and collections
 * directly instead of receiving them.
 */
public class StaffHelp extends JavaPlugin implements Listener {
    
    /**
     * Cached result of getConfig(). The reload subcommand reassigns it, so later reads see the
     * reloaded file, and the theme endpoint writes into this same object before calling
     * saveConfig.
     */
    private FileConfiguration config;
    // Read and changed by the server's main thread (commands) and the web server's thread alike.
    private List<Report> reports = new CopyOnWriteArrayList<>();
    /**
     * Like reports, kept in insertion order, which is the order saveSuggestions writes and
     * /readsuggestions pages through; an entry's id is stored separately and need not match its
     * position.
     */
    private List<Suggestion> suggestions = new CopyOnWriteArrayList<>();
    private List<BugReport> bugReports = new CopyOnWriteArrayList<>();
    /**
     * Time of the last accepted submission, in epoch milliseconds, per player UUID. Entries are
     * only ever put, never removed, and these three maps are not saved, so every cooldown starts
     * over after a restart.
     */
    private Map<UUID, Long> reportCooldowns = new HashMap<>();
    private Map<UUID, Long> suggestionCooldowns = new HashMap<>();
    private Map<UUID, Long> bugReportCooldowns = new HashMap<>();
    /**
     * Chat messages waiting for players who were offline when their suggestion changed status.
     * handleSuggestionStatus appends to it, onPlayerJoin drains it, and loadNotifications and
     * saveNotifications keep it in notifications.yml between restarts.
     */
    private Map<UUID, List<String>> pendingNotifications = new ConcurrentHashMap<>();
    /**
     * Maps a session id, the value of the staffhelp_session cookie, to the logged-in user and
     * role. LoginHandler adds entries and LogoutHandler removes them; nothing else expires them,
     * and since the map is not saved, a restart ends every session.
     */
    private Map<String, UserSession> activeSessions = new HashMap<>();
    /**
     * Assigned in onEnable before loadData runs; the load and save methods dereference these
     * fields, so calling them before onEnable has set them would fail.
     */
    private File reportsFile;
    private File suggestionsFile;
    private File bugReportsFile;
    /**
     * Null when the web interface is disabled in config or startWebServer could not bind; onEnable
     * and onDisable test for null before using it.
     */
    private HttpServer webServer;
    /**
     * Used both to parse request bodies into JsonObject trees and to turn response trees into JSON
     * text.
     */
    private Gson gson = new Gson();

    @Override
    public void onEnable() {
        // Writes the bundled default config.yml into the data folder only when no config file
        // exists there yet.
        saveDefaultConfig();
        config = getConfig();
        
        getCommand("report").setExecutor(new ReportCommand());
        getCommand("readreports").setExecutor(new ReadReportsCommand());
        getCommand("suggest").setExecutor(new SuggestionCommand());
        getCommand("readsuggestions").setExecutor(new ReadSuggestionsCommand());
        getCommand("bugreport").setExecutor(new BugReportCommand());
        getCommand("staffhelp").setExecutor(new MainCommand());
        
        getServer().getPluginManager().registerEvents(this, this);
        
        // The save methods call createNewFile on files inside this folder, which needs the folder
        // to exist.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        reportsFile = new File(getDataFolder(), "reports.yml");
        suggestionsFile = new File(getDataFolder(), "suggestions.yml");
        bugReportsFile = new File(getDataFolder(), "bugreports.yml");
        
        loadData();
        
        // A config without this key still starts the server, because the default is true.
        if (config.getBoolean("web-interface.enabled", true)) {
            startWebServer();
        }
        
        getLogger().info("StaffHelp Enhanced v2.1.0 has been enabled!");
        
        // webServer is non-null only when HttpServer.create succeeded. The host printed is fixed
        // text; the socket is bound by InetSocketAddress(port), which uses the wildcard address.
        if (webServer != null) {
            getLogger().info("Web interface available at: http://localhost:" + config.getInt("web-interface.port", 9090));
        }
    }

    @Override
    public void onDisable() {
        // Data is saved before the server stops; stop(0) closes the listener without waiting for
        // exchanges still in progress.
        saveData();
        
        if (webServer != null) {
            webServer.stop(0);
        }
        
        getLogger().info("StaffHelp has been disabled!");
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // Players with no queued messages schedule nothing.
        if (pendingNotifications.containsKey(playerId)) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                // The list is read inside the task, not captured at join time, so a message queued
                // during the delay is sent as well. After sending, the entry is removed and
                // saveData rewrites notifications.yml without that player's key.
                List<String> notifications = pendingNotifications.get(playerId);
                for (String notification : notifications) {
                    player.sendMessage(colorize(notification));
                }
                pendingNotifications.remove(playerId);
                saveData();
            }, 20L);
        }
    }
    
    /**
     * Binds the configured port, 9090 by default, with a backlog of 0, which lets the system
     * choose its default queue length. No executor is set, so every request runs on the server's
     * own dispatch thread, one at a time. HttpServer routes a request to the context with the
     * longest matching path prefix.
     */
    private void startWebServer() {
        try {
            int port = config.getInt("web-interface.port", 9090);
            webServer = HttpServer.create(new InetSocketAddress(port), 0);
            
            // The root context also receives every path not registered below, which then shows the
            // login page or redirects a logged-in browser to the dashboard.
            webServer.createContext("/", new LoginPageHandler());
            webServer.createContext("/login", new LoginHandler());
            webServer.createContext("/dashboard", new DashboardHandler());
            webServer.createContext("/api/reports", new ReportsAPIHandler());
            webServer.createContext("/api/suggestions", new SuggestionsAPIHandler());
            webServer.createContext("/api/bugs", new BugReportsAPIHandler());
            webServer.createContext("/api/action", new ActionAPIHandler());
            webServer.createContext("/api/theme", new ThemeAPIHandler());
            webServer.createContext("/api/translations", new TranslationsAPIHandler());
            webServer.createContext("/logout", new LogoutHandler());
            
            webServer.start();
            
        } catch (IOException e) {
            getLogger().severe("Failed to start web server: " + e.getMessage());
        }
    }
    
    /**
     * Scans the semicolon-separated pairs of the Cookie header for staffhelp_session and returns
     * the session stored under its value, or null when the header, the cookie or the stored
     * session is missing. For example, 'theme=x; staffhelp_session=abc' looks up 'abc'. A pair
     * containing a second '=' splits into three parts and is skipped.
     */
    private UserSession getSession(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        
        for (String cookie : cookies.split(";")) {
            String[] parts = cookie.trim().split("=");
            if (parts.length == 2 && "staffhelp_session".equals(parts[0])) {
                return activeSessions.get(parts[1]);
            }
        }
        return null;
    }
    
    private boolean isAuthenticated(HttpExchange exchange) {
        // Used where only a login is needed; role checks go through hasPermission, which performs
        // the same lookup again.
        return getSession(exchange) != null;
    }
    
    /**
     * Maps permission names to roles: moderators may view and resolve reports and view
     * suggestions, while running moderation commands, managing suggestions and everything about
     * bug reports need ADMIN. change_theme is granted to any logged-in user. A name with no case
     * falls through to false, so a misspelt permission denies instead of granting.
     */
    private boolean hasPermission(HttpExchange exchange, String permission) {
        UserSession session = getSession(exchange);
        if (session == null) return false;
        
        UserRole role = session.role;
        switch (permission) {
            case "view_reports":
                return role == UserRole.ADMIN || role == UserRole.MODERATOR;
            case "resolve_reports":
                return role == UserRole.ADMIN || role == UserRole.MODERATOR;
            case "execute_actions":
                return role == UserRole.ADMIN;
            case "view_suggestions":
                return role == UserRole.ADMIN || role == UserRole.MODERATOR;
            case "manage_suggestions":
                return role == UserRole.ADMIN;
            case "view_bugs":
                return role == UserRole.ADMIN;
            case "resolve_bugs":
                return role == UserRole.ADMIN;
            case "change_theme":
                return true;
        }
        return false;
    }
    
    // Another site's page can post a form or plain text with the session cookie, but not JSON without asking first.
    private boolean isJsonRequest(HttpExchange exchange) {
        // Matches 'application/json' in any letter case, with or without parameters, so
        // 'Application/JSON; charset=UTF-8' is accepted.
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        return contentType != null && contentType.toLowerCase().startsWith("application/json");
    }
    
    /**
     * The id is a random UUID string from UUID.randomUUID. Its 36-character text has only hex
     * digits and hyphens, with no '=' or ';', so getSession's split recovers it intact from the
     * cookie header.
     */
    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }
    
    /**
     * Serves the root path and any unregistered path. A browser that already has a valid session
     * is redirected to /dashboard; otherwise the login page is built for the theme stored in
     * config. The content length is taken from the UTF-8 bytes, not the string length, because the
     * page contains characters outside ASCII.
     */
    private class LoginPageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (isAuthenticated(exchange)) {
                exchange.getResponseHeaders().set("Location", "/dashboard");
                // A length of -1 tells HttpServer that the response has no body.
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            
            String theme = config.getString("web-interface.theme", "dark");
            String html = generateLoginHTML(theme);
            
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // sendResponseHeaders must be called before the body is written, and the length given
            // must equal the number of bytes written afterwards.
            exchange.sendResponseHeaders(200, html.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(html.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Accepts only POST with a form-encoded body holding username and password, as sent by the
     * login page's form. On success it creates a session, sets the cookie and redirects to
     * /dashboard; on failure it redirects to /?error=invalid, which the login page's script turns
     * into an error box.
     */
    private class LoginHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            
            // Reads the whole body and joins its lines with '\n'; a form-encoded body is a single
            // line, so the join leaves it unchanged.
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            
            Map<String, String> params = parseFormData(body);
            String username = params.get("username");
            String password = params.get("password");
            
            UserRole role = authenticateUser(username, password);
            if (role != null) {
                String sessionId = generateSessionId();
                // Each successful login adds a fresh entry; sessions the same user opened earlier
                // stay valid.
                activeSessions.put(sessionId, new UserSession(username, role));
                
                // HttpOnly keeps page scripts from reading the cookie, and Path=/ makes the
                // browser send it to every context, including the /api paths.
                exchange.getResponseHeaders().set("Set-Cookie", "staffhelp_session=" + sessionId + "; Path=/; HttpOnly");
                exchange.getResponseHeaders().set("Location", "/dashboard");
                exchange.sendResponseHeaders(302, -1);
            } else {
                // The redirect carries no detail beyond the error flag, so the page cannot tell a
                // wrong username from a wrong password.
                exchange.getResponseHeaders().set("Location", "/?error=invalid");
                exchange.sendResponseHeaders(302, -1);
            }
        }
    }
    
    /**
     * Looks for the credentials among admin accounts first and moderator accounts second, so a
     * pair listed under both sections logs in as ADMIN. Each account is a child section holding
     * username and password, compared with String.equals, so case matters. Returns null when no
     * account matches or neither section exists.
     */
    private UserRole authenticateUser(String username, String password) {
        // Check admin accounts
        if (config.contains("web-interface.accounts.admin")) {
            // Child keys are only labels, such as 'main' or 'a1'; the username lives in the
            // child's own username field, so the key name is never compared.
            for (String key : config.getConfigurationSection("web-interface.accounts.admin").getKeys(false)) {
                String adminUser = config.getString("web-interface.accounts.admin." + key + ".username");
                String adminPass = config.getString("web-interface.accounts.admin." + key + ".password");
                if (username.equals(adminUser) && password.equals(adminPass)) {
                    return UserRole.ADMIN;
                }
            }
        }
        
        // Check moderator accounts
        if (config.contains("web-interface.accounts.moderator")) {
            for (String key : config.getConfigurationSection("web-interface.accounts.moderator").getKeys(false)) {
                String modUser = config.getString("web-interface.accounts.moderator." + key + ".username");
                String modPass = config.getString("web-interface.accounts.moderator." + key + ".password");
                if (username.equals(modUser) && password.equals(modPass)) {
                    return UserRole.MODERATOR;
                }
            }
        }
        
        return null;
    }
    
    private class LogoutHandler implements HttpHandler {
        /**
         * Removes the session named by the cookie, then tells the browser to discard the cookie
         * with an empty value and Max-Age=0, and redirects to the login page. It accepts any
         * method and works without a valid session, in which case only the cookie is cleared.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] parts = cookie.trim().split("=");
                    if (parts.length == 2 && "staffhelp_session".equals(parts[0])) {
                        activeSessions.remove(parts[1]);
                        // Stops at the first staffhelp_session pair, the same one getSession would
                        // have used.
                        break;
                    }
                }
            }
            
            exchange.getResponseHeaders().set("Set-Cookie", "staffhelp_session=; Path=/; HttpOnly; Max-Age=0");
            exchange.getResponseHeaders().set("Location", "/");
            exchange.sendResponseHeaders(302, -1);
        }
    }
    
    private class DashboardHandler implements HttpHandler {
        /**
         * A visitor without a session is sent back to the login page at the root path. Otherwise
         * the page is built for the theme stored in config and for this session's username and
         * role.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange)) {
                exchange.getResponseHeaders().set("Location", "/");
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            
            UserSession session = getSession(exchange);
            String theme = config.getString("web-interface.theme", "dark");
            String html = generateDashboardHTML(theme, session);
            
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(html.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Returns a flat JSON object of interface strings, each read from
     * web-interface.translations.<key> with an English default, so a config that sets only some
     * keys still returns all of them. The dashboard's script loads this once at start into its t
     * object and also keeps its own English fallbacks. Any logged-in role may read it.
     */
    private class TranslationsAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange)) {
                // Unlike the list endpoints, this 401 carries a JSON error body.
                sendJsonResponse(exchange, 401, "{\"error\": \"Unauthorized\"}");
                return;
            }
            
            JsonObject translations = new JsonObject();
            
            // UI Labels
            translations.addProperty("dashboard_title", config.getString("web-interface.translations.dashboard_title", "Staff Dashboard"));
            translations.addProperty("reports_title", config.getString("web-interface.translations.reports_title", "Reports"));
            translations.addProperty("suggestions_title", config.getString("web-interface.translations.suggestions_title", "Suggestions"));
            translations.addProperty("statistics_title", config.getString("web-interface.translations.statistics_title", "Statistics"));
            
            // Stats
            translations.addProperty("total_reports", config.getString("web-interface.translations.total_reports", "Total Reports"));
            translations.addProperty("unresolved_reports", config.getString("web-interface.translations.unresolved_reports", "Unresolved"));
            translations.addProperty("resolved_reports", config.getString("web-interface.translations.resolved_reports", "Resolved"));
            translations.addProperty("total_suggestions", config.getString("web-interface.translations.total_suggestions", "Total Suggestions"));
            translations.addProperty("pending_suggestions", config.getString("web-interface.translations.pending_suggestions", "Pending"));
            translations.addProperty("accepted_suggestions", config.getString("web-interface.translations.accepted_suggestions", "Accepted"));
            translations.addProperty("declined_suggestions", config.getString("web-interface.translations.declined_suggestions", "Declined"));
            translations.addProperty("completed_suggestions", config.getString("web-interface.translations.completed_suggestions", "Completed"));
            
            // Item labels
            translations.addProperty("id_label", config.getString("web-interface.translations.id_label", "ID"));
            translations.addProperty("reporter_label", config.getString("web-interface.translations.reporter_label", "Reporter"));
            translations.addProperty("reported_label", config.getString("web-interface.translations.reported_label", "Reported"));
            translations.addProperty("player_label", config.getString("web-interface.translations.player_label", "Player"));
            translations.addProperty("reason_label", config.getString("web-interface.translations.reason_label", "Reason"));
            translations.addProperty("suggestion_label", config.getString("web-interface.translations.suggestion_label", "Suggestion"));
            translations.addProperty("description_label", config.getString("web-interface.translations.description_label", "Description"));
            translations.addProperty("date_label", config.getString("web-interface.translations.date_label", "Date"));
            translations.addProperty("status_label", config.getString("web-interface.translations.status_label", "Status"));
            translations.addProperty("action_label", config.getString("web-interface.translations.action_label", "Action"));
            translations.addProperty("actions_label", config.getString("web-interface.translations.actions_label", "Actions"));
            
            // Status values
            translations.addProperty("resolved", config.getString("web-interface.translations.resolved", "Resolved"));
            translations.addProperty("unresolved", config.getString("web-interface.translations.unresolved", "Unresolved"));
            translations.addProperty("pending", config.getString("web-interface.translations.pending", "Pending"));
            translations.addProperty("accepted", config.getString("web-interface.translations.accepted", "Accepted"));
            translations.addProperty("declined", config.getString("web-interface.translations.declined", "Declined"));
            translations.addProperty("completed", config.getString("web-interface.translations.completed", "Completed"));
            
            // Buttons
            translations.addProperty("resolve_btn", config.getString("web-interface.translations.resolve_btn", "Resolve"));
            translations.addProperty("ban_btn", config.getString("web-interface.translations.ban_btn", "Ban"));
            translations.addProperty("tempban_btn", config.getString("web-interface.translations.tempban_btn", "Temp Ban"));
            translations.addProperty("kick_btn", config.getString("web-interface.translations.kick_btn", "Kick"));
            translations.addProperty("mute_btn", config.getString("web-interface.translations.mute_btn", "Mute"));
            translations.addProperty("warn_btn", config.getString("web-interface.translations.warn_btn", "Warn"));
            translations.addProperty("accept_btn", config.getString("web-interface.translations.accept_btn", "Accept"));
            translations.addProperty("decline_btn", config.getString("web-interface.translations.decline_btn", "Decline"));
            translations.addProperty("complete_btn", config.getString("web-interface.translations.complete_btn", "Complete"));
            translations.addProperty("logout_btn", config.getString("web-interface.translations.logout_btn", "Logout"));
            translations.addProperty("theme_toggle_btn", config.getString("web-interface.translations.theme_toggle_btn", "Toggle Theme"));
            
            // Messages
            translations.addProperty("no_reports_msg", config.getString("web-interface.translations.no_reports_msg", "No reports found"));
            translations.addProperty("no_suggestions_msg", config.getString("web-interface.translations.no_suggestions_msg", "No suggestions found"));
            translations.addProperty("no_bugs_msg", config.getString("web-interface.translations.no_bugs_msg", "No bug reports found"));
            translations.addProperty("loading_msg", config.getString("web-interface.translations.loading_msg", "Loading..."));
            translations.addProperty("success_msg", config.getString("web-interface.translations.success_msg", "Action completed successfully"));
            translations.addProperty("error_msg", config.getString("web-interface.translations.error_msg", "An error occurred"));
            
            // Labels
            translations.addProperty("role_admin", config.getString("web-interface.translations.role_admin", "Admin"));
            translations.addProperty("role_moderator", config.getString("web-interface.translations.role_moderator", "Moderator"));
            translations.addProperty("logged_in_as", config.getString("web-interface.translations.logged_in_as", "Logged in as"));
            translations.addProperty("access_denied", config.getString("web-interface.translations.access_denied", "Access Denied"));
            translations.addProperty("insufficient_permissions", config.getString("web-interface.translations.insufficient_permissions", "You don't have permission to perform this action"));
            
            // gson.toJson escapes the configured strings, so quotes or backslashes in them still
            // yield valid JSON.
            sendJsonResponse(exchange, 200, gson.toJson(translations));
        }
    }
    
    /**
     * Shared writer for JSON replies: sets the content type with a charset, sends the status and
     * the UTF-8 byte length, and writes the body. Closing the body stream in try-with-resources
     * completes the exchange.
     */
    private void sendJsonResponse(HttpExchange exchange, int statusCode, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(statusCode, json.getBytes(StandardCharsets.UTF_8).length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }
    
    /**
     * Returns {"reports": [...]} holding every report in list order, resolved ones included; the
     * dashboard reverses the array to show the newest first. Any logged-in role passes. A missing
     * session gets a bare 401 with no body, which makes the page's response.json() reject, so it
     * shows its error text.
     */
    private class ReportsAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            
            JsonObject response = new JsonObject();
            JsonArray reportsJson = new JsonArray();
            
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a report added by a command
            // during this loop cannot raise ConcurrentModificationException; it simply appears on
            // the next request.
            for (Report report : reports) {
                JsonObject reportJson = new JsonObject();
                reportJson.addProperty("id", report.id);
                reportJson.addProperty("reporter", report.reporter);
                reportJson.addProperty("reported", report.reported);
                reportJson.addProperty("reason", report.reason);
                // Epoch milliseconds, which the page passes straight to new Date(...).
                reportJson.addProperty("timestamp", report.timestamp);
                reportJson.addProperty("resolved", report.resolved);
                // Holds 'none' until the report is resolved, then the action name the dashboard
                // sent, including 'no_action'.
                reportJson.addProperty("action", report.action);
                reportsJson.add(reportJson);
            }
            
            response.add("reports", reportsJson);
            String jsonResponse = gson.toJson(response);
            
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jsonResponse.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(jsonResponse.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Same shape as the reports endpoint, with the array under the key suggestions.
     */
    private class SuggestionsAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange)) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            
            JsonObject response = new JsonObject();
            JsonArray suggestionsJson = new JsonArray();
            
            for (Suggestion suggestion : suggestions) {
                JsonObject suggestionJson = new JsonObject();
                suggestionJson.addProperty("id", suggestion.id);
                suggestionJson.addProperty("player", suggestion.player);
                suggestionJson.addProperty("suggestion", suggestion.suggestion);
                suggestionJson.addProperty("timestamp", suggestion.timestamp);
                // Sent as the constant name, for example PENDING; the page maps it to a label and
                // lower-cases it into a CSS class such as 'pending'.
                suggestionJson.addProperty("status", suggestion.status.name());
                suggestionsJson.add(suggestionJson);
            }
            
            response.add("suggestions", suggestionsJson);
            String jsonResponse = gson.toJson(response);
            
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jsonResponse.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(jsonResponse.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Bug reports are ADMIN only: a missing session gets 401 and a moderator gets 403, both with
     * JSON error bodies. Unlike the other list endpoints this returns a bare JSON array rather
     * than an object, and the page's loadBugs assigns the parsed value straight to bugsData.
     */
    private class BugReportsAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange)) {
                sendJsonResponse(exchange, 401, "{\"error\": \"Unauthorized\"}");
                return;
            }
            
            if (!hasPermission(exchange, "view_bugs")) {
                sendJsonResponse(exchange, 403, "{\"error\": \"Forbidden\"}");
                return;
            }
            
            JsonArray bugsArray = new JsonArray();
            
            for (BugReport bug : bugReports) {
                JsonObject bugObj = new JsonObject();
                bugObj.addProperty("id", bug.id);
                bugObj.addProperty("reporter", bug.reporter);
                bugObj.addProperty("description", bug.description);
                bugObj.addProperty("timestamp", bug.timestamp);
                bugObj.addProperty("resolved", bug.resolved);
                bugObj.addProperty("priority", bug.priority);
                bugsArray.add(bugObj);
            }
            
            // JsonElement.toString produces compact JSON, equivalent to gson.toJson here.
            sendJsonResponse(exchange, 200, bugsArray.toString());
        }
    }
    
    /**
     * The single endpoint for every change made from the dashboard. The JSON body carries type and
     * id; report requests add action and optionally target, reason and time, suggestion requests
     * add status, and bugreport requests add action. The permission needed depends on the type
     * and, for reports, on the action. A type that matches no branch still gets a 200 reply, with
     * an empty JSON object.
     */
    private class ActionAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // A missing session and a method other than POST both get 401.
            if (!isAuthenticated(exchange) || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            // Rejected before the body is read; every fetch to this path in the dashboard script
            // sets this header.
            if (!isJsonRequest(exchange)) {
                exchange.sendResponseHeaders(415, -1);
                return;
            }
            
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            
            JsonObject request = gson.fromJson(body, JsonObject.class);
            // type and id are expected in every request; the dashboard sends id as a JSON number,
            // which getAsInt reads directly.
            String type = request.get("type").getAsString();
            int id = request.get("id").getAsInt();
            
            JsonObject response = new JsonObject();
            
            if ("report".equals(type)) {
                String action = request.get("action").getAsString();
                // Example: action 'no_action' from a moderator checks resolve_reports and passes,
                // while 'ban' from the same moderator checks execute_actions, which only ADMIN
                // holds, and gets 403.
                String requiredPermission = "no_action".equals(action) ? "resolve_reports" : "execute_actions";
                if (!hasPermission(exchange, requiredPermission)) {
                    sendJsonResponse(exchange, 403, "{\"error\": \"Forbidden\"}");
                    return;
                }
                // The reply reports success whether or not a report with this id exists, since
                // handleReportAction returns quietly when none does.
                handleReportAction(id, action, request);
                response.addProperty("success", true);
            } else if ("suggestion".equals(type)) {
                if (!hasPermission(exchange, "manage_suggestions")) {
                    sendJsonResponse(exchange, 403, "{\"error\": \"Forbidden\"}");
                    return;
                }
                // Must name a SuggestionStatus constant in any letter case; valueOf inside
                // handleSuggestionStatus throws for any other text.
                String status = request.get("status").getAsString();
                handleSuggestionStatus(id, status);
                response.addProperty("success", true);
            } else if ("bugreport".equals(type)) {
                if (!hasPermission(exchange, "resolve_bugs")) {
                    sendJsonResponse(exchange, 403, "{\"error\": \"Forbidden\"}");
                    return;
                }
                String action = request.get("action").getAsString();
                handleBugReportAction(id, action);
                response.addProperty("success", true);
            }
            
            String jsonResponse = gson.toJson(response);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jsonResponse.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(jsonResponse.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Stores the requested theme in config.yml, so the choice is shared: every user's next page
     * load uses it. Any logged-in role may change it, since no permission check runs here. The
     * page builders select the dark palette only for the exact value 'dark' and the light palette
     * for anything else.
     */
    private class ThemeAPIHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!isAuthenticated(exchange) || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (!isJsonRequest(exchange)) {
                exchange.sendResponseHeaders(415, -1);
                return;
            }
            
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            
            JsonObject request = gson.fromJson(body, JsonObject.class);
            String theme = request.get("theme").getAsString();
            
            config.set("web-interface.theme", theme);
            // saveConfig writes the whole in-memory config over config.yml, so any other values
            // changed in memory are written too.
            saveConfig();
            
            JsonObject response = new JsonObject();
            response.addProperty("success", true);
            String jsonResponse = gson.toJson(response);
            
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jsonResponse.getBytes(StandardCharsets.UTF_8).length);
            
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(jsonResponse.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
    
    /**
     * Splits an application/x-www-form-urlencoded body on '&' and each pair on '=', then
     * URL-decodes both sides as UTF-8, turning '+' into a space and '%40' into '@'. A pair is kept
     * only when it splits into exactly two parts: 'a=' gives one part because String.split drops
     * trailing empty strings, and 'a=b=c' gives three, so both are skipped. A later duplicate key
     * replaces an earlier one; null or empty input gives an empty map.
     */
    private Map<String, String> parseFormData(String formData) {
        Map<String, String> result = new HashMap<>();
        if (formData == null || formData.isEmpty()) return result;
        
        String[] pairs = formData.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                try {
                    String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8.name());
                    String value = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8.name());
                    result.put(key, value);
                } catch (Exception e) {
                    // Ignore decode errors
                }
            }
        }
        return result;
    }
    
    /**
     * Marks the report resolved and records the action first, so a report ends up resolved even
     * when no command is configured for its action. For any action other than no_action it fills
     * the template moderation-commands.<action> and runs it as the console. The target is the
     * reporter only when target is exactly 'reporter', otherwise the reported name. reason
     * defaults to 'Staff action' and time to 'permanent' when absent.
     */
    private void handleReportAction(int reportId, String action, JsonObject request) {
        // Linear search by id, not by index, because ids and list positions need not match.
        Report report = reports.stream().filter(r -> r.id == reportId).findFirst().orElse(null);
        if (report == null) return;
        
        report.resolved = true;
        report.action = action;
        
        if (!"no_action".equals(action)) {
            String player = request.has("target") && "reporter".equals(request.get("target").getAsString()) 
                ? report.reporter : report.reported;
            String reason = request.has("reason") ? request.get("reason").getAsString() : "Staff action";
            // The dashboard's form always sends time, as '' when the field is blank, so the
            // 'permanent' default only applies to requests that omit the field entirely.
            String time = request.has("time") ? request.get("time").getAsString() : "permanent";
            
            // Example: with moderation-commands.tempban set to 'tempban %player% %time% %reason%',
            // target reported 'PlayerOne', time '1d' and reason 'griefing', the command becomes
            // 'tempban PlayerOne 1d griefing'. A missing template gives an empty string, and
            // nothing is dispatched.
            String command = config.getString("moderation-commands." + action, "")
                .replace("%player%", player)
                .replace("%reason%", reason)
                .replace("%time%", time);
                
            if (!command.isEmpty()) {
                // This method is reached from the web server thread, and Bukkit API calls belong
                // on the main thread, so the dispatch is handed to the scheduler. It runs on a
                // later tick, after saveData below and after the HTTP reply has been sent.
                Bukkit.getScheduler().runTask(this, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    getLogger().info("Executed moderation command: " + command);
                });
            }
        }
        
        saveData();
    }
    
    /**
     * Synchronized on the plugin instance, the same lock loadData and saveData take. It sets the
     * new status and, when notify-suggestion-status is on (default true) and the status really
     * changed, picks the configured message for ACCEPTED, DECLINED or COMPLETED. An online author
     * receives it at once; otherwise it is queued in pendingNotifications for delivery on the next
     * join.
     */
    private synchronized void handleSuggestionStatus(int suggestionId, String status) {
        Suggestion suggestion = suggestions.stream().filter(s -> s.id == suggestionId).findFirst().orElse(null);
        if (suggestion == null) return;
        
        SuggestionStatus oldStatus = suggestion.status;
        // Upper-casing lets a client send 'accepted' or 'ACCEPTED'. For an unknown name valueOf
        // throws before the assignment, so the stored status stays as it was.
        suggestion.status = SuggestionStatus.valueOf(status.toUpperCase());
        
        if (config.getBoolean("notify-suggestion-status", true) && oldStatus != suggestion.status) {
            UUID playerId = suggestion.playerUUID;
            // A change back to PENDING matches no case below, so the message stays empty and the
            // queue branch skips it.
            String message = "";
            
            switch (suggestion.status) {
                case ACCEPTED:
                    message = config.getString("messages.suggestion-accepted");
                    break;
                case DECLINED:
                    message = config.getString("messages.suggestion-declined");
                    break;
                case COMPLETED:
                    message = config.getString("messages.suggestion-completed");
                    break;
            }
            
            // Bukkit.getPlayer(UUID) finds only online players, so null here means the author is
            // offline.
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.sendMessage(colorize(message));
            } else if (!message.isEmpty()) {
                // computeIfAbsent creates the list for the first queued message; later messages
                // append, and onPlayerJoin sends them in that order.
                pendingNotifications.computeIfAbsent(playerId, k -> new ArrayList<>()).add(message);
            }
        }
        
        // The files are rewritten even when notification was off or the status was unchanged.
        saveData();
    }
    
    /**
     * Applies one dashboard action to the bug with the given id: 'resolve' sets resolved, and
     * priority_low, priority_medium or priority_high set the priority text to LOW, MEDIUM or HIGH.
     * Any other action changes nothing but still saves. An unknown id returns before saving.
     */
    private void handleBugReportAction(int bugId, String action) {
        BugReport bug = bugReports.stream().filter(b -> b.id == bugId).findFirst().orElse(null);
        if (bug == null) return;
        
        if ("resolve".equals(action)) {
            bug.resolved = true;
        } else if ("priority_low".equals(action)) {
            bug.priority = "LOW";
        } else if ("priority_medium".equals(action)) {
            bug.priority = "MEDIUM";
        } else if ("priority_high".equals(action)) {
            bug.priority = "HIGH";
        }
        
        saveData();
    }
    
    /**
     * Builds the complete login page as one string. Only the exact value 'dark' selects the dark
     * colours; any other theme uses the light ones. The form posts username and password as form
     * fields to /login, an inline script shows the error box when the URL carries error=invalid,
     * and the toggle button posts the opposite theme to /api/theme and reloads the page.
     */
    private String generateLoginHTML(String theme) {
        boolean isDark = "dark".equals(theme);
        String bgColor = isDark ? "#1a1a1a" : "#ffffff";
        String textColor = isDark ? "#ffffff" : "#000000";
        String cardBg = isDark ? "#2d2d2d" : "#f8f9fa";
        String inputBg = isDark ? "#3d3d3d" : "#ffffff";
        String borderColor = isDark ? "#444444" : "#dee2e6";
        
        // The colour variables above are spliced into the CSS, and the toggle label and the theme
        // it posts are chosen by the same isDark flag, so the button always names and requests the
        // other palette.
        return "<!DOCTYPE html>\n" +
        "<html lang=\"en\">\n" +
        "<head>\n" +
        "    <meta charset=\"UTF-8\">\n" +
        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
        "    <title>StaffHelp - Login</title>\n" +
        "    <style>\n" +
        "        * { margin: 0; padding: 0; box-sizing: border-box; }\n" +
        "        body {\n" +
        "            font-family: 'Segoe UI', Tahoma, Geneva, Verdana, sans-serif;\n" +
        "            background: " + bgColor + ";\n" +
        "            color: " + textColor + ";\n" +
        "            min-height: 100vh;\n" +
        "            display: flex;\n" +
        "            align-items: center;\n" +
        "            justify-content: center;\n" +
        "        }\n" +
        "        .login-container {\n" +
        "            background: " + cardBg + ";\n" +
        "            padding: 2rem;\n" +
        "            border-radius: 15px;\n" +
        "            box-shadow: 0 10px 30px rgba(0,0,0,0.2);\n" +
        "            width: 100%;\n" +
        "            max-width: 400px;\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "        }\n" +
        "        .logo {\n" +
        "            text-align: center;\n" +
        "            margin-bottom: 2rem;\n" +
        "        }\n" +
        "        .logo h1 {\n" +
        "            background: linear-gradient(135deg, #667eea 0%, #764ba2 100%);\n" +
        "            -webkit-background-clip: text;\n" +
        "            -webkit-text-fill-color: transparent;\n" +
        "            background-clip: text;\n" +
        "            font-size: 2rem;\n" +
        "            margin-bottom: 0.5rem;\n" +
        "        }\n" +
        "        .logo p { color: #888; }\n" +
        "        .form-group {\n" +
        "            margin-bottom: 1.5rem;\n" +
        "        }\n" +
        "        .form-group label {\n" +
        "            display: block;\n" +
        "            margin-bottom: 0.5rem;\n" +
        "            font-weight: 600;\n" +
        "        }\n" +
        "        .form-group input {\n" +
        "            width: 100%;\n" +
        "            padding: 0.75rem;\n" +
        "            border: 2px solid " + borderColor + ";\n" +
        "            border-radius: 8px;\n" +
        "            background: " + inputBg + ";\n" +
        "            color: " + textColor + ";\n" +
        "            font-size: 1rem;\n" +
        "            transition: border-color 0.3s ease;\n" +
        "        }\n" +
        "        .form-group input:focus {\n" +
        "            outline: none;\n" +
        "            border-color: #667eea;\n" +
        "        }\n" +
        "        .login-btn {\n" +
        "            width: 100%;\n" +
        "            padding: 0.75rem;\n" +
        "            background: linear-gradient(135deg, #667eea 0%, #764ba2 100%);\n" +
        "            border: none;\n" +
        "            border-radius: 8px;\n" +
        "            color: white;\n" +
        "            font-size: 1rem;\n" +
        "            font-weight: 600;\n" +
        "            cursor: pointer;\n" +
        "            transition: transform 0.3s ease;\n" +
        "        }\n" +
        "        .login-btn:hover {\n" +
        "            transform: translateY(-2px);\n" +
        "        }\n" +
        "        .error {\n" +
        "            background: #f8d7da;\n" +
        "            color: #721c24;\n" +
        "            padding: 0.75rem;\n" +
        "            border-radius: 8px;\n" +
        "            margin-bottom: 1rem;\n" +
        "            text-align: center;\n" +
        "        }\n" +
        "        .theme-toggle {\n" +
        "            position: absolute;\n" +
        "            top: 20px;\n" +
        "            right: 20px;\n" +
        "            background: " + cardBg + ";\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "            color: " + textColor + ";\n" +
        "            padding: 0.5rem 1rem;\n" +
        "            border-radius: 20px;\n" +
        "            cursor: pointer;\n" +
        "            transition: all 0.3s ease;\n" +
        "        }\n" +
        "        .theme-toggle:hover {\n" +
        "            background: #667eea;\n" +
        "            color: white;\n" +
        "        }\n" +
        "    </style>\n" +
        "</head>\n" +
        "<body>\n" +
        "    <button class=\"theme-toggle\" onclick=\"toggleTheme()\">\n" +
        "        " + (isDark ? "\u2600\ufe0f Light" : "\ud83c\udf19 Dark") + "\n" +
        "    </button>\n" +
        "\n" +
        "    <div class=\"login-container\">\n" +
        "        <div class=\"logo\">\n" +
        "            <h1>\ud83d\udee1\ufe0f StaffHelp</h1>\n" +
        "            <p>Staff Management Dashboard</p>\n" +
        "        </div>\n" +
        "\n" +
        "        <script>\n" +
        "            const urlParams = new URLSearchParams(window.location.search);\n" +
        "            if (urlParams.get('error') === 'invalid') {\n" +
        "                document.write('<div class=\"error\">\u274c Invalid username or password!</div>');\n" +
        "            }\n" +
        "        </script>\n" +
        "\n" +
        "        <form method=\"POST\" action=\"/login\">\n" +
        "            <div class=\"form-group\">\n" +
        "                <label for=\"username\">\ud83d\udc64 Username:</label>\n" +
        "                <input type=\"text\" id=\"username\" name=\"username\" required autocomplete=\"username\">\n" +
        "            </div>\n" +
        "\n" +
        "            <div class=\"form-group\">\n" +
        "                <label for=\"password\">\ud83d\udd12 Password:</label>\n" +
        "                <input type=\"password\" id=\"password\" name=\"password\" required autocomplete=\"current-password\">\n" +
        "            </div>\n" +
        "\n" +
        "            <button type=\"submit\" class=\"login-btn\">\ud83d\ude80 Login to Dashboard</button>\n" +
        "        </form>\n" +
        "    </div>\n" +
        "\n" +
        "    <script>\n" +
        "        function toggleTheme() {\n" +
        "            fetch('/api/theme', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify({ theme: '" + (isDark ? "light" : "dark") + "' })\n" +
        "            }).then(() => location.reload());\n" +
        "        }\n" +
        "        \n" +
        "        // Auto-focus username field\n" +
        "        document.getElementById('username').focus();\n" +
        "    </script>\n" +
        "</body>\n" +
        "</html>";
    }
    
    /**
     * Builds the dashboard page in two layers. On the server it picks colours from the theme,
     * reads a set of translation strings, and includes the bug tab, the logs tab and the two bug
     * stat cards only for ADMIN sessions. In the browser, the embedded script awaits
     * /api/translations, then loads reports and suggestions; tab buttons call the matching loader,
     * and each action posts JSON to /api/action and reloads its list.
     */
    private String generateDashboardHTML(String theme, UserSession session) {
        boolean isDark = "dark".equals(theme);
        String bgColor = isDark ? "#1a1a1a" : "#ffffff";
        String textColor = isDark ? "#ffffff" : "#000000";
        String cardBg = isDark ? "#2d2d2d" : "#f8f9fa";
        String borderColor = isDark ? "#444444" : "#dee2e6";
        String inputBg = isDark ? "#3d3d3d" : "#ffffff";
        
        // Both flags equal the ADMIN test, matching hasPermission for execute_actions and
        // manage_suggestions. They are also written into the script as JavaScript booleans, so the
        // page leaves out buttons whose requests the server would answer with 403.
        boolean canExecuteActions = session.role == UserRole.ADMIN;
        boolean canManageSuggestions = session.role == UserRole.ADMIN;
        
        // Header role label, read from the same translation keys that /api/translations serves.
        String roleDisplay = session.role == UserRole.ADMIN ? 
            config.getString("web-interface.translations.role_admin", "Admin") :
            config.getString("web-interface.translations.role_moderator", "Moderator");
        
        String dashboardTitle = config.getString("web-interface.translations.dashboard_title", "Staff Dashboard");
        String reportsTitle = config.getString("web-interface.translations.reports_title", "Reports");
        String suggestionsTitle = config.getString("web-interface.translations.suggestions_title", "Suggestions");
        // bugs_title, total_bugs, unresolved_bugs and logs_title are read only here and are not
        // part of the translations endpoint, so these labels are fixed into the page when it is
        // built.
        String bugsTitle = config.getString("web-interface.translations.bugs_title", "Bug Reports");
        String totalReports = config.getString("web-interface.translations.total_reports", "Total Reports");
        String unresolvedReports = config.getString("web-interface.translations.unresolved_reports", "Unresolved");
        String totalSuggestions = config.getString("web-interface.translations.total_suggestions", "Total Suggestions");
        String pendingSuggestions = config.getString("web-interface.translations.pending_suggestions", "Pending");
        String totalBugs = config.getString("web-interface.translations.total_bugs", "Total Bugs");
        String unresolvedBugs = config.getString("web-interface.translations.unresolved_bugs", "Unresolved Bugs");
        String logoutBtn = config.getString("web-interface.translations.logout_btn", "Logout");
        String loadingMsg = config.getString("web-interface.translations.loading_msg", "Loading...");
        String logsTitle = config.getString("web-interface.translations.logs_title", "Action Logs");
        
        // The refresh timer's period is web-interface.auto-refresh in seconds, default 30, times
        // 1000 for setInterval, so a setting of 15 gives 15000 ms; it reloads only the visible
        // tab's list. The logs tab is assembled from the report and suggestion data already loaded
        // rather than from a request. Player-supplied text in reports, suggestions, bugs and log
        // lines passes through the script's escapeHtml before being inserted as HTML.
        return "<!DOCTYPE html>\n" +
        "<html lang=\"en\">\n" +
        "<head>\n" +
        "    <meta charset=\"UTF-8\">\n" +
        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
        "    <title>StaffHelp Dashboard</title>\n" +
        "    <style>\n" +
        "        * { margin: 0; padding: 0; box-sizing: border-box; }\n" +
        "        body {\n" +
        "            font-family: 'Segoe UI', Tahoma, Geneva, Verdana, sans-serif;\n" +
        "            background: " + bgColor + ";\n" +
        "            color: " + textColor + ";\n" +
        "            line-height: 1.6;\n" +
        "        }\n" +
        "        .header {\n" +
        "            background: linear-gradient(135deg, #667eea 0%, #764ba2 100%);\n" +
        "            padding: 1rem 2rem;\n" +
        "            display: flex;\n" +
        "            justify-content: space-between;\n" +
        "            align-items: center;\n" +
        "            box-shadow: 0 2px 10px rgba(0,0,0,0.1);\n" +
        "        }\n" +
        "        .header h1 { color: white; font-size: 1.8rem; }\n" +
        "        .header-controls {\n" +
        "            display: flex;\n" +
        "            gap: 1rem;\n" +
        "            align-items: center;\n" +
        "        }\n" +
        "        .theme-toggle, .logout-btn {\n" +
        "            background: rgba(255,255,255,0.2);\n" +
        "            border: none;\n" +
        "            color: white;\n" +
        "            padding: 0.5rem 1rem;\n" +
        "            border-radius: 20px;\n" +
        "            cursor: pointer;\n" +
        "            transition: all 0.3s ease;\n" +
        "            text-decoration: none;\n" +
        "            display: inline-block;\n" +
        "        }\n" +
        "        .theme-toggle:hover, .logout-btn:hover { background: rgba(255,255,255,0.3); }\n" +
        "        .container {\n" +
        "            max-width: 1200px;\n" +
        "            margin: 0 auto;\n" +
        "            padding: 2rem;\n" +
        "        }\n" +
        "        .stats {\n" +
        "            display: grid;\n" +
        "            grid-template-columns: repeat(auto-fit, minmax(250px, 1fr));\n" +
        "            gap: 1rem;\n" +
        "            margin-bottom: 2rem;\n" +
        "        }\n" +
        "        .stat-card {\n" +
        "            background: " + cardBg + ";\n" +
        "            padding: 1.5rem;\n" +
        "            border-radius: 10px;\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "            text-align: center;\n" +
        "            transition: transform 0.3s ease, box-shadow 0.3s ease;\n" +
        "        }\n" +
        "        .stat-card:hover {\n" +
        "            transform: translateY(-5px);\n" +
        "            box-shadow: 0 5px 20px rgba(0,0,0,0.1);\n" +
        "        }\n" +
        "        .stat-number { font-size: 2rem; font-weight: bold; color: #667eea; }\n" +
        "        .tabs {\n" +
        "            display: flex;\n" +
        "            margin-bottom: 1rem;\n" +
        "            border-bottom: 2px solid " + borderColor + ";\n" +
        "        }\n" +
        "        .tab {\n" +
        "            padding: 1rem 2rem;\n" +
        "            cursor: pointer;\n" +
        "            border: none;\n" +
        "            background: none;\n" +
        "            color: " + textColor + ";\n" +
        "            font-size: 1rem;\n" +
        "            transition: all 0.3s ease;\n" +
        "        }\n" +
        "        .tab.active {\n" +
        "            border-bottom: 3px solid #667eea;\n" +
        "            color: #667eea;\n" +
        "        }\n" +
        "        .content { background: " + cardBg + "; border-radius: 10px; padding: 1rem; }\n" +
        "        .item {\n" +
        "            padding: 1rem;\n" +
        "            margin: 0.5rem 0;\n" +
        "            background: " + bgColor + ";\n" +
        "            border-radius: 8px;\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "            transition: all 0.3s ease;\n" +
        "        }\n" +
        "        .item:hover { box-shadow: 0 3px 15px rgba(0,0,0,0.1); }\n" +
        "        .item-header {\n" +
        "            display: flex;\n" +
        "            justify-content: space-between;\n" +
        "            align-items: center;\n" +
        "            margin-bottom: 0.5rem;\n" +
        "        }\n" +
        "        .item-id { font-weight: bold; color: #667eea; }\n" +
        "        .item-date { color: #888; font-size: 0.9rem; }\n" +
        "        .status {\n" +
        "            padding: 0.3rem 0.8rem;\n" +
        "            border-radius: 15px;\n" +
        "            font-size: 0.8rem;\n" +
        "            font-weight: bold;\n" +
        "        }\n" +
        "        .status.resolved { background: #d4edda; color: #155724; }\n" +
        "        .status.unresolved { background: #f8d7da; color: #721c24; }\n" +
        "        .status.pending { background: #fff3cd; color: #856404; }\n" +
        "        .status.accepted { background: #d1ecf1; color: #0c5460; }\n" +
        "        .status.declined { background: #f8d7da; color: #721c24; }\n" +
        "        .status.completed { background: #d4edda; color: #155724; }\n" +
        "        .actions {\n" +
        "            display: flex;\n" +
        "            gap: 0.5rem;\n" +
        "            margin-top: 1rem;\n" +
        "            flex-wrap: wrap;\n" +
        "        }\n" +
        "        .btn {\n" +
        "            padding: 0.5rem 1rem;\n" +
        "            border: none;\n" +
        "            border-radius: 5px;\n" +
        "            cursor: pointer;\n" +
        "            font-size: 0.9rem;\n" +
        "            transition: all 0.3s ease;\n" +
        "        }\n" +
        "        .btn-primary { background: #007bff; color: white; }\n" +
        "        .btn-success { background: #28a745; color: white; }\n" +
        "        .btn-danger { background: #dc3545; color: white; }\n" +
        "        .btn-warning { background: #ffc107; color: black; }\n" +
        "        .btn-secondary { background: #6c757d; color: white; }\n" +
        "        .btn:hover { opacity: 0.8; transform: translateY(-2px); }\n" +
        "        .modal {\n" +
        "            display: none;\n" +
        "            position: fixed;\n" +
        "            z-index: 1000;\n" +
        "            left: 0;\n" +
        "            top: 0;\n" +
        "            width: 100%;\n" +
        "            height: 100%;\n" +
        "            background: rgba(0,0,0,0.5);\n" +
        "        }\n" +
        "        .modal-content {\n" +
        "            background: " + cardBg + ";\n" +
        "            margin: 5% auto;\n" +
        "            padding: 2rem;\n" +
        "            border-radius: 10px;\n" +
        "            width: 90%;\n" +
        "            max-width: 500px;\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "        }\n" +
        "        .form-group {\n" +
        "            margin-bottom: 1rem;\n" +
        "        }\n" +
        "        .form-group label {\n" +
        "            display: block;\n" +
        "            margin-bottom: 0.5rem;\n" +
        "            font-weight: bold;\n" +
        "        }\n" +
        "        .form-group input, .form-group select, .form-group textarea {\n" +
        "            width: 100%;\n" +
        "            padding: 0.5rem;\n" +
        "            border: 1px solid " + borderColor + ";\n" +
        "            border-radius: 5px;\n" +
        "            background: " + inputBg + ";\n" +
        "            color: " + textColor + ";\n" +
        "        }\n" +
        "        .hidden { display: none; }\n" +
        "        .loading {\n" +
        "            text-align: center;\n" +
        "            padding: 2rem;\n" +
        "            color: #888;\n" +
        "        }\n" +
        "        .empty-state {\n" +
        "            text-align: center;\n" +
        "            padding: 3rem;\n" +
        "            color: #888;\n" +
        "        }\n" +
        "        .close {\n" +
        "            float: right;\n" +
        "            font-size: 1.5rem;\n" +
        "            cursor: pointer;\n" +
        "            color: #999;\n" +
        "        }\n" +
        "        .close:hover { color: " + textColor + "; }\n" +
        "    </style>\n" +
        "</head>\n" +
        "<body>\n" +
        "    <div class=\"header\">\n" +
        "        <h1>\ud83d\udee1\ufe0f " + dashboardTitle + "</h1>\n" +
        "        <div class=\"header-controls\">\n" +
        "            <span style=\"color: white; margin-right: 1rem;\">\ud83d\udc64 " + session.username + " | <strong>" + roleDisplay + "</strong></span>\n" +
        "            <button class=\"theme-toggle\" onclick=\"toggleTheme()\">\n" +
        "                " + (isDark ? "\u2600\ufe0f Light" : "\ud83c\udf19 Dark") + "\n" +
        "            </button>\n" +
        "            <a href=\"/logout\" class=\"logout-btn\">\ud83d\udeaa " + logoutBtn + "</a>\n" +
        "        </div>\n" +
        "    </div>\n" +
        "\n" +
        "    <div class=\"container\">\n" +
        "        <div class=\"stats\">\n" +
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"totalReports\">\ud83d\udcca</div>\n" +
        "                <div>" + totalReports + "</div>\n" +
        "            </div>\n" +
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"unresolvedReports\">\u26a0\ufe0f</div>\n" +
        "                <div>" + unresolvedReports + "</div>\n" +
        "            </div>\n" +
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"totalSuggestions\">\ud83d\udca1</div>\n" +
        "                <div>" + totalSuggestions + "</div>\n" +
        "            </div>\n" +
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"pendingSuggestions\">\u23f3</div>\n" +
        "                <div>" + pendingSuggestions + "</div>\n" +
        "            </div>\n" +
        (canExecuteActions ? 
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"totalBugs\">\ud83d\udc1b</div>\n" +
        "                <div>" + totalBugs + "</div>\n" +
        "            </div>\n" +
        "            <div class=\"stat-card\">\n" +
        "                <div class=\"stat-number\" id=\"unresolvedBugs\">\u274c</div>\n" +
        "                <div>" + unresolvedBugs + "</div>\n" +
        "            </div>\n"
        : "") +
        "        </div>\n" +
        "\n" +
        "        <div class=\"tabs\">\n" +
        "            <button class=\"tab active\" onclick=\"showTab('reports')\">\ud83d\udccb " + reportsTitle + "</button>\n" +
        "            <button class=\"tab\" onclick=\"showTab('suggestions')\">\ud83d\udca1 " + suggestionsTitle + "</button>\n" +
        (canExecuteActions ? 
        "            <button class=\"tab\" onclick=\"showTab('bugs')\">\ud83d\udc1b " + bugsTitle + "</button>\n" : "") +
        (canExecuteActions ?
        "            <button class=\"tab\" onclick=\"showTab('logs')\">\ud83d\udcdd " + logsTitle + "</button>\n" : "") +
        "        </div>\n" +
        "\n" +
        "        <div id=\"reports\" class=\"content\">\n" +
        "            <div class=\"loading\">\ud83d\udd04 " + loadingMsg + "</div>\n" +
        "            <div id=\"reportsList\"></div>\n" +
        "        </div>\n" +
        "\n" +
        "        <div id=\"suggestions\" class=\"content hidden\">\n" +
        "            <div class=\"loading\">\ud83d\udd04 " + loadingMsg + "</div>\n" +
        "            <div id=\"suggestionsList\"></div>\n" +
        "        </div>\n" +
        "\n" +
        (canExecuteActions ?
        "        <div id=\"bugs\" class=\"content hidden\">\n" +
        "            <div class=\"loading\">\ud83d\udd04 " + loadingMsg + "</div>\n" +
        "            <div id=\"bugsList\"></div>\n" +
        "        </div>\n" +
        "\n" : "") +
        (canExecuteActions ?
        "        <div id=\"logs\" class=\"content hidden\">\n" +
        "            <div class=\"empty-state\">\n" +
        "                <h3>\ud83d\udcdd " + logsTitle + "</h3>\n" +
        "                <p>Resolved reports and completed suggestions will appear here.</p>\n" +
        "                <div id=\"logsList\"></div>\n" +
        "            </div>\n" +
        "        </div>\n"
        : "") +
        "    </div>\n" +
        "\n" +
        "    <!-- Action Modal -->\n" +
        "    <div id=\"actionModal\" class=\"modal\">\n" +
        "        <div class=\"modal-content\">\n" +
        "            <span class=\"close\" onclick=\"closeModal()\">&times;</span>\n" +
        "            <h3 id=\"modalTitle\">Take Moderation Action</h3>\n" +
        "            <form id=\"actionForm\">\n" +
        "                <div class=\"form-group\">\n" +
        "                    <label for=\"actionType\">\ud83d\udd28 Action Type:</label>\n" +
        "                    <select id=\"actionType\" name=\"actionType\" required>\n" +
        "                        <option value=\"no_action\">No Action</option>\n" +
        "                        <option value=\"warn\">\u26a0\ufe0f Warn</option>\n" +
        "                        <option value=\"kick\">\ud83d\udc62 Kick</option>\n" +
        "                        <option value=\"tempban\">\u23f0 Temporary Ban</option>\n" +
        "                        <option value=\"ban\">\ud83d\udd28 Permanent Ban</option>\n" +
        "                        <option value=\"ipban\">\ud83d\udeab IP Ban</option>\n" +
        "                        <option value=\"mute\">\ud83d\udd07 Mute</option>\n" +
        "                    </select>\n" +
        "                </div>\n" +
        "                <div class=\"form-group\">\n" +
        "                    <label for=\"actionTarget\">\ud83c\udfaf Target Player:</label>\n" +
        "                    <select id=\"actionTarget\" name=\"actionTarget\">\n" +
        "                        <option value=\"reported\">Reported Player</option>\n" +
        "                        <option value=\"reporter\">Reporter (Fake Report)</option>\n" +
        "                    </select>\n" +
        "                </div>\n" +
        "                <div class=\"form-group\" id=\"timeGroup\" style=\"display: none;\">\n" +
        "                    <label for=\"actionTime\">\u23f1\ufe0f Duration:</label>\n" +
        "                    <input type=\"text\" id=\"actionTime\" name=\"actionTime\" placeholder=\"e.g., 1h, 30m, 7d, 1w\">\n" +
        "                    <small>Examples: 30m (30 minutes), 2h (2 hours), 1d (1 day), 1w (1 week)</small>\n" +
        "                </div>\n" +
        "                <div class=\"form-group\">\n" +
        "                    <label for=\"actionReason\">\ud83d\udcdd Reason:</label>\n" +
        "                    <textarea id=\"actionReason\" name=\"actionReason\" rows=\"3\" placeholder=\"Enter the reason for this action...\"></textarea>\n" +
        "                </div>\n" +
        "                <div class=\"actions\">\n" +
        "                    <button type=\"submit\" class=\"btn btn-primary\">\u2705 Execute Action</button>\n" +
        "                    <button type=\"button\" class=\"btn btn-secondary\" onclick=\"closeModal()\">\u274c Cancel</button>\n" +
        "                </div>\n" +
        "            </form>\n" +
        "        </div>\n" +
        "    </div>\n" +
        "\n" +
        "    <script>\n" +
        "        const canExecuteActions = " + canExecuteActions + ";\n" +
        "        const canManageSuggestions = " + canManageSuggestions + ";\n" +
        "        const userRole = '" + session.role + "';\n" +
        "        let currentReportId = null;\n" +
        "        let reportsData = [];\n" +
        "        let suggestionsData = [];\n" +
        "        let bugsData = [];\n" +
        "        let t = {}; // translations\n" +
        "        \n" +
        "        function escapeHtml(value) {\n" +
        "            return String(value).replace(/[&<>\"']/g, c => ({'&': '&amp;', '<': '&lt;', '>': '&gt;', '\"': '&quot;', \"'\": '&#39;'}[c]));\n" +
        "        }\n" +
        "        \n" +
        "        async function loadTranslations() {\n" +
        "            try {\n" +
        "                const response = await fetch('/api/translations');\n" +
        "                t = await response.json();\n" +
        "            } catch (error) {\n" +
        "                console.error('Failed to load translations:', error);\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        function showTab(tabName) {\n" +
        "            document.querySelectorAll('.tab').forEach(t => t.classList.remove('active'));\n" +
        "            document.querySelectorAll('.content').forEach(c => c.classList.add('hidden'));\n" +
        "            \n" +
        "            event.target.classList.add('active');\n" +
        "            document.getElementById(tabName).classList.remove('hidden');\n" +
        "            \n" +
        "            if (tabName === 'reports') {\n" +
        "                loadReports();\n" +
        "            } else if (tabName === 'suggestions') {\n" +
        "                loadSuggestions();\n" +
        "            } else if (tabName === 'bugs') {\n" +
        "                loadBugs();\n" +
        "            } else if (tabName === 'logs') {\n" +
        "                loadLogs();\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        function toggleTheme() {\n" +
        "            fetch('/api/theme', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify({ theme: '" + (isDark ? "light" : "dark") + "' })\n" +
        "            }).then(() => location.reload());\n" +
        "        }\n" +
        "        \n" +
        "        function loadReports() {\n" +
        "            fetch('/api/reports')\n" +
        "                .then(response => response.json())\n" +
        "                .then(data => {\n" +
        "                    reportsData = data.reports;\n" +
        "                    updateStats();\n" +
        "                    displayReports();\n" +
        "                })\n" +
        "                .catch(error => {\n" +
        "                    console.error('Error loading reports:', error);\n" +
        "                    document.getElementById('reportsList').innerHTML = '<div class=\"empty-state\">\u274c Error loading reports</div>';\n" +
        "                });\n" +
        "        }\n" +
        "        \n" +
        "        function loadSuggestions() {\n" +
        "            fetch('/api/suggestions')\n" +
        "                .then(response => response.json())\n" +
        "                .then(data => {\n" +
        "                    suggestionsData = data.suggestions;\n" +
        "                    updateStats();\n" +
        "                    displaySuggestions();\n" +
        "                })\n" +
        "                .catch(error => {\n" +
        "                    console.error('Error loading suggestions:', error);\n" +
        "                    document.getElementById('suggestionsList').innerHTML = '<div class=\"empty-state\">\u274c Error loading suggestions</div>';\n" +
        "                });\n" +
        "        }\n" +
        "        \n" +
        "        function loadBugs() {\n" +
        "            fetch('/api/bugs')\n" +
        "                .then(response => response.json())\n" +
        "                .then(data => {\n" +
        "                    bugsData = data;\n" +
        "                    updateStats();\n" +
        "                    displayBugs();\n" +
        "                })\n" +
        "                .catch(error => {\n" +
        "                    console.error('Error loading bugs:', error);\n" +
        "                    document.getElementById('bugsList').innerHTML = '<div class=\"empty-state\">\u274c Error loading bug reports</div>';\n" +
        "                });\n" +
        "        }\n" +
        "        \n" +
        "        function updateStats() {\n" +
        "            document.getElementById('totalReports').textContent = reportsData.length;\n" +
        "            document.getElementById('unresolvedReports').textContent = reportsData.filter(r => !r.resolved).length;\n" +
        "            document.getElementById('totalSuggestions').textContent = suggestionsData.length;\n" +
        "            document.getElementById('pendingSuggestions').textContent = suggestionsData.filter(s => s.status === 'PENDING').length;\n" +
        "            if (canExecuteActions) {\n" +
        "                document.getElementById('totalBugs').textContent = bugsData.length;\n" +
        "                document.getElementById('unresolvedBugs').textContent = bugsData.filter(b => !b.resolved).length;\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        function displayReports() {\n" +
        "            const reportsList = document.getElementById('reportsList');\n" +
        "            \n" +
        "            if (reportsData.length === 0) {\n" +
        "                reportsList.innerHTML = `<div class=\"empty-state\">${t.no_reports_msg || 'No reports found'}</div>`;\n" +
        "                return;\n" +
        "            }\n" +
        "            \n" +
        "            reportsList.innerHTML = '';\n" +
        "            \n" +
        "            reportsData.slice().reverse().forEach(report => {\n" +
        "                const div = document.createElement('div');\n" +
        "                div.className = 'item';\n" +
        "                \n" +
        "                const date = new Date(report.timestamp).toLocaleString();\n" +
        "                const statusClass = report.resolved ? 'resolved' : 'unresolved';\n" +
        "                const statusText = report.resolved ? `\u2705 ${t.resolved || 'Resolved'}` : `\u23f3 ${t.unresolved || 'Unresolved'}`;\n" +
        "                \n" +
        "                div.innerHTML = `\n" +
        "                    <div class=\"item-header\">\n" +
        "                        <span class=\"item-id\">#${report.id}</span>\n" +
        "                        <span class=\"status ${statusClass}\">${statusText}</span>\n" +
        "                        <span class=\"item-date\">${date}</span>\n" +
        "                    </div>\n" +
        "                    <div><strong>\ud83d\udc64 ${t.reporter_label || 'Reporter'}:</strong> ${escapeHtml(report.reporter)}</div>\n" +
        "                    <div><strong>\ud83c\udfaf ${t.reported_label || 'Reported'}:</strong> ${escapeHtml(report.reported)}</div>\n" +
        "                    <div><strong>\ud83d\udcdd ${t.reason_label || 'Reason'}:</strong> ${escapeHtml(report.reason)}</div>\n" +
        "                    ${report.resolved ? `<div><strong>\u2696\ufe0f ${t.action_label || 'Action Taken'}:</strong> ${escapeHtml(report.action)}</div>` : ''}\n" +
        "                    ${!report.resolved ? `\n" +
        "                        <div class=\"actions\">\n" +
        "                            <button class=\"btn btn-success\" onclick=\"resolveOnly(${report.id})\">\u2705 ${t.resolve_btn || 'Mark Resolved'}</button>\n" +
        "                            ${canExecuteActions ? `<button class=\"btn btn-primary\" onclick=\"takeAction(${report.id})\">\u2696\ufe0f Take Action</button>` : ''}\n" +
        "                        </div>\n" +
        "                    ` : ''}\n" +
        "                `;\n" +
        "                reportsList.appendChild(div);\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function displaySuggestions() {\n" +
        "            const suggestionsList = document.getElementById('suggestionsList');\n" +
        "            \n" +
        "            if (suggestionsData.length === 0) {\n" +
        "                suggestionsList.innerHTML = `<div class=\"empty-state\">${t.no_suggestions_msg || 'No suggestions found'}</div>`;\n" +
        "                return;\n" +
        "            }\n" +
        "            \n" +
        "            suggestionsList.innerHTML = '';\n" +
        "            \n" +
        "            suggestionsData.slice().reverse().forEach(suggestion => {\n" +
        "                const div = document.createElement('div');\n" +
        "                div.className = 'item';\n" +
        "                \n" +
        "                const date = new Date(suggestion.timestamp).toLocaleString();\n" +
        "                let statusClass = suggestion.status.toLowerCase();\n" +
        "                let statusText = {\n" +
        "                    'PENDING': `\u23f3 ${t.pending || 'Pending'}`,\n" +
        "                    'ACCEPTED': `\u2705 ${t.accepted || 'Accepted'}`,\n" +
        "                    'DECLINED': `\u274c ${t.declined || 'Declined'}`,\n" +
        "                    'COMPLETED': `\ud83c\udf89 ${t.completed || 'Completed'}`\n" +
        "                }[suggestion.status] || suggestion.status;\n" +
        "                \n" +
        "                div.innerHTML = `\n" +
        "                    <div class=\"item-header\">\n" +
        "                        <span class=\"item-id\">#${suggestion.id}</span>\n" +
        "                        <span class=\"status ${statusClass}\">${statusText}</span>\n" +
        "                        <span class=\"item-date\">${date}</span>\n" +
        "                    </div>\n" +
        "                    <div><strong>\ud83d\udc64 ${t.player_label || 'Player'}:</strong> ${escapeHtml(suggestion.player)}</div>\n" +
        "                    <div><strong>\ud83d\udca1 ${t.suggestion_label || 'Suggestion'}:</strong> ${escapeHtml(suggestion.suggestion)}</div>\n" +
        "                    ${canManageSuggestions ? `\n" +
        "                        <div class=\"actions\">\n" +
        "                            ${suggestion.status === 'PENDING' ? `\n" +
        "                                <button class=\"btn btn-success\" onclick=\"updateSuggestionStatus(${suggestion.id}, 'ACCEPTED')\">\u2705 ${t.accept_btn || 'Accept'}</button>\n" +
        "                                <button class=\"btn btn-danger\" onclick=\"updateSuggestionStatus(${suggestion.id}, 'DECLINED')\">\u274c ${t.decline_btn || 'Decline'}</button>\n" +
        "                            ` : suggestion.status === 'ACCEPTED' ? `\n" +
        "                                <button class=\"btn btn-primary\" onclick=\"updateSuggestionStatus(${suggestion.id}, 'COMPLETED')\">\ud83c\udf89 ${t.complete_btn || 'Mark Complete'}</button>\n" +
        "                            ` : ''}\n" +
        "                        </div>\n" +
        "                    ` : ''}\n" +
        "                `;\n" +
        "                suggestionsList.appendChild(div);\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function displayBugs() {\n" +
        "            const bugsList = document.getElementById('bugsList');\n" +
        "            \n" +
        "            if (bugsData.length === 0) {\n" +
        "                bugsList.innerHTML = `<div class=\"empty-state\">\ud83d\udc1b ${t.no_bugs_msg || 'No bug reports found'}</div>`;\n" +
        "                return;\n" +
        "            }\n" +
        "            \n" +
        "            bugsList.innerHTML = '';\n" +
        "            \n" +
        "            bugsData.slice().reverse().forEach(bug => {\n" +
        "                const div = document.createElement('div');\n" +
        "                div.className = 'item';\n" +
        "                \n" +
        "                const date = new Date(bug.timestamp).toLocaleString();\n" +
        "                const statusClass = bug.resolved ? 'resolved' : 'unresolved';\n" +
        "                const statusText = bug.resolved ? `\u2705 ${t.resolved || 'Resolved'}` : `\u23f3 ${t.unresolved || 'Unresolved'}`;\n" +
        "                const priorityColors = {'LOW': '#4CAF50', 'MEDIUM': '#FFC107', 'HIGH': '#f44336'};\n" +
        "                const priorityColor = priorityColors[bug.priority] || '#888';\n" +
        "                \n" +
        "                div.innerHTML = `\n" +
        "                    <div class=\"item-header\">\n" +
        "                        <span class=\"item-id\">#${bug.id}</span>\n" +
        "                        <span class=\"status ${statusClass}\">${statusText}</span>\n" +
        "                        <span style=\"background: ${priorityColor}; color: white; padding: 2px 8px; border-radius: 3px; font-size: 11px;\">${bug.priority}</span>\n" +
        "                        <span class=\"item-date\">${date}</span>\n" +
        "                    </div>\n" +
        "                    <div><strong>\ud83d\udc64 ${t.reporter_label || 'Reporter'}:</strong> ${escapeHtml(bug.reporter)}</div>\n" +
        "                    <div><strong>\ud83d\udc1b ${t.description_label || 'Description'}:</strong> ${escapeHtml(bug.description)}</div>\n" +
        "                    ${!bug.resolved ? `\n" +
        "                        <div class=\"actions\">\n" +
        "                            <button class=\"btn btn-success\" onclick=\"updateBugStatus(${bug.id}, 'resolve')\">\u2705 ${t.resolve_btn || 'Resolve'}</button>\n" +
        "                            <button class=\"btn\" style=\"background: #4CAF50; color: white;\" onclick=\"updateBugStatus(${bug.id}, 'priority_low')\">\ud83d\udfe2 Low</button>\n" +
        "                            <button class=\"btn\" style=\"background: #FFC107; color: black;\" onclick=\"updateBugStatus(${bug.id}, 'priority_medium')\">\ud83d\udfe1 Medium</button>\n" +
        "                            <button class=\"btn\" style=\"background: #f44336; color: white;\" onclick=\"updateBugStatus(${bug.id}, 'priority_high')\">\ud83d\udd34 High</button>\n" +
        "                        </div>\n" +
        "                    ` : ''}\n" +
        "                `;\n" +
        "                bugsList.appendChild(div);\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function updateBugStatus(id, action) {\n" +
        "            fetch('/api/action', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify({ type: 'bugreport', id: id, action: action })\n" +
        "            })\n" +
        "            .then(response => response.json())\n" +
        "            .then(() => {\n" +
        "                loadBugs();\n" +
        "            })\n" +
        "            .catch(error => {\n" +
        "                console.error('Error updating bug:', error);\n" +
        "                alert('Error updating bug report');\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function loadLogs() {\n" +
        "            const logsList = document.getElementById('logsList');\n" +
        "            const resolvedReports = reportsData.filter(r => r.resolved);\n" +
        "            const completedSuggestions = suggestionsData.filter(s => s.status === 'COMPLETED');\n" +
        "            \n" +
        "            if (resolvedReports.length === 0 && completedSuggestions.length === 0) {\n" +
        "                logsList.innerHTML = '<div class=\"empty-state\">\ud83d\udcdd No action logs yet<br><small>Resolved reports and completed suggestions will appear here</small></div>';\n" +
        "                return;\n" +
        "            }\n" +
        "            \n" +
        "            logsList.innerHTML = '';\n" +
        "            \n" +
        "            // Combine and sort by timestamp\n" +
        "            const allLogs = [];\n" +
        "            \n" +
        "            resolvedReports.forEach(report => {\n" +
        "                allLogs.push({\n" +
        "                    type: 'report',\n" +
        "                    id: report.id,\n" +
        "                    timestamp: report.timestamp,\n" +
        "                    content: `Report #${report.id}: ${report.reporter} \u2192 ${report.reported} | Action: ${report.action}`\n" +
        "                });\n" +
        "            });\n" +
        "            \n" +
        "            completedSuggestions.forEach(suggestion => {\n" +
        "                allLogs.push({\n" +
        "                    type: 'suggestion',\n" +
        "                    id: suggestion.id,\n" +
        "                    timestamp: suggestion.timestamp,\n" +
        "                    content: `Suggestion #${suggestion.id}: ${suggestion.player} | Status: Completed`\n" +
        "                });\n" +
        "            });\n" +
        "            \n" +
        "            allLogs.sort((a, b) => b.timestamp - a.timestamp);\n" +
        "            \n" +
        "            allLogs.forEach(log => {\n" +
        "                const div = document.createElement('div');\n" +
        "                div.className = 'item';\n" +
        "                div.innerHTML = `\n" +
        "                    <div class=\"item-header\">\n" +
        "                        <span class=\"item-id\">${log.type === 'report' ? '\ud83d\udccb' : '\ud83d\udca1'} ${escapeHtml(log.content)}</span>\n" +
        "                        <span class=\"item-date\">${new Date(log.timestamp).toLocaleString()}</span>\n" +
        "                    </div>\n" +
        "                `;\n" +
        "                logsList.appendChild(div);\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function resolveOnly(reportId) {\n" +
        "            if (!confirm('Mark this report as resolved without taking action?')) return;\n" +
        "            \n" +
        "            fetch('/api/action', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify({ type: 'report', id: reportId, action: 'no_action' })\n" +
        "            })\n" +
        "            .then(response => response.json())\n" +
        "            .then(() => {\n" +
        "                loadReports();\n" +
        "            })\n" +
        "            .catch(error => {\n" +
        "                console.error('Error resolving report:', error);\n" +
        "                alert('Error resolving report');\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function takeAction(reportId) {\n" +
        "            currentReportId = reportId;\n" +
        "            const modal = document.getElementById('actionModal');\n" +
        "            modal.style.display = 'block';\n" +
        "            \n" +
        "            // Find the report\n" +
        "            const report = reportsData.find(r => r.id === reportId);\n" +
        "            if (report) {\n" +
        "                document.getElementById('modalTitle').textContent = `Take Action - Report #${reportId}`;\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        function updateSuggestionStatus(id, status) {\n" +
        "            fetch('/api/action', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify({ type: 'suggestion', id: id, status: status })\n" +
        "            })\n" +
        "            .then(response => response.json())\n" +
        "            .then(() => {\n" +
        "                loadSuggestions();\n" +
        "            })\n" +
        "            .catch(error => {\n" +
        "                console.error('Error updating suggestion:', error);\n" +
        "                alert('Error updating suggestion status');\n" +
        "            });\n" +
        "        }\n" +
        "        \n" +
        "        function closeModal() {\n" +
        "            document.getElementById('actionModal').style.display = 'none';\n" +
        "            document.getElementById('actionForm').reset();\n" +
        "            document.getElementById('timeGroup').style.display = 'none';\n" +
        "        }\n" +
        "        \n" +
        "        // Action type change handler\n" +
        "        document.getElementById('actionType').addEventListener('change', function() {\n" +
        "            const timeGroup = document.getElementById('timeGroup');\n" +
        "            if (['tempban', 'mute'].includes(this.value)) {\n" +
        "                timeGroup.style.display = 'block';\n" +
        "            } else {\n" +
        "                timeGroup.style.display = 'none';\n" +
        "            }\n" +
        "        });\n" +
        "        \n" +
        "        // Action form submission\n" +
        "        document.getElementById('actionForm').addEventListener('submit', function(e) {\n" +
        "            e.preventDefault();\n" +
        "            \n" +
        "            const formData = new FormData(this);\n" +
        "            const actionData = {\n" +
        "                type: 'report',\n" +
        "                id: currentReportId,\n" +
        "                action: formData.get('actionType'),\n" +
        "                target: formData.get('actionTarget'),\n" +
        "                time: formData.get('actionTime') || '',\n" +
        "                reason: formData.get('actionReason') || 'No reason provided'\n" +
        "            };\n" +
        "            \n" +
        "            fetch('/api/action', {\n" +
        "                method: 'POST',\n" +
        "                headers: { 'Content-Type': 'application/json' },\n" +
        "                body: JSON.stringify(actionData)\n" +
        "            })\n" +
        "            .then(response => response.json())\n" +
        "            .then(() => {\n" +
        "                closeModal();\n" +
        "                loadReports();\n" +
        "            })\n" +
        "            .catch(error => {\n" +
        "                console.error('Error taking action:', error);\n" +
        "                alert('Error executing action');\n" +
        "            });\n" +
        "        });\n" +
        "        \n" +
        "        // Close modal when clicking outside\n" +
        "        window.onclick = function(event) {\n" +
        "            const modal = document.getElementById('actionModal');\n" +
        "            if (event.target === modal) {\n" +
        "                closeModal();\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        // Auto-refresh every 30 seconds\n" +
        "        setInterval(() => {\n" +
        "            const activeTab = document.querySelector('.content:not(.hidden)').id;\n" +
        "            if (activeTab === 'reports') {\n" +
        "                loadReports();\n" +
        "            } else if (activeTab === 'suggestions') {\n" +
        "                loadSuggestions();\n" +
        "            } else if (activeTab === 'bugs') {\n" +
        "                loadBugs();\n" +
        "            }\n" +
        "        }, " + (config.getInt("web-interface.auto-refresh", 30) * 1000) + ");\n" +
        "        \n" +
        "        // Load initial data\n" +
        "        async function init() {\n" +
        "            await loadTranslations();\n" +
        "            loadReports();\n" +
        "            loadSuggestions();\n" +
        "        }\n" +
        "        init();\n" +
        "    </script>\n" +
        "</body>\n" +
        "</html>";
    }
    
    /**
     * Handles /report <player> <reason...>. The checks run in order: the sender must be a player,
     * hold staffhelp.report, pass at least two arguments and be past the cooldown. The target may
     * be offline unless require-online-player is set. The report is appended, the cooldown
     * stamped, the reporter told, online holders of staffhelp.notify alerted, and all data saved.
     */
    public class ReportCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("staffhelp.report")) {
                player.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            // A target and at least one word of reason are needed, so '/report PlayerOne' alone
            // shows the usage message.
            if (args.length < 2) {
                player.sendMessage(colorize(config.getString("messages.report-usage")));
                return true;
            }
            
            int cooldownTime = config.getInt("report-cooldown");
            if (reportCooldowns.containsKey(player.getUniqueId())) {
                // report-cooldown is in seconds. Example: with 60 and the last report made 45000
                // ms ago, timeLeft is last + 60000 - now = 15000 ms, so the report is refused.
                long timeLeft = (reportCooldowns.get(player.getUniqueId()) + TimeUnit.SECONDS.toMillis(cooldownTime)) - System.currentTimeMillis();
                if (timeLeft > 0) {
                    // TimeUnit conversion truncates, so 15999 ms left shows as 15 seconds and
                    // anything under one second shows as 0.
                    player.sendMessage(colorize(config.getString("messages.cooldown").replace("%time%", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft)))));
                    return true;
                }
            }
            
            String targetName = args[0];
            // Bukkit.getPlayer(String) matches online players by name prefix, so a partial name
            // can find a player. The report then stores that player's UUID while keeping the typed
            // text as the name.
            Player target = Bukkit.getPlayer(targetName);
            
            if (target == null && config.getBoolean("require-online-player")) {
                player.sendMessage(colorize(config.getString("messages.player-not-found")));
                return true;
            }
            
            // Joins args[1] onward with single spaces; trim drops the trailing one. '/report
            // PlayerOne uses fly hacks' gives the reason 'uses fly hacks'.
            StringBuilder reason = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                reason.append(args[i]).append(" ");
            }
            
            // An offline or unmatched target is stored with the text 'unknown', which is why
            // Report keeps this field as a String.
            String uuid = target != null ? target.getUniqueId().toString() : "unknown";
            // The id is one more than the highest existing id, and the action starts as 'none'
            // until staff resolve the report.
            Report report = new Report(getNextReportId(), player.getName(), player.getUniqueId(), targetName, uuid, reason.toString().trim(), System.currentTimeMillis(), false, "none");
            reports.add(report);
            // The cooldown is stamped only after a report is accepted, so refused attempts do not
            // restart it.
            reportCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
            
            player.sendMessage(colorize(config.getString("messages.report-sent")));
            // The reporter, reported and reason placeholders are filled once, and the same
            // coloured text goes to every staff member.
            String staffNotification = colorize(config.getString("messages.staff-notification").replace("%reporter%", player.getName()).replace("%reported%", targetName).replace("%reason%", reason.toString().trim()));
            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("staffhelp.notify")) {
                    staff.sendMessage(staffNotification);
                }
            }
            
            // Saving rewrites all four data files, not only reports.yml.
            saveData();
            return true;
        }
    }
    
    /**
     * Handles /suggest <text...> with the same player, permission and cooldown checks as /report,
     * using its own map and the suggestion-cooldown setting in seconds. Every argument becomes the
     * suggestion text, and the entry starts as PENDING. No staff are alerted here; suggestions are
     * seen through /readsuggestions or the dashboard.
     */
    public class SuggestionCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("staffhelp.suggest")) {
                player.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            if (args.length < 1) {
                player.sendMessage(colorize(config.getString("messages.suggestion-usage")));
                return true;
            }
            
            int cooldownTime = config.getInt("suggestion-cooldown");
            if (suggestionCooldowns.containsKey(player.getUniqueId())) {
                long timeLeft = (suggestionCooldowns.get(player.getUniqueId()) + TimeUnit.SECONDS.toMillis(cooldownTime)) - System.currentTimeMillis();
                if (timeLeft > 0) {
                    player.sendMessage(colorize(config.getString("messages.cooldown").replace("%time%", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft)))));
                    return true;
                }
            }
            
            StringBuilder suggestionText = new StringBuilder();
            // Every argument joins the text, so '/suggest add more shops' stores 'add more shops'
            // after the trim.
            for (String arg : args) {
                suggestionText.append(arg).append(" ");
            }
            
            Suggestion suggestion = new Suggestion(getNextSuggestionId(), player.getName(), player.getUniqueId(), suggestionText.toString().trim(), System.currentTimeMillis(), SuggestionStatus.PENDING);
            suggestions.add(suggestion);
            // As with reports, the cooldown starts only after a suggestion is accepted.
            suggestionCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
            
            player.sendMessage(colorize(config.getString("messages.suggestion-sent")));
            saveData();
            return true;
        }
    }
    
    /**
     * Handles /bugreport <description...>. Unlike the other submission commands, its messages have
     * in-code defaults, the cooldown defaults to 3600 seconds (one hour), data is saved before the
     * player is told, and online holders of staffhelp.admin are alerted.
     */
    public class BugReportCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(colorize("&cOnly players can use this command!"));
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("staffhelp.bugreport")) {
                player.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            if (args.length < 1) {
                player.sendMessage(colorize(config.getString("messages.bugreport-usage", "&cUsage: /bugreport <description>")));
                return true;
            }
            
            // Converted to milliseconds here. The remaining time below is divided by 1000 with
            // integer division, so with 500 ms left it becomes 0 and the report goes through,
            // whereas /report would still refuse with 500 ms left.
            long cooldown = config.getLong("bugreport-cooldown", 3600) * 1000L;
            if (bugReportCooldowns.containsKey(player.getUniqueId())) {
                long timeLeft = (bugReportCooldowns.get(player.getUniqueId()) + cooldown - System.currentTimeMillis()) / 1000;
                if (timeLeft > 0) {
                    player.sendMessage(colorize(config.getString("messages.cooldown").replace("%time%", String.valueOf(timeLeft))));
                    return true;
                }
            }
            
            // String.join puts single spaces between arguments and adds none at the end, so no
            // trim is needed.
            String description = String.join(" ", args);
            BugReport bugReport = new BugReport(getNextBugReportId(), player.getName(), player.getUniqueId(), description, System.currentTimeMillis(), false, "MEDIUM");
            bugReports.add(bugReport);
            saveData();
            
            player.sendMessage(colorize(config.getString("messages.bugreport-sent", "&aYour bug report has been submitted to the admins!")));
            // The cooldown is stamped after the report is saved and acknowledged; as elsewhere,
            // refused attempts never reach this point.
            bugReportCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
            
            // Both placeholders are filled before colorize, so '&' codes typed in the description
            // are turned into colours as well.
            String notification = config.getString("messages.bugreport-notification", "&9[StaffHelp] &f%reporter% &7has reported a bug: &f%description%")
                    .replace("%reporter%", player.getName())
                    .replace("%description%", description);
            
            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (staff.hasPermission("staffhelp.admin")) {
                    staff.sendMessage(colorize(notification));
                }
            }
            
            return true;
        }
    }
    
    /**
     * Lists stored reports in chat, for players and the console alike. Pages start at 1; a
     * non-numeric argument shows invalid-page here, and out-of-range numbers are rejected inside
     * displayReports. The empty-list check comes first, so an empty list shows no-reports rather
     * than invalid-page.
     */
    public class ReadReportsCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!sender.hasPermission("staffhelp.readreports")) {
                sender.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            if (reports.isEmpty()) {
                sender.sendMessage(colorize(config.getString("messages.no-reports")));
                return true;
            }
            
            int page = 1;
            if (args.length > 0) {
                try {
                    page = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(colorize(config.getString("messages.invalid-page")));
                    return true;
                }
            }
            
            displayReports(sender, page);
            return true;
        }
    }
    
    /**
     * Same flow as /readreports, for suggestions, with its own permission and the suggestions
     * paging in displaySuggestions.
     */
    public class ReadSuggestionsCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!sender.hasPermission("staffhelp.readsuggestions")) {
                sender.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            if (suggestions.isEmpty()) {
                sender.sendMessage(colorize(config.getString("messages.no-suggestions")));
                return true;
            }
            
            int page = 1;
            if (args.length > 0) {
                try {
                    page = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(colorize(config.getString("messages.invalid-page")));
                    return true;
                }
            }
            
            displaySuggestions(sender, page);
            return true;
        }
    }
    
    /**
     * /staffhelp requires staffhelp.admin and prints a short banner without arguments. 'reload'
     * rereads config.yml, refreshes the cached config field and reloads the data files. 'webinfo'
     * also needs staffhelp.web and lists the configured account usernames. Any other argument, or
     * webinfo without staffhelp.web, does nothing. The web server keeps running on the port it
     * started with; reload does not restart it.
     */
    public class MainCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!sender.hasPermission("staffhelp.admin")) {
                sender.sendMessage(colorize(config.getString("messages.no-permission")));
                return true;
            }
            
            if (args.length == 0) {
                sender.sendMessage(colorize("&6StaffHelp Enhanced v2.1.0"));
                sender.sendMessage(colorize("&7Commands: /staffhelp [reload|webinfo]"));
                return true;
            }
            
            if ("reload".equals(args[0])) {
                reloadConfig();
                // getConfig returns a new object after reloadConfig, so the field must be
                // reassigned or the handlers would keep reading the old values.
                config = getConfig();
                // Each loader clears its collection only when its file exists, so a deleted file
                // leaves the in-memory entries in place.
                loadData();
                sender.sendMessage(colorize("&aStaffHelp configuration reloaded!"));
            } else if ("webinfo".equals(args[0]) && sender.hasPermission("staffhelp.web")) {
                int port = config.getInt("web-interface.port", 9090);
                // Gathers usernames from admin accounts first, then moderator accounts, joined by
                // ', '. For example one admin 'root' and one moderator 'helper' give 'root,
                // helper'. Passwords are not printed.
                String username = List.of("admin", "moderator").stream().filter(role -> config.contains("web-interface.accounts." + role))
                        .flatMap(role -> config.getConfigurationSection("web-interface.accounts." + role).getKeys(false).stream()
                                .map(key -> config.getString("web-interface.accounts." + role + "." + key + ".username")))
                        .collect(Collectors.joining(", "));
                sender.sendMessage(colorize("&6Web Interface Info:"));
                sender.sendMessage(colorize("&7URL: &fhttp://localhost:" + port));
                sender.sendMessage(colorize("&7Username: &f" + username));
                sender.sendMessage(colorize("&7Password: &f[Check config]"));
            }
            
            return true;
        }
    }
    
    /**
     * Synchronized on the plugin instance, like saveData and handleSuggestionStatus, so a reload
     * and a save cannot interleave. Each loader reads one YAML file into its collection.
     */
    private synchronized void loadData() {
        loadReports();
        loadSuggestions();
        loadBugReports();
        loadNotifications();
    }
    
    /**
     * Rewrites all four files on every call, whichever collection changed. It is called from
     * command handlers on the main thread, from web handlers on the server thread and from the
     * join task.
     */
    private synchronized void saveData() {
        saveReports();
        saveSuggestions();
        saveBugReports();
        saveNotifications();
    }
    
    /**
     * Reads reports.yml into the list. Each child of 'reports' is one report whatever its key, and
     * list order follows key order in the file. Missing fields come back as null, 0 or false, and
     * action defaults to 'none'. UUID.fromString throws for a missing or malformed reporterUUID,
     * which stops the load.
     */
    private void loadReports() {
        if (!reportsFile.exists()) return;
        FileConfiguration reportsConfig = YamlConfiguration.loadConfiguration(reportsFile);
        // The list is cleared only after the file is known to exist, so the early return above
        // keeps current entries.
        reports.clear();
        if (reportsConfig.contains("reports")) {
            for (String key : reportsConfig.getConfigurationSection("reports").getKeys(false)) {
                String path = "reports." + key;
                Report report = new Report(
                    reportsConfig.getInt(path + ".id"),
                    reportsConfig.getString(path + ".reporter"),
                    UUID.fromString(reportsConfig.getString(path + ".reporterUUID")),
                    reportsConfig.getString(path + ".reported"),
                    reportsConfig.getString(path + ".reportedUUID"),
                    reportsConfig.getString(path + ".reason"),
                    reportsConfig.getLong(path + ".timestamp"),
                    reportsConfig.getBoolean(path + ".resolved"),
                    reportsConfig.getString(path + ".action", "none")
                );
                reports.add(report);
            }
        }
    }
    
    /**
     * Builds a fresh YamlConfiguration, so the file ends up holding exactly the current list,
     * keyed by list index (reports.0, reports.1, ...). The id is written as a field of its own
     * because index and id differ once ids and positions drift apart.
     */
    private void saveReports() {
        try {
            if (!reportsFile.exists()) reportsFile.createNewFile();
            FileConfiguration reportsConfig = new YamlConfiguration();
            for (int i = 0; i < reports.size(); i++) {
                Report report = reports.get(i);
                String path = "reports." + i;
                reportsConfig.set(path + ".id", report.id);
                reportsConfig.set(path + ".reporter", report.reporter);
                reportsConfig.set(path + ".reporterUUID", report.reporterUUID.toString());
                reportsConfig.set(path + ".reported", report.reported);
                reportsConfig.set(path + ".reportedUUID", report.reportedUUID);
                reportsConfig.set(path + ".reason", report.reason);
                reportsConfig.set(path + ".timestamp", report.timestamp);
                reportsConfig.set(path + ".resolved", report.resolved);
                reportsConfig.set(path + ".action", report.action);
            }
            // save overwrites the whole file; a write failure is only logged, and the in-memory
            // list is unaffected.
            reportsConfig.save(reportsFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save reports: " + e.getMessage());
        }
    }
    
    /**
     * Same layout and rules as loadReports. The status is read back by constant name with PENDING
     * as the default, and an unknown name makes valueOf throw.
     */
    private void loadSuggestions() {
        if (!suggestionsFile.exists()) return;
        FileConfiguration suggestionsConfig = YamlConfiguration.loadConfiguration(suggestionsFile);
        suggestions.clear();
        if (suggestionsConfig.contains("suggestions")) {
            for (String key : suggestionsConfig.getConfigurationSection("suggestions").getKeys(false)) {
                String path = "suggestions." + key;
                Suggestion suggestion = new Suggestion(
                    suggestionsConfig.getInt(path + ".id"),
                    suggestionsConfig.getString(path + ".player"),
                    UUID.fromString(suggestionsConfig.getString(path + ".playerUUID")),
                    suggestionsConfig.getString(path + ".suggestion"),
                    suggestionsConfig.getLong(path + ".timestamp"),
                    SuggestionStatus.valueOf(suggestionsConfig.getString(path + ".status", "PENDING"))
                );
                suggestions.add(suggestion);
            }
        }
    }
    
    /**
     * Mirror of loadSuggestions: the UUID and the status are written as strings, so the file holds
     * only plain scalars.
     */
    private void saveSuggestions() {
        try {
            if (!suggestionsFile.exists()) suggestionsFile.createNewFile();
            FileConfiguration suggestionsConfig = new YamlConfiguration();
            for (int i = 0; i < suggestions.size(); i++) {
                Suggestion suggestion = suggestions.get(i);
                String path = "suggestions." + i;
                suggestionsConfig.set(path + ".id", suggestion.id);
                suggestionsConfig.set(path + ".player", suggestion.player);
                suggestionsConfig.set(path + ".playerUUID", suggestion.playerUUID.toString());
                suggestionsConfig.set(path + ".suggestion", suggestion.suggestion);
                suggestionsConfig.set(path + ".timestamp", suggestion.timestamp);
                suggestionsConfig.set(path + ".status", suggestion.status.name());
            }
            suggestionsConfig.save(suggestionsFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save suggestions: " + e.getMessage());
        }
    }
    
    /**
     * Same layout as the other loaders; a missing priority reads as MEDIUM, the value new bug
     * reports start with.
     */
    private void loadBugReports() {
        if (!bugReportsFile.exists()) return;
        FileConfiguration bugReportsConfig = YamlConfiguration.loadConfiguration(bugReportsFile);
        bugReports.clear();
        if (bugReportsConfig.contains("bugreports")) {
            for (String key : bugReportsConfig.getConfigurationSection("bugreports").getKeys(false)) {
                String path = "bugreports." + key;
                int id = bugReportsConfig.getInt(path + ".id");
                String reporter = bugReportsConfig.getString(path + ".reporter");
                UUID reporterUUID = UUID.fromString(bugReportsConfig.getString(path + ".reporterUUID"));
                String description = bugReportsConfig.getString(path + ".description");
                long timestamp = bugReportsConfig.getLong(path + ".timestamp");
                boolean resolved = bugReportsConfig.getBoolean(path + ".resolved");
                String priority = bugReportsConfig.getString(path + ".priority", "MEDIUM");
                
                bugReports.add(new BugReport(id, reporter, reporterUUID, description, timestamp, resolved, priority));
            }
        }
    }
    
    /**
     * Mirror of loadBugReports, one child per list index under 'bugreports'.
     */
    private void saveBugReports() {
        try {
            if (!bugReportsFile.exists()) bugReportsFile.createNewFile();
            FileConfiguration bugReportsConfig = new YamlConfiguration();
            for (int i = 0; i < bugReports.size(); i++) {
                BugReport bug = bugReports.get(i);
                String path = "bugreports." + i;
                bugReportsConfig.set(path + ".id", bug.id);
                bugReportsConfig.set(path + ".reporter", bug.reporter);
                bugReportsConfig.set(path + ".reporterUUID", bug.reporterUUID.toString());
                bugReportsConfig.set(path + ".description", bug.description);
                bugReportsConfig.set(path + ".timestamp", bug.timestamp);
                bugReportsConfig.set(path + ".resolved", bug.resolved);
                bugReportsConfig.set(path + ".priority", bug.priority);
            }
            bugReportsConfig.save(bugReportsFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save bug reports: " + e.getMessage());
        }
    }
    
    /**
     * notifications.yml holds one list of strings per player, keyed by the UUID in text form. The
     * file is located here each time rather than through a field like the other data files.
     */
    private void loadNotifications() {
        File notificationsFile = new File(getDataFolder(), "notifications.yml");
        if (!notificationsFile.exists()) return;
        FileConfiguration notificationsConfig = YamlConfiguration.loadConfiguration(notificationsFile);
        pendingNotifications.clear();
        if (notificationsConfig.contains("notifications")) {
            for (String key : notificationsConfig.getConfigurationSection("notifications").getKeys(false)) {
                // The key is the UUID text saveNotifications wrote; a malformed key makes
                // fromString throw.
                UUID playerId = UUID.fromString(key);
                List<String> notifications = notificationsConfig.getStringList("notifications." + key);
                pendingNotifications.put(playerId, notifications);
            }
        }
    }
    
    /**
     * Writes every queued list; after onPlayerJoin removes a player's entry, the rewritten file no
     * longer contains that key.
     */
    private void saveNotifications() {
        try {
            File notificationsFile = new File(getDataFolder(), "notifications.yml");
            if (!notificationsFile.exists()) notificationsFile.createNewFile();
            FileConfiguration notificationsConfig = new YamlConfiguration();
            for (Map.Entry<UUID, List<String>> entry : pendingNotifications.entrySet()) {
                notificationsConfig.set("notifications." + entry.getKey().toString(), entry.getValue());
            }
            notificationsConfig.save(notificationsFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save notifications: " + e.getMessage());
        }
    }
    
    /**
     * Pages through reports in list order. maxPage is the ceiling of size over page size: 23
     * reports at 10 per page give 3 pages, and page 3 shows indices 20 to 22. Pages below 1 or
     * above maxPage get invalid-page. Each line fills the report-format template's placeholders.
     */
    private void displayReports(CommandSender sender, int page) {
        int reportsPerPage = config.getInt("reports-per-page", 10);
        int maxPage = (int) Math.ceil((double) reports.size() / reportsPerPage);
        if (page < 1 || page > maxPage) {
            sender.sendMessage(colorize(config.getString("messages.invalid-page")));
            return;
        }
        sender.sendMessage(colorize(config.getString("messages.reports-header").replace("%page%", String.valueOf(page)).replace("%maxpage%", String.valueOf(maxPage))));
        // SimpleDateFormat formats in the JVM's default time zone, so dates follow the server's
        // clock settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int startIndex = (page - 1) * reportsPerPage;
        // Keeps the last page short: for page 3 of 23 reports, endIndex is min(23, 30) = 23.
        int endIndex = Math.min(reports.size(), startIndex + reportsPerPage);
        for (int i = startIndex; i < endIndex; i++) {
            Report report = reports.get(i);
            String date = dateFormat.format(new Date(report.timestamp));
            // The tag text comes from config with no default, so both resolved-tag and
            // unresolved-tag need values there.
            String status = report.resolved ? config.getString("messages.resolved-tag") : config.getString("messages.unresolved-tag");
            sender.sendMessage(colorize(config.getString("messages.report-format").replace("%id%", String.valueOf(report.id)).replace("%reporter%", report.reporter).replace("%reported%", report.reported).replace("%reason%", report.reason).replace("%date%", date).replace("%status%", status)));
        }
        sender.sendMessage(colorize(config.getString("messages.reports-footer")));
    }
    
    /**
     * Same paging as displayReports, for suggestions, with the status tag picked per constant.
     */
    private void displaySuggestions(CommandSender sender, int page) {
        int suggestionsPerPage = config.getInt("suggestions-per-page", 10);
        int maxPage = (int) Math.ceil((double) suggestions.size() / suggestionsPerPage);
        if (page < 1 || page > maxPage) {
            sender.sendMessage(colorize(config.getString("messages.invalid-page")));
            return;
        }
        sender.sendMessage(colorize(config.getString("messages.suggestions-header").replace("%page%", String.valueOf(page)).replace("%maxpage%", String.valueOf(maxPage))));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int startIndex = (page - 1) * suggestionsPerPage;
        int endIndex = Math.min(suggestions.size(), startIndex + suggestionsPerPage);
        for (int i = startIndex; i < endIndex; i++) {
            Suggestion suggestion = suggestions.get(i);
            String date = dateFormat.format(new Date(suggestion.timestamp));
            String status = "";
            // The switch covers all four SuggestionStatus constants, each with its own configured
            // tag.
            switch (suggestion.status) {
                case PENDING: status = config.getString("messages.pending-tag"); break;
                case ACCEPTED: status = config.getString("messages.accepted-tag"); break;
                case DECLINED: status = config.getString("messages.declined-tag"); break;
                case COMPLETED: status = config.getString("messages.completed-tag"); break;
            }
            sender.sendMessage(colorize(config.getString("messages.suggestion-format").replace("%id%", String.valueOf(suggestion.id)).replace("%player%", suggestion.player).replace("%suggestion%", suggestion.suggestion).replace("%date%", date).replace("%status%", status)));
        }
        sender.sendMessage(colorize(config.getString("messages.suggestions-footer")));
    }
    
    /**
     * One more than the highest id in the list, or 1 when it is empty: ids 1, 2 and 5 give 6. Ids
     * come from the data, not the list size, so gaps never cause a repeat of a higher id.
     */
    private int getNextReportId() {
        return reports.isEmpty() ? 1 : reports.stream().mapToInt(r -> r.id).max().orElse(0) + 1;
    }
    
    /**
     * Same rule as getNextReportId, applied to suggestions.
     */
    private int getNextSuggestionId() {
        return suggestions.isEmpty() ? 1 : suggestions.stream().mapToInt(s -> s.id).max().orElse(0) + 1;
    }
    
    /**
     * Same rule as getNextReportId, applied to bug reports.
     */
    private int getNextBugReportId() {
        return bugReports.isEmpty() ? 1 : bugReports.stream().mapToInt(b -> b.id).max().orElse(0) + 1;
    }
    
    /**
     * Turns '&' colour codes into the section-sign codes chat uses, so '&aDone' shows 'Done' in
     * green. Every configured message passes through here before it is sent.
     */
    private String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    /**
     * Two roles only; hasPermission and the dashboard grant ADMIN everything MODERATOR has, plus
     * actions, suggestion management and bug reports.
     */
    public enum UserRole {
        ADMIN, MODERATOR
    }
    
    /**
     * The value stored per session id: the username typed at login and the role of the config
     * section that matched. The dashboard prints both in its header.
     */
    public class UserSession {
        public String username;
        public UserRole role;
        
        public UserSession(String username, UserRole role) {
            this.username = username;
            this.role = role;
        }
    }
    
    /**
     * Stored in files and sent to the page by constant name. The dashboard offers PENDING to
     * ACCEPTED or DECLINED and ACCEPTED to COMPLETED, while the server applies whatever valid name
     * it receives.
     */
    public enum SuggestionStatus {
        PENDING, ACCEPTED, DECLINED, COMPLETED
    }
    
    /**
     * In-memory report, changed in place by handleReportAction and read by the web API, the chat
     * pages and saveReports. action holds 'none' until resolved, then the action name the
     * dashboard sent.
     */
    public class Report {
        public int id;
        public String reporter;
        public UUID reporterUUID;
        public String reported;
        public String reportedUUID;
        public String reason;
        public long timestamp;
        public boolean resolved;
        public String action;
        
        public Report(int id, String reporter, UUID reporterUUID, String reported, String reportedUUID, 
               String reason, long timestamp, boolean resolved, String action) {
            this.id = id;
            this.reporter = reporter;
            this.reporterUUID = reporterUUID;
            this.reported = reported;
            this.reportedUUID = reportedUUID;
            this.reason = reason;
            this.timestamp = timestamp;
            this.resolved = resolved;
            this.action = action;
        }
    }
    
    /**
     * playerUUID is how handleSuggestionStatus reaches the author, or queues a message for them,
     * when the status changes.
     */
    public class Suggestion {
        public int id;
        public String player;
        public UUID playerUUID;
        public String suggestion;
        public long timestamp;
        public SuggestionStatus status;
        
        public Suggestion(int id, String player, UUID playerUUID, String suggestion, long timestamp, SuggestionStatus status) {
            this.id = id;
            this.player = player;
            this.playerUUID = playerUUID;
            this.suggestion = suggestion;
            this.timestamp = timestamp;
            this.status = status;
        }
    }
    
    /**
     * priority is plain text, normally LOW, MEDIUM or HIGH; new reports start at MEDIUM, and the
     * dashboard colours those three values and shows grey for anything else.
     */
    public class BugReport {
        public int id;
        public String reporter;
        public UUID reporterUUID;
        public String description;
        public long timestamp;
        public boolean resolved;
        public String priority;
        
        public BugReport(int id, String reporter, UUID reporterUUID, String description, long timestamp, boolean resolved, String priority) {
            this.id = id;
            this.reporter = reporter;
            this.reporterUUID = reporterUUID;
            this.description = description;
            this.timestamp = timestamp;
            this.resolved = resolved;
            this.priority = priority;
        }
    }
}
