/*
 * Controller for a collapsible titled pane whose header shows an icon and a bound title, holding
 * one content widget paired with its controller. create loads the pane from FXML, installs the
 * content, binds the title label and sets the icon. After that, disable and dispose calls are
 * passed on to the content controller. Replacing the content or disposing this controller disposes
 * the current content controller, so this controller is responsible for it.
 */
package net.dalnovan.iws.ui.element.incident;

import java.io.IOException;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.MemberState;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.audio.AudioController;

public class IncidentExpandBarController implements DisposableController {

    @FXML
    private Label expandBarTitleLabel;
    @FXML
    private ImageView expandBarIcon;
    @FXML
    private TitledPane titlePane;

    /**
     * The content node and its controller. Either may be null, and both are checked before use.
     */
    private Pair2<? extends Node, ? extends ExpandBarContentController> mWidget;

    public static Pair2<TitledPane, IncidentExpandBarController> create(
            Pair2<? extends Node, ? extends ExpandBarContentController> content,
            StringBinding titleBinder,
            Image icon
    ) throws IOException {
        // The leading slash makes the path absolute on the classpath, so the class used to resolve
        // it does not affect the result.
        final FXMLLoader loader = new FXMLLoader(AudioController.class.getResource("/layout/incident/expand_bar.fxml"));
        final TitledPane pane = loader.load();
        final IncidentExpandBarController controller = loader.getController();
        controller.setContent(content);
        // Once bound, the label follows titleBinder, and setting its text directly would throw.
        controller.textProperty().bind(titleBinder);
        controller.setIcon(icon);
        return new Pair2<>(pane, controller);
    }

    public static StringBinding createMemberStringBinding(ApplicationContext context,
                                                          String collaborationUuid) {
        // Supplies the arguments for the expand_bar_members message as accepted count first, then
        // total. For example, three members with two in the ACCEPTED state give {2, 3}.
        return LocaleManager.bindMessage("expand_bar_members", () -> {
            final List<Member> members = context.getClient().getCollaborationsManager()
                    .getCollaborationMembers(collaborationUuid).get();
            int total = 0, accepted = 0;
            for (final Member member : members) {
                if (member.getState() == MemberState.ACCEPTED) {
                    ++accepted;
                }
                ++total;
            }
            return new Object[] {accepted, total};
        });
    }

    @FXML
    private void initialize() {
    }

    public void setExpanded(boolean value) {
        titlePane.setExpanded(value);
    }

    public void setDisabled(boolean disabled) {
        titlePane.setDisable(disabled);
        // Disabling the pane alone does not reach the content controller's own logic, so the flag
        // is also forwarded to it.
        if (mWidget != null && mWidget.getSecond() != null) {
            mWidget.getSecond().setDisabled(disabled);
        }
    }

    public void setIcon(Image icon) {
        expandBarIcon.setImage(icon);
    }

    @Override
    public void dispose() {
        if (mWidget != null && mWidget.getSecond() != null) {
            mWidget.getSecond().dispose();
        }
    }

    public void setContent(Pair2<? extends Node, ? extends ExpandBarContentController> widget) {
        // The outgoing content controller is disposed before being replaced, so it releases what
        // it holds. Passing a null widget would throw at getFirst.
        if (mWidget != null && mWidget.getSecond() != null) {
            mWidget.getSecond().dispose();
        }
        mWidget = widget;
        titlePane.setContent(widget.getFirst());
    }

    private StringProperty textProperty() {
        return expandBarTitleLabel.textProperty();
    }
}
