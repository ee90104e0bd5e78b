/*
 * Checks how launch options become settings and that only one instance can run per base folder.
 * The parse cases pass argument arrays to AppConfig.parseArgs and read the getters. Warnings stay
 * queued in AppConfig until flushMessages hands them to a logger, and flushedMessages turns that
 * output into text. The lock case runs main in a child JVM that holds the lock on a temporary
 * folder, tries the same lock from this JVM, and takes it once the child is gone.
 */
package net.dalnovan.iws.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.engine.RenderingMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Launch options (AppConfig.parseArgs) and the single-instance guard (InstanceLock). */
class AppStartTest {

    @TempDir
    Path dir;

    @Test
    void optionsGivenOnTheCommandLineConfigureTheProgram() {
        // Option names match regardless of case (basedir, SERVERURL, Headless), as do the booleans
        // "false" and "TRUE". CacheDir keeps any string, here a URL.
        AppConfig c = AppConfig.parseArgs(new String[] {"-basedir", "/opt/b", "-SERVERURL", "https://eii.test",
                "-Headless", "false", "-RenderingMode", "1", "-CacheDir", "https://ems.test", "-VerboseLogging", "TRUE"});
        assertEquals("/opt/b", c.getBaseDir());
        // The log folder, settings file and browser data folder are all derived from the base
        // folder, so -BaseDir /opt/b moves all three.
        assertEquals("/opt/b" + File.separator + "logs", c.getLogDir());
        assertEquals("/opt/b" + File.separator + ".properties", c.getSettingsFile());
        assertEquals("/opt/b" + File.separator + ".jxbrowser" + File.separator + "data", c.getDataDir());
        assertEquals("https://eii.test", c.getServerUrl());
        assertFalse(c.isHeadless());
        assertEquals(RenderingMode.OFF_SCREEN, c.getRenderingMode());
        assertEquals("https://ems.test", c.getCacheDir());
        assertTrue(c.isVerboseLogging());
    }

    @Test
    void unknownOptionIsWarnedAndItsValueNotConsumed() {
        // Drains messages left queued by earlier parses into a logger nobody reads, so the capture
        // below holds only this parse's warning.
        AppConfig.flushMessages(LogManager.getLogger("discard"));
        AppConfig c = AppConfig.parseArgs(new String[] {"-Bogus", "-BaseDir", "/b1"});
        assertEquals("/b1", c.getBaseDir());
        assertTrue(flushedMessages().contains("WARN Unknown option: 'bogus'"));
        // the value after an unknown option is a non-option: parsing stops there
        c = AppConfig.parseArgs(new String[] {"--BaseDir", "/b2", "-ServerUrl", "https://x.test"});
        // Parsing stopped at "/b2", so neither option took effect and both values are the
        // defaults.
        assertEquals("https://server.example", c.getServerUrl());
        assertTrue(c.getBaseDir().endsWith(File.separator + "Acme" + File.separator + "LNK360"));
    }

    @Test
    void systemPropertyOverridesCommandLine() {
        System.setProperty("iws.BaseDir", "/from-jvm");
        try {
            assertEquals("/from-jvm", AppConfig.parseArgs(new String[] {"-BaseDir", "/from-cli"}).getBaseDir());
        } finally {
            // Cleared in finally so a failed assertion still leaves the property unset for the
            // other tests.
            System.clearProperty("iws.BaseDir");
        }
    }

    @Test
    void defaultsAndRejectedValues() {
        AppConfig c = AppConfig.parseArgs(new String[] {"-RenderingMode", "7", "-AutoLaunch", "yes"});
        // 7 selects no rendering mode, so HARDWARE_ACCELERATED stays. Likewise "yes" is not taken
        // as a boolean and AutoLaunch stays false.
        assertEquals(RenderingMode.HARDWARE_ACCELERATED, c.getRenderingMode());
        assertFalse(c.isAutoLaunch());
        assertTrue(c.isHeadless());
        assertNull(c.getCacheDir());
        assertFalse(c.isVerboseLogging());
        assertEquals("https://server.example", c.getServerUrl());
        assertEquals(System.getProperty("user.home") + File.separator + "Acme" + File.separator + "LNK360", c.getBaseDir());
    }

    @Test
    void secondInstanceOnTheSameBaseDirIsRefused() throws Exception {
        // Runs the same Java executable, or "java" if it is unknown, with this class path and main
        // below. Stderr is merged so one reader drains all the child's output.
        Process first = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), AppStartTest.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream()));
            String line;
            // Stops on the marker or at end of stream. If the child prints locked:false or dies,
            // line ends as null and the assertion fails.
            while ((line = out.readLine()) != null && !line.equals("locked:true")) {
                // skip the first instance's log output
            }
            assertEquals("locked:true", line);
            AppConfig config = AppConfig.parseArgs(new String[] {"-BaseDir", dir.toString()});
            InstanceLock second = new InstanceLock(config);
            assertFalse(second.acquire());
            assertFalse(second.isLocked());
            AppConfig other = AppConfig.parseArgs(new String[] {"-BaseDir", dir.resolve("other").toFile().getPath()});
            // The folder must exist before acquire because the lock file ml.lock is created inside
            // it.
            dir.resolve("other").toFile().mkdirs();
            assertTrue(new InstanceLock(other).acquire());
        } finally {
            // destroy kills the child, and the bounded wait lets its lock be released before the
            // same folder is tried again.
            first.destroy();
            first.waitFor(10, TimeUnit.SECONDS);
        }
        InstanceLock afterExit = new InstanceLock(AppConfig.parseArgs(new String[] {"-BaseDir", dir.toString()}));
        assertTrue(afterExit.acquire());
        // A repeated acquire by the holder still reports true.
        assertTrue(afterExit.acquire());
        assertTrue(new File(dir.toFile(), "ml.lock").isFile());
    }

    /** The first instance, run in its own JVM: holds the lock until killed. */
    public static void main(String[] args) throws Exception {
        InstanceLock lock = new InstanceLock(AppConfig.parseArgs(new String[] {"-BaseDir", args[0]}));
        System.out.println("locked:" + lock.acquire());
        // Flushed at once so the parent's readLine sees the marker while this JVM sleeps holding
        // the lock.
        System.out.flush();
        Thread.sleep(60_000);
    }

    private static String flushedMessages() {
        StringWriter out = new StringWriter();
        LoggerContext ctx = LoggerContext.getContext(false);
        // Writes only level and message into the StringWriter, matching the text "WARN Unknown
        // option: ..." that the check expects.
        WriterAppender appender = WriterAppender.createAppender(
                PatternLayout.newBuilder().withPattern("%level %m%n").build(), null, out, "options", false, true);
        appender.start();
        // Additivity is off so captured messages do not also reach the root logger's appenders.
        LoggerConfig logger = new LoggerConfig("options.test", Level.ALL, false);
        logger.addAppender(appender, null, null);
        ctx.getConfiguration().addLogger("options.test", logger);
        // Makes the new logger take effect before flushMessages logs through it.
        ctx.updateLoggers();
        AppConfig.flushMessages(LogManager.getLogger("options.test"));
        return out.toString();
    }
}
