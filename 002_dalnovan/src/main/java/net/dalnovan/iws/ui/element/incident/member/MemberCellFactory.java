/*
 * Creates a MemberListCell, bound to the controller's collaboration, for each cell the member
 * ListView requests. It remembers every cell it makes so that disposeCells can dispose them all at
 * once and then drop the references.
 */
package net.dalnovan.iws.ui.element.incident.member;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import net.dalnovan.eii.client.data.Member;
import net.dalnovan.iws.ui.element.incident.member.MemberListController.MemberListCell;

/**
 * Member Cell Factory
 */
class MemberCellFactory implements Callback<ListView<Member>, ListCell<Member>> {

    private MemberListController controller;
    private final List<MemberListCell> cells;

    public MemberCellFactory(MemberListController controller) {
        this.controller = controller;
        this.cells = new ArrayList<>();
    }

    @Override
    public ListCell<Member> call(ListView<Member> memberListView) {
        MemberListCell cell = new MemberListCell(controller.mCollaboration);
        // Keeping each cell here is what lets disposeCells reach it later; cells created after a
        // disposal are tracked again from an empty list.
        this.cells.add(cell);

        return cell;
    }

    public final void disposeCells() {
        for (MemberListCell c : this.cells) {
            c.dispose();
        }
        this.cells.clear();
    }
}
