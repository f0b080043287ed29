/*
 * Starts the plugin under a console in a fresh temporary server folder for each test. Each test
 * then drives it with text lines such as joins, commands, tab completions and inventory clicks,
 * and checks the printed output, the files in the data folder and the rows in reports.db.
 * Console.run waits for the tasks a line starts, so asynchronous work has printed before a test
 * reads the output. Helpers add reports straight into the database and read a row back.
 */
package dev.zallavan.anotherreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dev.zallavan.anotherreports.model.Report;
import dev.zallavan.anotherreports.repository.ReportRepository;
import discord.WebhookEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server's console, as the server enables it.
 */
class AnotherReportsTest {

    /**
     * JUnit gives each test a new folder, so every test starts with default files and an empty
     * database.
     */
    @TempDir
    File dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;
    private Path data;

    @BeforeEach
    void start() throws Exception {
        // Building the console enables the plugin, which writes its files before any test line
        // runs.
        console = new Console(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        data = dir.toPath().resolve("plugins/AnotherReports");
    }

    @AfterEach
    void stop() {
        if (console != null) console.stop();
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing the output first makes each call return only the lines its own input printed.
        output.reset();
        for (String line : lines) console.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Writes config.yml and reloads; returns what the reload printed. */
    private String config(String yaml) throws Exception {
        // The whole file is replaced, then /reports reload runs as the console.
        Files.writeString(data.resolve("config.yml"), yaml);
        return run("/reports reload");
    }

    private void insert(int count, String target) {
        // Opens a second connection to the same file beside the plugin's own. The reports come
        // from Xavier with reasons "report number 0" upward, so on a fresh database they get ids 1
        // to count.
        ReportRepository repository = new ReportRepository((AnotherReports) console.plugin);
        repository.init();
        for (int i = 0; i < count; i++) repository.insert(new Report("Xavier", target, "report number " + i));
        repository.close();
    }

    /** The stored status and the admin who handled the report. */
    private String row(int id) throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + data.resolve("reports.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT status, handled_by FROM reports WHERE id = " + id)) {
            // A null handled_by prints as "null", so an unhandled report reads "OPEN null".
            return rs.getString(1) + " " + rs.getString(2);
        }
    }

    @Test
    void enableWritesItsFilesAndBindsCommandsAndDisableClosesTheDatabase() throws Exception {
        for (String file : List.of("config.yml", "lang/en.yml", "reports.db")) assertTrue(Files.exists(data.resolve(file)), file);
        for (String command : List.of("report", "reportlist", "reporthistory", "reports")) {
            // An unbound command prints "Unknown command" instead, so each console reply proves
            // the command is registered.
            assertTrue(run("/" + command).startsWith("to CONSOLE: "), command);
        }
        Field field = AnotherReports.class.getDeclaredField("repository");
        field.setAccessible(true);
        ReportRepository repository = (ReportRepository) field.get(console.plugin);

        console.stop();
        console = null;
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("AnotherReports has been disabled."));
        // The closed connection makes the insert fail, so -1 shows that onDisable closed the
        // database.
        assertEquals(-1, repository.insert(new Report("Alice", "Bob", "flying around")));
    }

    @Test
    void reportIsStoredAndHeardByNotifyHoldersOnly() throws Exception {
        // The double space in the reason collapses to one in the notice.
        String out = run("join Alice reports.use", "join Bob", "join Mod reports.notify",
                "Alice /report Bob flying  over the spawn");
        assertTrue(out.contains("to Alice: Your report #1 on Bob has been filed."), out);
        assertTrue(out.contains("to Mod: Alice reported Bob: flying over the spawn"), out);
        // The reported player, who lacks reports.notify, gets no message.
        assertFalse(out.contains("to Bob:"), out);
        assertEquals("OPEN null", row(1));
    }

    @Test
    void reportChecks() throws Exception {
        run("join Alice reports.use", "join Bob", "join Carol reports.use");
        assertEquals("to CONSOLE: Only players can use this command.\n", run("/report Bob flying around"));
        assertTrue(run("Bob /report Alice flying around").contains("permission"));
        assertTrue(run("Alice /report Bob").contains("Usage: /report"));
        assertTrue(run("Alice /report aLICE flying around").contains("can't report yourself"));
        assertTrue(run("Alice /report Dave flying around").contains("not online"));
        // A reason padded with spaces still counts as too short.
        assertTrue(run("Alice /report Bob ab     c").contains("too short"));
        assertTrue(run("Alice /report Bob " + "x".repeat(201)).contains("too long"));

        assertTrue(run("Alice /report Bob flying around").contains("#1"));
        // The default 60-second cooldown blocks a second report from the same player.
        assertTrue(run("Alice /report Bob something else").contains("wait 60 seconds"));
        config("cooldownSeconds: 0\nmaxReportsPer10Minutes: 2");
        assertTrue(run("Alice /report Bob something else").contains("#2"));
        // With no cooldown, the limit of 2 per 10 minutes stops Alice's third report.
        assertTrue(run("Alice /report Bob a third thing").contains("at most 2 reports"));

        // The same reason from another reporter is allowed, since duplicates are checked per
        // reporter. The lower-case target then counts as the same player.
        assertTrue(run("Carol /report Bob flying around").contains("#3"));
        assertTrue(run("Carol /report bob flying around").contains("already reported"));
    }

    @Test
    void reportCompletesOnlinePlayerNames() {
        run("join Alice reports.use", "join Bob", "join bella");
        // Names match on a prefix ignoring case, so "B" gives Bob and bella, and the second
        // argument completes to nothing.
        assertEquals("completions: [Bob, bella]\n", run("tab Alice /report B"));
        assertEquals("completions: []\n", run("tab Alice /report Bob fl"));
    }

    @Test
    void listShowsOpenReportsOnPagesAndCancelsClicks() {
        // 46 open reports make two pages of 45, filling slots 0 to 44.
        insert(46, "Bob");
        run("join Alice reports.admin", "Alice /reportlist");
        String page1 = run("inv Alice");
        assertTrue(page1.startsWith("Reports (1/2)\n  0 PAPER #1 Bob [Reporter: Xavier, Target: Bob, Reason: report number 0, Status: Open"), page1);
        assertEquals(45, page1.split(" PAPER ").length - 1);
        // The first page has a next arrow in slot 53 and no previous arrow in slot 45.
        assertTrue(page1.contains("53 ARROW Next page") && !page1.contains("45 ARROW"), page1);

        String page2 = run("click Alice 53", "inv Alice");
        assertTrue(page2.startsWith("Reports (2/2)\n  0 PAPER #46 Bob"), page2);
        assertTrue(page2.contains("45 ARROW Previous page") && page2.contains("49 BOOK Page 2 of 2 [Open reports: 46]"), page2);
        String back = run("click Alice 45", "click Alice 50", "inv Alice");
        // The filler pane still in slot 50 proves the click was cancelled, since an uncancelled
        // click here empties the slot.
        assertTrue(back.startsWith("Reports (1/2)\n  0 PAPER #1 ") && back.contains("50 GRAY_STAINED_GLASS_PANE"), back);
    }

    @Test
    void detailMenuAcceptsRejectsShowsHistoryAndGoesBack() throws Exception {
        // 45 older reports push the next report, Bob's on Carol, to #46, the first item on page 2.
        insert(45, "Dave");
        run("join Alice reports.admin", "join Bob reports.use", "join Carol", "Bob /report Carol flying around");
        assertTrue(run("Alice /reportlist", "click Alice 53", "click Alice 0", "inv Alice").startsWith("Report #46\n"));
        // Slot 22 of the detail menu goes back to the page the report was opened from.
        assertTrue(run("click Alice 22", "inv Alice").startsWith("Reports (2/2)\n"));

        String history = run("click Alice 0", "click Alice 15");
        assertTrue(history.contains("to Alice: Reports on Carol (page 1 of 1):\nto Alice: #46 Open"), history);

        String accepted = run("Alice /reportlist", "click Alice 53", "click Alice 0", "click Alice 11", "inv Alice");
        assertTrue(accepted.contains("to Alice: Report #46 on Carol accepted."), accepted);
        assertTrue(accepted.contains("to Bob: Your report on Carol has been accepted."), accepted);
        // The admin's menu is closed, leaving only the player's own crafting inventory.
        assertTrue(accepted.endsWith("Crafting\n"), accepted);
        assertEquals("ACCEPTED Alice", row(46));

        // With #46 handled, only the 45 Dave reports stay open, so a single page shows with #1 in
        // slot 0, and slot 13 rejects it.
        assertTrue(run("Alice /reportlist", "click Alice 0", "click Alice 13").contains("to Alice: Report #1 rejected."));
        assertEquals("REJECTED Alice", row(1));
    }

    @Test
    void historyPagesNewestFirst() {
        insert(12, "Bob");
        run("join Alice reports.admin", "join Eve");
        String page1 = run("Alice /reporthistory Bob");
        assertTrue(page1.startsWith("to Alice: Reports on Bob (page 1 of 2):\nto Alice: #12 Open"), page1);
        assertEquals(11, page1.split("\n").length);
        assertTrue(run("Alice /reporthistory bob 2").matches("(?s).*page 2 of 2.*#2 Open.*#1 Open.*"));
        // A page past the end shows the last page.
        assertTrue(run("Alice /reporthistory bob 7").contains("page 2 of 2"));
        assertTrue(run("Alice /reporthistory Nobody").contains("There are no reports on Nobody."));
        assertTrue(run("Alice /reporthistory Bob two").contains("Usage: /reporthistory"));
        assertTrue(run("Alice /reporthistory").contains("Usage: /reporthistory"));
        assertTrue(run("Eve /reporthistory Bob").contains("permission"));
        // Only names starting with e, in any case, are offered, so Alice is left out.
        assertEquals("completions: [Eve]\n", run("tab Alice /reporthistory e"));
    }

    @Test
    void reloadReadsTheChosenLanguageWithEnglishForMissingKeys() throws Exception {
        // A language file with one key, so every other key must come from the bundled English.
        Files.writeString(data.resolve("lang/xx.yml"), "reload-success: Neu geladen\n");
        assertEquals("completions: [reload]\n", run("join Alice", "tab Alice /reports re"));
        assertEquals("to CONSOLE: Neu geladen\n", config("language: xx"));
        // The usage text is missing from xx.yml and falls back to English.
        assertEquals("to CONSOLE: Usage: /reports reload\n", run("/reports"));

        String out = config("language: zz");
        // An unknown language logs a warning and falls back to en.
        assertTrue(out.contains("lang/zz.yml not found") && out.endsWith("to CONSOLE: Config and language reloaded.\n"), out);
    }

    @Test
    void webhookPostsNewReportsOnlyWithAUrl() throws Exception {
        ByteArrayOutputStream posted = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, and each posted body is printed as one line.
        HttpServer hook = WebhookEndpoint.start(0, new PrintStream(posted, true, StandardCharsets.UTF_8));
        try {
            config("cooldownSeconds: 0\ndiscordWebhookUrl: http://localhost:" + hook.getAddress().getPort() + "/");
            run("join Alice reports.use", "join Bob", "Alice /report Bob flying \"high\"");
            assertEquals("{\"embeds\":[{\"title\":\"New report #1\",\"description\":\"Alice reported Bob: flying \\\"high\\\"\",\"color\":16755200}]}\n",
                    posted.toString(StandardCharsets.UTF_8));

            config("cooldownSeconds: 0\ndiscordWebhookUrl: ''");
            assertTrue(run("Alice /report Bob something else").contains("#2"));
            // A blank URL posts nothing, so the second report adds no line.
            assertEquals(1, posted.toString(StandardCharsets.UTF_8).split("\n").length);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            hook.stop(0);
        }
    }
}
