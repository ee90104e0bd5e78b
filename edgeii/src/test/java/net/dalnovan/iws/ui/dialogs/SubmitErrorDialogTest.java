/*
 * Checks the error-report dialog's two steps without the save chooser. open builds the dialog body
 * as show does and reads the names in its log list. zipTo calls the private compress method by
 * reflection with a target file. The first test writes two log files and a subdirectory into the
 * configured log folder, then expects only the files to be listed and zipped byte for byte. The
 * second test starts with no log folder and expects an empty list, a readable empty zip, and false
 * when the target's parent directory does not exist.
 */
package net.dalnovan.iws.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.scene.Node;
import javafx.scene.control.ListView;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The error report lists the log files and zips them into the file the user picked. */
class SubmitErrorDialogTest {

    /**
     * JUnit gives each test a fresh directory, used as the application base so config and log
     * folder start empty.
     */
    @TempDir
    Path base;

    /** Builds the dialog body as show() does; returns the listed names. */
    private static List<String> open(SubmitErrorDialog dialog) throws Exception {
        return Fx.call(() -> {
            Node body = dialog.buildStage();
            return List.copyOf(((ListView<String>) body.lookup("#logListView")).getItems());
        });
    }

    /** The zip step that onOk runs after the save chooser closes. */
    private static boolean zipTo(SubmitErrorDialog dialog, File target) throws Exception {
        // compress is private, so it is reached by reflection. Any exception it throws reaches the
        // test wrapped in InvocationTargetException.
        Method compress = SubmitErrorDialog.class.getDeclaredMethod("compress", File.class);
        compress.setAccessible(true);
        return (Boolean) compress.invoke(dialog, target);
    }

    @Test
    void logFilesAreListedAndZipped() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        Path logs = Files.createDirectories(Path.of(ac.getConfig().getLogDir()));
        // 20,000 bytes from a fixed seed make a large, non-text file, so the byte-for-byte
        // comparison below covers binary content and not just a short text line.
        byte[] older = new byte[20_000];
        new Random(7).nextBytes(older);
        Files.write(logs.resolve("edgeii-1.log"), older);
        Files.writeString(logs.resolve("edgeii.log"), "started\n");
        // A subdirectory inside the log folder; it must appear neither in the list nor in the zip.
        Files.createDirectories(logs.resolve("archive"));
        Fx.start();
        SubmitErrorDialog dialog = Fx.call(() -> new SubmitErrorDialog(null));

        // Compared as sets, so the order of the listing is not part of the check.
        assertEquals(Set.of("edgeii-1.log", "edgeii.log"), Set.copyOf(open(dialog)));
        File report = base.resolve("report.zip").toFile();
        assertTrue(zipTo(dialog, report));
        Map<String, byte[]> zipped = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(report.toPath()))) {
            // Each entry is read fully before moving to the next. Entry names must be the bare
            // file names, with no folder path.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                zipped.put(e.getName(), in.readAllBytes());
            }
        }
        assertEquals(Set.of("edgeii-1.log", "edgeii.log"), zipped.keySet());
        assertArrayEquals(older, zipped.get("edgeii-1.log"));
        assertEquals("started\n", new String(zipped.get("edgeii.log")));
    }

    @Test
    void noLogFolderGivesAnEmptyReportAndAnUnwritableTargetFails() throws Exception {
        TestApp.start(base);
        Fx.start();
        SubmitErrorDialog dialog = Fx.call(() -> new SubmitErrorDialog(null));
        assertEquals(List.of(), open(dialog));
        File report = base.resolve("empty.zip").toFile();
        assertTrue(zipTo(dialog, report));
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(report.toPath()))) {
            // A zip with no entries must still be readable: getNextEntry returns null straight
            // away.
            assertEquals(null, in.getNextEntry());
        }
        // The no-such-dir folder is never created, so compress must return false rather than
        // throw.
        assertFalse(zipTo(dialog, base.resolve("no-such-dir").resolve("r.zip").toFile()));
    }
}
