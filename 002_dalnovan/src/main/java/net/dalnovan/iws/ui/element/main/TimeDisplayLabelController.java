/*
 * Drives a time display with a menu for switching between the local zone and GMT. initialize reads
 * the saved zone from settings, starts a TimeDisplayTask tied to the menu, and adds two radio
 * items that share one toggle group. It then selects the item whose zone ID matches the saved
 * zone. Choosing an item only writes the setting, and TimeZoneChangedEvent passes the new zone to
 * the task. Logout stops the task and unregisters.
 */
package net.dalnovan.iws.ui.element.main;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javafx.fxml.FXML;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.TimeZoneChangedEvent;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class TimeDisplayLabelController {
    
    private static final Logger LOGGER = LogManager.getLogger(TimeDisplayLabelController.class);
    
    @FXML private Menu                        timeChangeMenu;
    
    private final ToggleGroup                 mToggleGroup  = new ToggleGroup();
    /**
     * Keyed by zone ID. If the local default ID is itself "GMT", the second put replaces the first
     * entry and only the GMT item can be selected by ID.
     */
    private final Map<String, RadioMenuItem>  mRadioMenuMap = new HashMap<>();
    private ApplicationContext                mContext;
    private TimeDisplayTask                   mTimeThread;
    
    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        TimeZone timeZone = mContext.getSettings().getTimeZone();
        mContext.register(this);
        mTimeThread = new TimeDisplayTask(timeZone, timeChangeMenu);
        mTimeThread.setTimeZone(timeZone);
        mTimeThread.start();
        timeChangeMenu.getItems().addAll(addTimeZoneMenu(TimeZone.getDefault().getID(), "timezone_local"), addTimeZoneMenu("GMT", "timezone_gmt"));
        // A saved zone whose ID matches neither key leaves both items unselected.
        updateSelectedTimeZoneMenuItem(timeZone.getID());
    }
    
    private MenuItem addTimeZoneMenu(String zoneId, String labelKey) {
        // Resolved once when the menu is built. TimeZone.getTimeZone falls back to GMT for an
        // unknown ID.
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        RadioMenuItem item;
        (item = new RadioMenuItem()).textProperty().bind(LocaleManager.bindMessage(labelKey));
        // The item changes only the stored setting. The running task is switched in
        // onTimeZoneChanged.
        item.setOnAction(event -> mContext.getSettings().setTimeZone(timeZone));
        item.setToggleGroup(mToggleGroup);
        mRadioMenuMap.put(zoneId, item);
        return item;
    }
    
    private void updateSelectedTimeZoneMenuItem(String zoneId) {
        RadioMenuItem item;
        if ((item = mRadioMenuMap.get(zoneId)) != null) {
            item.setSelected(true);
        }
    }
    
    @Subscribe
    public void onTimeZoneChanged(TimeZoneChangedEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updating time label to: " + event.getTimeZone().toString());
        }
        // Only the task changes here. The radio selection is left as the toggle group already
        // holds it.
        mTimeThread.setTimeZone(event.getTimeZone());
    }
    
    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        // Stops the display task before the controller leaves the event bus.
        if (mTimeThread != null) {
            mTimeThread.stop();
        }
        mContext.unregister(this);
    }
    
}
