/*
 * Input dialog that asks the search manager to create a search list and then waits for the
 * backend's answer instead of finishing at once. It registers with the edge context as a listener
 * for search-updated and search-failure events. A failure whose name equals the entered name
 * finishes the dialog through base OK handling. An update whose name contains the entered name
 * opens a modify-search dialog for it and then finishes. The listener is removed on the first
 * matching event or on close, and both reactions run through UiRunner.run.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.smartlist.ModifySearchDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SearchFailureEvent;
import net.dalnovan.iws_desktop_context.backend.event.SearchUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.SearchManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewSearchDialog extends TitleInputDialog implements EventListener {
    private static Logger LOGGER = LogManager.getLogger(NewSearchDialog.class);

    private Stage mParent;
    private EdgeContext mEdgeContext;
    /**
     * Null until OK is pressed with non-blank text. Because StringUtils.equals treats two nulls as
     * equal, a failure event that carries no name matches while this is still null.
     */
    private String mSearchName;

    /**
     * Registers as a listener here. It is removed when a matching result event arrives or the
     * dialog closes.
     */
    public NewSearchDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
        mParent = parent;
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        if (mEdgeContext != null) {
            mEdgeContext.addEventLisntener(this);
        }
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        textPropertyTitle(I18N.createStringBinding("menu_create_new_search_list"));
        setHelpVisible(true);
    }

    @Override
    public void onOkPressed() {
        // With a context, OK only sends the request, and the dialog stays open until onEvent sees
        // a match. Without one, base OK handling runs at once.
        if (!isInputBlank()) {
            mSearchName = getTextInput();
            if (mEdgeContext != null) {
                LOGGER.debug("Creating new Search list: " + mSearchName);
                final SearchManager searchManager = mEdgeContext.getWorkspaceContext().getSearchManager();
                // Pressing OK again before a result arrives sends another request and replaces
                // mSearchName.
                searchManager.createSearchList(mSearchName);
            } else {
                super.onOkPressed();
            }
        }
    }

    @Override
    public void onHelpPressed() {
        HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.NEW_SEARCH);
        helpDialog.show();
        super.onHelpPressed();
    }

    @Override
    public void close() {
        // The listener may already have been removed by onEvent by the time close runs.
        if (mEdgeContext != null) {
            mEdgeContext.removeEventListener(this);
        }
        super.close();
    }

    @Override
    public void onEvent(final Event event) {
        switch (event.getEventType()) {
            case SearchFailureEvent:
                SearchFailureEvent failureEvent = (SearchFailureEvent) event;
                // Exact, null-safe name match.
                if (StringUtils.equals(failureEvent.getSearchName(), mSearchName)) {
                    // The listener is removed before the UI task is queued, so later events are
                    // not handled.
                    mEdgeContext.removeEventListener(this);
                    UiRunner.run(() -> {
                        super.onOkPressed();
                    });
                }
                break;
            case SearchUpdatedEvent:
                SearchUpdatedEvent updatedEvent = (SearchUpdatedEvent)event;
                // Substring match. Example: an entered name "Fire" also matches an update for
                // "Fire East".
                if (mSearchName != null && updatedEvent.getSearchName() != null && updatedEvent.getSearchName().contains(mSearchName)) {
                    mEdgeContext.removeEventListener(this);
                    UiRunner.run(() -> {
                        // The modify dialog uses the same parent stage and is shown before this
                        // dialog's base OK handling runs.
                        ModifySearchDialog modifySearchDialog = new ModifySearchDialog(mParent, mSearchName);
                        modifySearchDialog.show();
                        super.onOkPressed();
                    });
                }
                break;
            default:
                LOGGER.debug("Unhandled event type: " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.SearchUpdatedEvent);
        eventTypes.add(EventType.SearchFailureEvent);
        return eventTypes;
    }
}
