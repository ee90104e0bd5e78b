/*
 * Creates a logs folder under a temporary runtime directory and points SystemArgs at it. The test
 * then checks that the submit-error dialog lists only the log files. The private compress method
 * is reached by reflection and given a target without extension. The resulting archive is read
 * back entry by entry to compare names and contents.
 */
package net.dalnovan.iws.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.Node;
import javafx.scene.control.ListView;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help > Submit error report lists the log files and zips them to the chosen file. */
class SubmitErrorReportTest {

    @TempDir
    Path mDir;

    @BeforeAll
    static void toolkit() throws Exception {
        // The toolkit is started once for the class; each test still gets its own temporary
        // directory.
        Fx.start();
    }

    @Test
    void reportListsTheLogFilesAndZipsThemUnderTheirNames() throws Exception {
        Path runtime = mDir.resolve("runtime");
        Path logs = Files.createDirectories(runtime.resolve("logs"));
        // The non-ASCII text checks that contents survive zipping byte for byte when read back as
        // UTF-8.
        Files.writeString(logs.resolve("edge.log"), "edge läuft\n");
        Files.writeString(logs.resolve("edge.log.1"), "older\n");
        Files.writeString(logs.resolve("map.log"), "map\n");
        // This file sits in the same folder but must be left out: only the three .log files are
        // expected.
        Files.writeString(logs.resolve("notes.txt"), "not a log\n");
        ApplicationContext.put(SystemArgs.class,
                SystemArgs.parseSystemArguments(new String[] {"-runtimedir", runtime.toString()}));

        SubmitErrorDialog dialog = new SubmitErrorDialog(null);
        Node content = Fx.call(dialog::getContentArea);
        ListView<?> listed = (ListView<?>) content.lookup("#logListView");
        assertEquals(3, listed.getItems().size());
        assertTrue(listed.getItems().containsAll(java.util.List.of("edge.log", "edge.log.1", "map.log")));

        // the file the save chooser returned, without the extension the user left off
        Method compress = SubmitErrorDialog.class.getDeclaredMethod("compress", File.class);
        compress.setAccessible(true);
        // compress returns true on success, and the archive appears as report.zip beside the given
        // path, so the method adds the extension itself.
        assertEquals(true, compress.invoke(dialog, mDir.resolve("report").toFile()));

        Map<String, String> zipped = new TreeMap<>();
        try (ZipFile zip = new ZipFile(mDir.resolve("report.zip").toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Each entry is named by the bare file name, with no folder, and its bytes are
                // decoded as UTF-8 for comparison.
                zipped.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Map.of("edge.log", "edge läuft\n", "edge.log.1", "older\n", "map.log", "map\n"), zipped);
    }
}
