package com.dradevik.staffhelp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 to 18: the web dashboard that the plug-in serves. */
class WebDashboardTest {
    /**
     * Each test gets a new folder, so the server starts with its default config and no stored
     * data.
     */
    @TempDir
    Path root;

    /**
     * Using orElse(null) means a response with no Location header fails with a clear null mismatch
     * instead of an exception.
     */
    private static void assertRedirect(String location, HttpResponse<String> response) {
        assertEquals(302, response.statusCode());
        assertEquals(location, response.headers().firstValue("Location").orElse(null));
    }

    /**
     * Single quotes let the JSON be written inside Java strings without escaping, so "'id':1"
     * becomes {"id":1}, which means the text itself cannot contain a quote.
     */
    private static String action(String json) {
        return "{" + json.replace('\'', '"') + "}";
    }

    @Test
    void loginPageAndSignInAndOut() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            HttpResponse<String> page = server.get("/", null);
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains("<form method=\"POST\" action=\"/login\">"));
            // A wrong password sends the browser back to the login page with an error flag instead
            // of returning an error status.
            assertRedirect("/?error=invalid", server.post("/login", null, "username=admin&password=wrong"));

            // The moderator account signs in with its own password and lands on the same dashboard
            // as the admin.
            HttpResponse<String> login = server.post("/login", null, "username=moderator&password=change-me-too");
            assertRedirect("/dashboard", login);
            assertTrue(login.headers().firstValue("Set-Cookie").orElseThrow().startsWith("staffhelp_session="));
            String admin = server.login("admin", "change-me");
            // A signed-in visitor to the login page is sent straight to the dashboard.
            assertRedirect("/dashboard", server.get("/", admin));

            assertRedirect("/", server.get("/logout", admin));
            // Logout ends the session on the server, so the old cookie is rejected both by the
            // pages and by the API.
            assertRedirect("/", server.get("/dashboard", admin));
            assertEquals(401, server.get("/api/reports", admin).statusCode());
        }
    }

    @Test
    void dashboardShowsUserAndRole() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            String admin = server.get("/dashboard", server.login("admin", "change-me")).body();
            assertTrue(admin.contains("admin | <strong>Admin</strong>"));
            assertTrue(admin.contains("showTab('bugs')") && admin.contains("showTab('logs')"));
            String moderator = server.get("/dashboard", server.login("moderator", "change-me-too")).body();
            assertTrue(moderator.contains("moderator | <strong>Moderator</strong>"));
            assertFalse(moderator.contains("showTab('bugs')") || moderator.contains("showTab('logs')"));
            assertRedirect("/", server.get("/dashboard", null));
        }
    }

    @Test
    void listsWhatPlayersFiled() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("Alice /report Bob griefing");
            server.run("Alice /suggest add more trees");
            server.run("Alice /bugreport the door is broken");
            String admin = server.login("admin", "change-me");
            // The report API returns the exact field order, with a number timestamp, and "none" as
            // the action until staff act on the report.
            assertTrue(server.get("/api/reports", admin).body()
                    .matches("\\{\"reports\":\\[\\{\"id\":1,\"reporter\":\"Alice\",\"reported\":\"Bob\",\"reason\":\"griefing\",\"timestamp\":\\d+,\"resolved\":false,\"action\":\"none\"}]}"));
            assertTrue(server.get("/api/suggestions", admin).body().contains("\"player\":\"Alice\",\"suggestion\":\"add more trees\""));
            assertTrue(server.get("/api/bugs", admin).body().contains("\"description\":\"the door is broken\""));

            String moderator = server.login("moderator", "change-me-too");
            assertTrue(server.get("/api/suggestions", moderator).body().contains("add more trees"));
            // A moderator who is signed in gets 403 for bug reports, while a request with no
            // session gets 401 on every API.
            assertEquals(403, server.get("/api/bugs", moderator).statusCode());
            for (String api : new String[] {"/api/reports", "/api/suggestions", "/api/bugs", "/api/translations"}) {
                assertEquals(401, server.get(api, null).statusCode());
            }
        }
    }

    @Test
    void reportActionsRunTheModerationCommand() throws Exception {
        // A cooldown of 0 lets Alice file two reports in a row.
        try (ServerHarness server = new ServerHarness(root, "report-cooldown: 60=>report-cooldown: 0")) {
            server.run("join Alice");
            server.run("Alice /report Bob griefing");
            server.run("Alice /report Carol spam");
            String moderator = server.login("moderator", "change-me-too");
            String ban = action("'type':'report','id':1,'action':'ban','target':'reported','reason':'griefing','time':''");
            // Banning is an admin action, so the moderator's request is refused before anything
            // runs.
            assertEquals(403, server.post("/api/action", moderator, ban).statusCode());
            String admin = server.login("admin", "change-me");
            // Another site's page can post plain text with the admin's cookie.
            assertEquals(415, server.post("/api/action", admin, ban, "text/plain").statusCode());
            // An empty console line queues behind any task the refused request might have left on
            // the main thread, so the check below runs after it.
            server.run("");
            assertFalse(server.printed().contains("[game server]"));

            // The empty line then waits until the queued moderation command has run, so the
            // printed output can be checked.
            assertEquals(200, server.post("/api/action", admin, ban).statusCode());
            server.run("");
            // The target "reported" resolves to Bob, the command is the action, the name and then
            // the reason, and the plug-in logs it once the game server has received it.
            assertTrue(server.printed().contains("[game server] ban Bob griefing\n[INFO] [StaffHelp] Executed moderation command: ban Bob griefing"));
            server.post("/api/action", admin, action("'type':'report','id':2,'action':'tempban','target':'reporter','reason':'false report','time':'1d'"));
            server.run("");
            // The target "reporter" points the penalty at Alice, and tempban puts the time before
            // the reason.
            assertTrue(server.printed().contains("[game server] tempban Alice 1d false report"));

            server.run("Alice /report Dave afk");
            // A moderator may close a report with no action, and no game command is sent for it.
            assertEquals(200, server.post("/api/action", moderator, action("'type':'report','id':3,'action':'no_action'")).statusCode());
            // Closing the report leaves its stored names and reason as they were.
            assertTrue(server.get("/api/reports", admin).body().contains("\"id\":3,\"reporter\":\"Alice\",\"reported\":\"Dave\",\"reason\":\"afk\",\"timestamp\""));
            String list = server.run("readreports");
            // Every handled report shows as resolved in the console list, whatever the action was.
            assertTrue(list.contains("#1 [Resolved]") && list.contains("#2 [Resolved]") && list.contains("#3 [Resolved]"));
            assertTrue(server.file("reports.yml").contains("action: no_action"));
        }
    }

    @Test
    void suggestionStatusTellsTheAuthor() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("Alice /suggest add more trees");
            String accept = action("'type':'suggestion','id':1,'status':'ACCEPTED'");
            // Setting a suggestion's status is an admin action, so the moderator gets 403.
            assertEquals(403, server.post("/api/action", server.login("moderator", "change-me-too"), accept).statusCode());
            assertEquals(200, server.post("/api/action", server.login("admin", "change-me"), accept).statusCode());
            // Alice is online, so the notice is checked right after the response with no wait,
            // unlike the offline case in the chat tests.
            assertTrue(server.printed().contains("[to Alice] Your suggestion has been accepted by the staff!"));
            assertTrue(server.file("suggestions.yml").contains("status: ACCEPTED"));
        }
    }

    @Test
    void bugTriage() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("Alice /bugreport the door is broken");
            String admin = server.login("admin", "change-me");
            // The priority action changes the stored priority of the bug report.
            server.post("/api/action", admin, action("'type':'bugreport','id':1,'action':'priority_high'"));
            assertTrue(server.file("bugreports.yml").contains("priority: HIGH"));
            server.post("/api/action", admin, action("'type':'bugreport','id':1,'action':'resolve'"));
            // Resolving a bug keeps the priority that was set before.
            assertTrue(server.get("/api/bugs", admin).body().contains("\"resolved\":true,\"priority\":\"HIGH\""));
            String moderator = server.login("moderator", "change-me-too");
            // Changing the priority is an admin action, so the moderator gets 403.
            assertEquals(403, server.post("/api/action", moderator, action("'type':'bugreport','id':1,'action':'priority_low'")).statusCode());
        }
    }

    @Test
    void themeIsSavedAndUsed() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            // With no saved theme, the login page uses the dark background.
            assertTrue(server.get("/", null).body().contains("background: #1a1a1a"));
            assertEquals(401, server.post("/api/theme", null, "{\"theme\":\"light\"}").statusCode());
            String moderator = server.login("moderator", "change-me-too");
            // A plain-text body is refused even with a valid session, and only the JSON request is
            // accepted.
            assertEquals(415, server.post("/api/theme", moderator, "{\"theme\":\"light\"}", "text/plain").statusCode());
            assertEquals(200, server.post("/api/theme", moderator, "{\"theme\":\"light\"}").statusCode());
            // The chosen theme is saved to config.yml, and the login page then uses the light
            // background.
            assertTrue(server.file("config.yml").contains("theme: light"));
            assertTrue(server.get("/", null).body().contains("background: #ffffff"));
        }
    }

    @Test
    void translationsFromConfigOrDefault() throws Exception {
        // The edit adds a translations block under the web-interface key with one label changed.
        try (ServerHarness server = new ServerHarness(root, "web-interface:=>web-interface:\n  translations:\n    reports_title: Meldungen")) {
            String labels = server.get("/api/translations", server.login("moderator", "change-me-too")).body();
            assertTrue(labels.contains("\"reports_title\":\"Meldungen\""));
            // Labels the config leaves out fall back to their default English text.
            assertTrue(labels.contains("\"logout_btn\":\"Logout\""));
        }
    }
}
