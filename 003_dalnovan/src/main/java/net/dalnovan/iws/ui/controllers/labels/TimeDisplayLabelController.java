/*
 * Runs a clock shown as the text of a menu header, with radio items to switch between the local
 * zone and GMT. Initialization subscribes to EdgeContext events, starts a background worker that
 * rewrites the text every two seconds, and builds the menu. Picking a menu item only calls
 * EdgeContext.setTimeZone; the worker's zone changes when a TimeZoneEvent reaches onEvent. A
 * LogoutEvent stops the worker and unsubscribes this controller, so initialize must have run
 * before any event arrives.
 */
package net.dalnovan.iws.ui.controllers.labels;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javafx.fxml.FXML;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.TimeZoneEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeDisplayLabelController implements EventListener
{
    private static final Logger LOGGER = LogManager.getLogger(TimeDisplayLabelController.class);

    /**
     * One group holds both radio items, so selecting one deselects the other.
     */
    private final ToggleGroup mToggleGroup = new ToggleGroup();
    /**
     * Keyed by zone ID so the item for the current zone can be checked. If the local zone ID were
     * itself "GMT", the second put would replace the first entry.
     */
    private final Map<String, RadioMenuItem> mRadioMenuMap = new HashMap<>();
    @FXML
    private Menu timeChangeMenu;

    private EdgeContext mEdgeContext;
    private LabelTimeThread mTimeThread;

    @FXML
    private void initialize()
    {
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mEdgeContext.addEventLisntener(this);

        TimeZone timeZone = mEdgeContext.getTimeZone();
        mTimeThread = new LabelTimeThread(timeZone, timeChangeMenu);
        // The constructor does not set the daylight flag, so this call sets it and writes the
        // first text before the worker's first tick.
        mTimeThread.updateTimeZone(timeZone);
        mTimeThread.start();

        timeChangeMenu.getItems().addAll(
                addTimeZoneMenu(TimeZone.getDefault().getID(), "timezone_local"),
                addTimeZoneMenu("GMT", "timezone_gmt"));
        // Only an ID matching one of the two items gets checked; any other zone leaves both items
        // unchecked.
        updateSelectedTimeZoneMenuItem(timeZone.getID());
    }

    private MenuItem addTimeZoneMenu(String timezoneId, String labelId)
    {
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        RadioMenuItem menuItem = new RadioMenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding(labelId));
        // The TimeZone is resolved once when the item is built, and the action captures it.
        menuItem.setOnAction(action -> mEdgeContext.setTimeZone(timeZone));
        menuItem.setToggleGroup(mToggleGroup);

        mRadioMenuMap.put(timezoneId, menuItem);

        return menuItem;
    }

    private void updateSelectedTimeZoneMenuItem(String timeZoneId)
    {
        RadioMenuItem radioMenuItem = mRadioMenuMap.get(timeZoneId);
        if (radioMenuItem != null) {
            radioMenuItem.setSelected(true);
        }
    }

    @Override
    public void onEvent(Event event)
    {
        switch (event.getEventType()) {
            case TimeZoneEvent:
                TimeZoneEvent timeZoneEvent = (TimeZoneEvent) event;
                LOGGER.debug("Updating time label to: " + timeZoneEvent.getTimeZone().toString());

                mTimeThread.updateTimeZone(timeZoneEvent.getTimeZone());
                break;
            case LogoutEvent:
                // A logout stops the worker and then unsubscribes, so later time-zone events no
                // longer reach this controller.
                if (mTimeThread != null) {
                    mTimeThread.stop();
                }
                mEdgeContext.removeEventListener(this);
                break;
            default:
                LOGGER.debug("Unhandled event type: " + event.getEventType());
        }
    }

    @Override
    public List<EventType> getNotifyTypes()
    {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.TimeZoneEvent);
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }

    private static class LabelTimeThread implements Runnable
    {
        /**
         * Static, so every instance shares one formatter, and it uses whichever zone was set last
         * by any of them.
         */
        private static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        private final Menu mTimeLabel;

        private Thread mWorkerThread;
        private TimeZone mTimeZone;
        /**
         * Set only in updateTimeZone, from whether the zone is in daylight time at that moment;
         * each tick reuses it rather than checking again.
         */
        private boolean mDaylightSavings;

        LabelTimeThread(TimeZone tz, Menu timeLabel)
        {
            formatter.setTimeZone(tz);
            this.mTimeLabel = timeLabel;
            this.mTimeZone = tz;
        }

        public void start()
        {
            // A second call does nothing while a worker exists.
            if (mWorkerThread == null) {
                mWorkerThread = new Thread(this, "TimeDisplayThread");
                mWorkerThread.start();
            }
        }

        public void stop()
        {
            if (mWorkerThread != null) {
                mWorkerThread.interrupt();
                // Clearing the reference lets a later start() create a fresh thread.
                mWorkerThread = null;
            }
        }

        public void updateTimeZone(TimeZone timeZone)
        {
            this.mTimeZone = timeZone;
            if (timeZone.inDaylightTime(new Date())) {
                mDaylightSavings = true;
            } else {
                mDaylightSavings = false;
            }
            formatter.setTimeZone(mTimeZone);
            updateLabel();
        }

        @Override
        public void run()
        {
            boolean run = true;
            // The loop ends only on interruption. An interrupt during updateLabel leaves the flag
            // set, so the following sleep throws at once and the loop still ends.
            while (run) {
                try {
                    updateLabel();
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    run = false;
                }
            }
        }

        private void updateLabel()
        {
            // Wrapped in UiRunner.run because it is called from the worker thread as well as from
            // updateTimeZone. The text is the time in MM/dd/yyyy HH:mm followed by the zone's
            // short name, such as GMT.
            UiRunner.run(() ->
                    mTimeLabel.setText(formatter.format(new Date()) + " " +
                            mTimeZone.getDisplayName(mDaylightSavings, TimeZone.SHORT)));
        }
    }
}
