/*
 * Tests the plug-in's life cycle in one run: enabling it from plugin.yml, answering console
 * commands and web requests, then shutting down on stop. After stop the web server must refuse
 * connections while the data files stay on disk.
 */
package com.dradevik.staffhelp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the stand-in server loads the plug-in from plugin.yml, enables it and, at stop, disables it. */
class EnableTest {
    @Test
    void loadsFromPluginYmlAndServesUntilStopped(@TempDir Path root) throws Exception {
        // No try block is used here, so the test can close the server partway through and check
        // what happens after it stops.
        ServerHarness server = new ServerHarness(root);
        assertTrue(server.printed().contains("Web interface available at: http://localhost:" + server.port));
        assertTrue(Files.exists(server.data("config.yml")));

        // The console is not a player, so commands for players refuse it, and the bug report
        // command words this refusal differently.
        assertTrue(server.run("report Bob griefing").contains("only be used by players"));
        assertTrue(server.run("suggest more trees").contains("only be used by players"));
        assertTrue(server.run("bugreport broken door").contains("Only players can use this command!"));
        assertTrue(server.run("readreports").contains("There are no reports."));
        assertTrue(server.run("readsuggestions").contains("There are no suggestions."));
        // The help output for staff starts with the plug-in name and its version.
        assertTrue(server.run("staffhelp").contains("StaffHelp Enhanced v2.1.0"));
        assertEquals(200, server.get("/", null).statusCode());

        server.close();
        assertTrue(server.printed().contains("StaffHelp has been disabled!"));
        // A reports file is on disk after stop even though no report was ever filed.
        assertTrue(Files.exists(server.data("reports.yml")));
        // Once stopped, the web server no longer accepts connections, so the request fails with an
        // IOException.
        assertThrows(IOException.class, () -> server.get("/", null));
    }
}
