package net.dalnovan.scratch;

import static net.dalnovan.testsupport.EiiStandIn.await;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.ui.element.incident.file.FileListController;
import net.dalnovan.testsupport.EiiStandIn;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.IncidentOfTwo;

import org.junit.jupiter.api.Test;

class E4CtxScratchTest {
    @Test
    void ctx() throws Exception {
        EiiStandIn s = EiiStandIn.get();
        Collaboration c = IncidentOfTwo.start(s, "Ctx");
        EiiStandIn.as(s.bob);
        ListView<?> list = Fx.call(() -> {
            Parent root = FileListController.create(c).getFirst();
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 340, 200));
            stage.setX(10); stage.setY(10);
            stage.show();
            return (ListView<?>) root.lookup(".list-view");
        });
        EiiStandIn.as(s.alice);
        Path f = Files.writeString(Files.createTempDirectory("x").resolve("a.txt"), "x");
        s.alice.getInviteManager().shareFile(c.getUuid(), f.toFile());
        await(() -> Fx.call(() -> list.getItems().size()) == 1, 15);
        Thread.sleep(500);
        System.out.println("CELLS " + Fx.call(() -> list.lookupAll(".list-cell").stream()
                .map(n -> ((ListCell<?>) n).getItem() + " menu=" + ((ListCell<?>) n).getContextMenu()).toList()));
        Fx.run(() -> {
            ListCell<?> cell = (ListCell<?>) list.lookupAll(".list-cell").stream().filter(n -> ((ListCell<?>) n).getItem() != null).findFirst().orElseThrow();
            Bounds b = cell.localToScreen(cell.getBoundsInLocal());
            Robot r = new Robot();
            r.mouseMove(b.getMinX() + 20, b.getMinY() + 8);
            r.mouseClick(MouseButton.SECONDARY);
        });
        Thread.sleep(1000);
        System.out.println("WINDOWS " + Fx.call(() -> Window.getWindows().stream().map(w -> w.getClass().getSimpleName() + ":" + w.isShowing()).toList()));
    }
}
