/*
 * Alice shares a plain file at once and a shell script only after the warning dialog's Share
 * button is pressed. Bob's file manager and a file list window built for him must both show the
 * two files, and his unseen flag clears on markFilesSeen. Bob downloads the plan and gets
 * byte-equal content, with its state going from AVAILABLE to DOWNLOADED. When alice unshares it,
 * it must leave both managers and bob's list. Each wait is bounded at 15 seconds through await.
 */
package net.dalnovan.iws.app;

import static net.dalnovan.testsupport.EiiStandIn.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.eii.client.event.media.FileSharedEvent;
import net.dalnovan.iws.ui.dialogs.FileTransferDirection;
import net.dalnovan.iws.ui.dialogs.FileWarningDialog;
import net.dalnovan.iws.ui.element.incident.file.FileListController;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.IncidentOfTwo;

import org.junit.jupiter.api.Test;

/**
 * Alice shares files through the file manager (AC.getInviteManager()), a warned one only after
 * the warning dialog's Share; bob sees them in his file list, downloads one with equal content;
 * alice unshares it and it leaves bob's list.
 */
class FileSharingJobTest {

    /**
     * Labels are sorted, so the comparison does not depend on the order in which files arrived.
     */
    private static List<String> labels(FileSharing files, Collaboration c) {
        return files.getFileMedia2(c.getUuid()).stream().map(FileMedia::getLabel).sorted().toList();
    }

    private static FileMedia file(FileSharing files, Collaboration c, String label) {
        // Throws NoSuchElementException when no file has that label, failing the test at the
        // lookup.
        return files.getFileMedia2(c.getUuid()).stream().filter(f -> f.getLabel().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void shareWarnDownloadUnshare() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        Collaboration c = IncidentOfTwo.start(s, "Files");
        Path dir = Files.createTempDirectory("e8");
        // 300,000 bytes from a seed of 8, so the content is the same on every run and can be
        // compared after download.
        byte[] content = new byte[300_000];
        new Random(8).nextBytes(content);
        File plan = Files.write(dir.resolve("plan.pdf"), content).toFile();
        File script = Files.writeString(dir.resolve("run.sh"), "echo hi\n").toFile();

        // the warn and block lists: case-sensitive name endings, both asking first
        assertFalse(FileWarningDialog.isWarnedOrBlocked(plan.getAbsolutePath()));
        assertTrue(FileWarningDialog.isWarnedOrBlocked(script.getAbsolutePath()));
        assertTrue(FileWarningDialog.isWarnedOrBlocked("/tmp/setup.EXE"));
        assertFalse(FileWarningDialog.isWarnedOrBlocked("/tmp/run.Sh"));

        // The list is built after switching to bob, so the window reflects bob's side of the
        // incident.
        EiiStandIn.as(s.bob);
        ListView<?> bobList = Fx.call(() -> {
            Parent root = FileListController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 340, 200));
            stage.show();
            // Looks up the first node with the list-view style class in the new window.
            return (ListView<?>) root.lookup(".list-view");
        });

        // alice shares the plain file at once, the script through the warning dialog (as FileListController does)
        EiiStandIn.as(s.alice);
        FileSharing alice = s.alice.getInviteManager();
        alice.shareFile(c.getUuid(), plan);
        Fx.run(() -> {
            FileWarningDialog dialog = new FileWarningDialog(new Stage(), FileTransferDirection.UPLOAD);
            // The script is shared only from the grant listener, so nothing is uploaded unless
            // Share is pressed.
            dialog.setGrantListener(() -> alice.shareFile(c.getUuid(), script));
            dialog.show();
        });
        // Finds the dialog by its message text and presses the button labelled Share.
        EiiStandIn.press("This file type can harm other computers. Do you want to share it anyway?", "Share");
        // Counts only FileSharedEvents without an error: both the plan and the script must have
        // succeeded.
        await(() -> s.aliceEvents.of(FileSharedEvent.class).stream().filter(e -> !e.hasError()).count() == 2, 15);

        FileSharing bob = s.bob.getInviteManager();
        await(() -> labels(bob, c).equals(List.of("plan.pdf", "run.sh")), 15);
        // The window's item count is read on the FX thread, since the list belongs to it.
        await(() -> Fx.call(() -> bobList.getItems().size()) == 2, 15);
        assertTrue(bob.hasUnseenFiles(c.getUuid()));
        bob.markFilesSeen(c.getUuid());
        assertFalse(bob.hasUnseenFiles(c.getUuid()));

        // bob downloads the plan: same bytes
        FileMedia shared = file(bob, c, "plan.pdf");
        assertEquals(FileState.AVAILABLE, shared.getFileState());
        File target = dir.resolve("bob-plan.pdf").toFile();
        CompletableFuture<File> done = new CompletableFuture<>();
        EiiStandIn.as(s.bob);
        // The callback completes the future with the written file, so the next line waits up to 15
        // seconds and checks it is the requested target.
        bob.download(shared, target, done::complete);
        assertEquals(target, done.get(15, TimeUnit.SECONDS));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // The state changes on the same FileMedia object that bob's manager handed out.
        assertEquals(FileState.DOWNLOADED, shared.getFileState());

        // alice unshares it: gone from bob's manager and list
        EiiStandIn.as(s.alice);
        // Alice unshares her own FileMedia for the plan, looked up in her own manager rather than
        // bob's.
        alice.unshare(file(alice, c, "plan.pdf"));
        await(() -> labels(bob, c).equals(List.of("run.sh")) && labels(alice, c).equals(List.of("run.sh")), 15);
        await(() -> Fx.call(() -> bobList.getItems().size()) == 1, 15);
    }
}
