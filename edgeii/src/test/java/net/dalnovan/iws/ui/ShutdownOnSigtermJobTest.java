/*
 * Launches the program in a separate JVM with a fresh base folder and waits in its logs until it
 * reaches the login window. It then sends SIGTERM and checks three things: the process ends with
 * status 143, the shutdown messages are logged, and application.ui.properties now holds the
 * language. Both the server URL and the update URL point at a port that was just freed, so nothing
 * answers and the run stops at login. read gathers a file's text, or that of every file in a
 * folder, and returns empty text on any error so polling can start before the logs exist.
 */
package net.dalnovan.iws.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.dalnovan.testsupport.EdgeIIRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edge II started as users start it (net.dalnovan.iws.Dalnovan
 * in its own process) and ended with SIGTERM at its login window: MainApp's shutdown hook runs
 * ApplicationContext.shutdown, which writes the settings, the language among them.
 */
class ShutdownOnSigtermJobTest {

    @Test
    @Timeout(120)
    void sigtermRunsTheShutdownAndSavesTheSettings(@TempDir Path base) throws Exception {
        // Binding port 0 lets the system pick a free port; closing the socket at once leaves a
        // port where connections are refused.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        // No server answers there: the program stops at its login window.
        Files.createDirectories(base.resolve(".properties"));
        // The backslashes before the colons follow properties-file escaping; loading reads them
        // back as plain colons.
        Files.writeString(base.resolve(".properties").resolve("update.config.properties"),
                "update.repo.url=https\\://127.0.0.1\\:" + closed + "/update.json\n");
        // The shipped log4j2.xml, not the test one on this class path: log4j must leave the
        // program's own shutdown hook its logger.
        Process edge = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=log4j2.xml",
                "-cp", System.getProperty("java.class.path"), "net.dalnovan.iws.Dalnovan",
                "-BaseDir", base.toString(), "-ServerUrl", "http://127.0.0.1:" + closed)
                .redirectErrorStream(true).redirectOutput(base.resolve("out.txt").toFile()).start();
        try {
            Path log = base.resolve("logs");
            // Polls the logs folder for up to 60 seconds until the login window is reported.
            EdgeIIRun.await(() -> read(log).contains("Showing login dialog..."), 60);
            Path ui = base.resolve(".properties").resolve("application.ui.properties");
            // The settings file must not exist yet, so its presence after the signal shows the
            // shutdown wrote it.
            assertFalse(Files.exists(ui));

            // On Unix-like systems Process.destroy sends SIGTERM, which lets the child JVM run its
            // shutdown hooks.
            edge.destroy(); // SIGTERM
            assertTrue(edge.waitFor(30, TimeUnit.SECONDS));
            // 143 is 128 plus SIGTERM's signal number 15, the status a JVM exits with when that
            // signal ends it.
            assertEquals(143, edge.exitValue());
            assertTrue(read(log).contains("SIGTERM received, shutting down..."));
            assertTrue(read(log).contains("Shutting down context..."));
            // The file's whole text is the failure message, so a failed check shows what was
            // written.
            assertTrue(read(ui).contains("localization.lang=en"), read(ui));
        } finally {
            // Kills the child if an assertion failed before it exited, so it cannot outlive the
            // test.
            edge.destroyForcibly();
        }
    }

    /** A file's text, or that of the log files in a folder. */
    private static String read(Path file) {
        // A folder is read as all of its regular files appended one after another, in the order
        // Files.list gives them.
        try (Stream<Path> logs = Files.isDirectory(file) ? Files.list(file) : Stream.of(file)) {
            StringBuilder text = new StringBuilder();
            for (Path f : logs.filter(f -> Files.isRegularFile(f)).toList()) {
                text.append(Files.readString(f));
            }
            return text.toString();
        } catch (Exception e) {
            // Any failure, such as a folder or file that does not exist yet, reads as empty text,
            // so a poll simply tries again.
            return "";
        }
    }
}
