package com.dradevik.staffhelp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 9: the chat commands, notices on join and the data kept across restarts. */
class ChatCommandsTest {
    /**
     * JUnit gives each test method a new empty folder, so every server starts with no stored
     * reports, suggestions or notices.
     */
    @TempDir
    Path root;

    @Test
    void reportIsSentToStaffAndStored() throws Exception {
        // Closing the harness stops the server, which disables the plug-in, so files are read
        // inside the block while the plug-in still runs.
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            // The "op" word makes Steve an operator, and only operators get the staff broadcast in
            // this test.
            server.run("join Steve op");
            // The returned text holds only what was printed while this line ran, so the checks
            // below see this report's messages and not the join lines.
            String said = server.run("Alice /report Bob griefing on spawn");
            assertTrue(said.contains("[to Alice] Your report has been sent to the staff."));
            assertTrue(said.contains("[to Steve] [Report] Alice reported Bob: griefing on spawn"));
            // Alice is not an operator, so she gets her confirmation but not the staff copy of the
            // report.
            assertFalse(said.contains("[to Alice] [Report]"));
            // The report is written to reports.yml at once, not only when the plug-in is disabled.
            assertTrue(server.file("reports.yml").contains("reason: griefing on spawn"));
        }
    }

    @Test
    void reportRefusals() throws Exception {
        // The edit turns on the online check, so a report against a player who is not on the
        // server is refused.
        try (ServerHarness server = new ServerHarness(root, "require-online-player: false=>require-online-player: true")) {
            server.run("join Alice");
            server.run("join Bob");
            // A report with a name but no reason gets the usage text and is not counted for the
            // cooldown, since the next valid report goes through.
            assertTrue(server.run("Alice /report Bob").contains("Usage: /report <player> <reason>"));
            assertTrue(server.run("Alice /report Carol cheating").contains("That player is not online."));
            assertTrue(server.run("Alice /report Bob cheating").contains("has been sent"));
            // With the 60 second cooldown, a report a fraction of a second later has just under 60
            // seconds left, so the pattern accepts 59 or 58 as whole seconds.
            assertTrue(server.run("Alice /report Bob again").matches("(?s).*Please wait 5[89] seconds.*"));
            // The cooldown belongs to each reporter, so Bob can still report while Alice is
            // waiting.
            assertTrue(server.run("Bob /report Alice revenge").contains("has been sent"));
        }
    }

    @Test
    void suggestionIsStoredPending() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            assertTrue(server.run("Alice /suggest").contains("Usage: /suggest <suggestion>"));
            assertTrue(server.run("Alice /suggest add more trees").contains("your suggestion has been sent"));
            assertTrue(server.run("Alice /suggest and flowers").contains("Please wait"));
            String stored = server.file("suggestions.yml");
            // A new suggestion is saved with the PENDING status until staff decide on it.
            assertTrue(stored.contains("suggestion: add more trees") && stored.contains("status: PENDING"));
            assertFalse(stored.contains("flowers"));
        }
    }

    @Test
    void bugReportGoesToAdminsWithMediumPriority() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("join Steve op");
            assertTrue(server.run("Alice /bugreport").contains("Usage: /bugreport <description>"));
            String said = server.run("Alice /bugreport the door is broken");
            assertTrue(said.contains("[to Alice] Your bug report has been submitted"));
            assertTrue(said.contains("[to Steve] [StaffHelp] Alice has reported a bug: the door is broken"));
            assertTrue(server.run("Alice /bugreport again").contains("Please wait"));
            String stored = server.file("bugreports.yml");
            // A bug report is stored with MEDIUM priority when nothing sets another.
            assertTrue(stored.contains("description: the door is broken") && stored.contains("priority: MEDIUM"));
        }
    }

    @Test
    void readReportsByPage() throws Exception {
        // The cooldown is set to 0 so Alice can file three reports in a row, and the added key
        // puts two reports on each page.
        try (ServerHarness server = new ServerHarness(root, "report-cooldown: 60=>report-cooldown: 0\nreports-per-page: 2")) {
            server.run("join Alice");
            server.run("join Steve op");
            assertTrue(server.run("Steve /readreports").contains("There are no reports."));
            server.run("Alice /report Bob one");
            server.run("Alice /report Bob two");
            server.run("Alice /report Carol three");
            // Three reports at two per page make two pages, and page 2 holds only report #3.
            String page = server.run("Steve /readreports 2");
            assertTrue(page.contains("--- Reports (page 2 of 2) ---"));
            // Each entry shows its number, its state, both names, a date and time stamp and the
            // reason, and the page ends with a line of 30 dashes.
            assertTrue(page.matches("(?s).*#3 \\[Unresolved] Alice reported Carol on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: three\n.*-{30}\n"));
            assertFalse(page.contains("#2"));
            // With no page number the console gets page 1, which holds reports #1 and #2.
            assertTrue(server.run("readreports").contains("#2 [Unresolved] Alice reported Bob"));
            // Each value fails in a different way: "abc" is not a number, 0 is below the first
            // page and 3 is past the last page.
            for (String invalid : new String[] {"abc", "0", "3"}) {
                assertTrue(server.run("readreports " + invalid).contains("That page does not exist."));
            }
            assertTrue(server.run("Alice /readreports").contains("You don't have permission to do that."));
        }
    }

    @Test
    void readSuggestionsWithStatusTags() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            assertTrue(server.run("readsuggestions").contains("There are no suggestions."));
            server.run("Alice /suggest add more trees");
            // The dashboard is the way this test changes a suggestion's status, and signing in
            // returns the session cookie the action needs.
            String cookie = server.login("admin", "change-me");
            // The path starts with /api/, so the harness sends this body as JSON.
            server.post("/api/action", cookie, "{\"type\":\"suggestion\",\"id\":1,\"status\":\"DECLINED\"}");
            String list = server.run("readsuggestions");
            assertTrue(list.contains("--- Suggestions (page 1 of 1) ---"));
            // The stored status DECLINED is shown as the tag [Declined].
            assertTrue(list.contains("#1 [Declined] Alice on "));
            assertTrue(server.run("readsuggestions 2").contains("That page does not exist."));
            assertTrue(server.run("Alice /readsuggestions").contains("You don't have permission to do that."));
        }
    }

    @Test
    void staffHelpCommand() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("join Steve op");
            assertTrue(server.run("Steve /staffhelp").contains("Commands: /staffhelp [reload|webinfo]"));
            String info = server.run("Steve /staffhelp webinfo");
            // The port is the free one the harness wrote into config.yml, so the web info shows
            // the address the server really listens on.
            assertTrue(info.contains("URL: http://localhost:" + server.port) && info.contains("Username: admin"));
            assertTrue(server.run("Alice /staffhelp").contains("You don't have permission to do that."));

            // The message is changed in the file on disk, and the reload below has to read it
            // again for the new text to show.
            Files.writeString(server.data("config.yml"), server.file("config.yml").replace("There are no reports.", "Nothing reported."));
            assertTrue(server.run("staffhelp reload").contains("reloaded"));
            assertTrue(server.run("readreports").contains("Nothing reported."));
        }
    }

    @Test
    void noticeWaitsForTheAuthorToJoin() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("Alice /suggest add more trees");
            server.run("quit Alice");
            String cookie = server.login("admin", "change-me");
            server.post("/api/action", cookie, "{\"type\":\"suggestion\",\"id\":1,\"status\":\"ACCEPTED\"}");
            // Alice is offline when her suggestion is accepted, so the notice is kept in
            // notifications.yml for her.
            assertTrue(server.file("notifications.yml").contains("accepted by the staff"));

            // The notice is not in the output of the join line itself, so it comes from a task
            // that runs later on the main thread.
            assertFalse(server.run("join Alice").contains("accepted"));
            // The wait gives that later task time to run before all printed output is checked.
            Thread.sleep(1200);
            assertTrue(server.printed().contains("[to Alice] Your suggestion has been accepted by the staff!"));
            server.run("quit Alice");
            server.run("join Alice");
            Thread.sleep(1200);
            // Splitting on the phrase and taking one from the number of pieces counts how often it
            // was printed, so a second join must not repeat the notice.
            assertEquals(1, server.printed().split("accepted by the staff").length - 1);
        }
    }

    @Test
    void dataComesBackAfterRestart() throws Exception {
        try (ServerHarness server = new ServerHarness(root)) {
            server.run("join Alice");
            server.run("Alice /report Bob griefing");
            server.run("Alice /suggest add more trees");
            server.run("Alice /bugreport the door is broken");
            server.run("quit Alice");
            server.post("/api/action", server.login("admin", "change-me"), "{\"type\":\"suggestion\",\"id\":1,\"status\":\"COMPLETED\"}");

            // The restart disables the plug-in and starts a new server on the same folder, so
            // everything checked next is read back from the stored files.
            server.restart();
            assertTrue(server.run("readreports").contains("#1 [Unresolved] Alice reported Bob"));
            assertTrue(server.run("readsuggestions").contains("#1 [Completed] Alice"));
            server.run("join Steve");
            server.run("Steve /report Bob spam");
            // Numbering goes on from the stored reports, so the first report after the restart
            // gets #2.
            assertTrue(server.run("readreports").contains("#2 [Unresolved] Steve reported Bob"));
            String bugs = server.get("/api/bugs", server.login("admin", "change-me")).body();
            assertTrue(bugs.contains("\"id\":1,\"reporter\":\"Alice\",\"description\":\"the door is broken\""));
            server.run("join Alice");
            Thread.sleep(1200);
            // A COMPLETED suggestion gives the "carried out" notice, and it is still delivered
            // after the restart because Alice was offline when it was set.
            assertTrue(server.printed().contains("[to Alice] Your suggestion has been carried out!"));
        }
    }
}
