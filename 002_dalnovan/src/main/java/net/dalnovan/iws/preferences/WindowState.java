/*
 * Keeps a window's size, position and full-screen/maximized flags in step with a PreferenceStore,
 * keyed by the window title under the "application.ui" section. The constructor attaches listeners
 * to the stage's size, position and state properties. The bound listeners update the fields and
 * call save(), while ignoreBounds keeps size and position changes from being recorded while the
 * window is iconified, full screen or maximized. restore() loads the six saved values and applies
 * them, or a 1400x800 maximized default. Only at its end does it set the restored field, so save()
 * writes nothing before restore() has finished.
 */
package net.dalnovan.iws.preferences;

import java.util.Objects;

import javafx.stage.Screen;
import javafx.stage.Stage;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.iws.ui.element.main.MainWindow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowState {
    private static final Logger logger = LogManager.getLogger(WindowState.class);

    private PreferenceStore store;
    private WindowHolder windowProvider;

    private boolean maximized;
    private boolean fullScreen;
    private boolean iconified;

    /**
     * True while any of iconified, fullScreen or maximized is set; the four bound listeners skip
     * updates while it is set, so the fields and the store keep the last normal-window bounds.
     */
    private volatile boolean ignoreBounds;

    private double posX;
    /**
     * Value of posX before the most recent x change, kept so the y listener can take back that
     * change.
     */
    private double lastPosX;
    private double posY;
    private double width;
    private double height;

    /**
     * Set only at the end of restore(). Until then save() does nothing, so the listener events
     * fired by restore()'s own setX/setWidth calls cannot overwrite stored values halfway through
     * loading.
     */
    private boolean restored;

    /**
     * Tracks the size, position and state of a window and stores them in the preferences.
     * @param store PreferenceStore
     * @param window main window whose stage properties are listened to
     */
    public WindowState(PreferenceStore store, MainWindow window) {
        this.store = store;
        this.windowProvider = window;

        Stage stage = this.windowProvider.getStage();
        stage.widthProperty().addListener((o, oldValue, newValue) -> {
            // The stage's own state is checked as well as ignoreBounds, so only sizes of a normal
            // window are kept.
            if (!(stage.isIconified() || stage.isFullScreen() || stage.isMaximized())) {
                // A non-positive width falls back to 1400; for example, a reported 0 is stored as
                // 1400.
                double newWidth = (Double)newValue <= 0 ? 1400 : (Double)newValue;
                if (!ignoreBounds) {
                    width = newWidth;
                    save();
                }
            }
        });

        stage.heightProperty().addListener((o, oldValue, newValue) -> {
            if (!(stage.isIconified() || stage.isFullScreen() || stage.isMaximized())) {
                // Same rule as for width, with 800 as the fallback height.
                double newHeight = (Double)newValue <= 0 ? 800 : (Double)newValue;
                if (!ignoreBounds) {
                    height = newHeight;
                    save();
                }
            }
        });

        stage.xProperty().addListener((o, oldValue, newValue) -> {
            if (!(stage.isIconified() || stage.isFullScreen() || stage.isMaximized())) {
                final double newX = ((Double)newValue).doubleValue();
                if (!ignoreBounds) {
                    // x coordinate reported for a minimized window
                    if (newX == -32000D) {
                        // This branch does not save, so the stored x stays at the last normal
                        // value.
                        iconified = true;
                        ignoreBounds = true;
                    } else {
                        lastPosX = posX;
                        posX = newX;
                        save();
                    }
                }
            }
        });

        stage.yProperty().addListener((o, oldValue, newValue) -> {
            if (!(stage.isIconified() || stage.isFullScreen() || stage.isMaximized())) {
                final double newY = ((Double)newValue).doubleValue();
                if (!ignoreBounds) {
                    // y coordinate reported for a maximized window
                    if (newY == -8D) {
                        maximized = true;
                        ignoreBounds = true;
                        // Puts back the x from before the latest x change, so the position saved
                        // along with the maximized flag is the earlier normal one.
                        posX = lastPosX;
                    } else {
                        posY = newY;
                    }
                    save();
                }
            }
        });

        stage.fullScreenProperty().addListener((action, prev, next) -> {
            fullScreen = next;
            // Recomputed from all three flags, so leaving one state keeps bounds frozen while
            // another state is still set.
            ignoreBounds = iconified || fullScreen || maximized;
            save();
        });

        stage.maximizedProperty().addListener((action, prev, next) -> {
            maximized = next;
            ignoreBounds = iconified || fullScreen || maximized;
            save();
        });

        stage.iconifiedProperty().addListener((action, prev, next) -> {
            iconified = next;
            // No save here, because the iconified flag is not among the stored keys.
            ignoreBounds = iconified || fullScreen || maximized;
        });
    }

    /**
     * Reads the saved window properties and applies them to the javafx.stage.Stage.
     */
    public final void restore() {
        // Local flag, separate from the restored field. It ends false if any of the six keys is
        // missing or any value fails to parse, and that sends control to the default branch below.
        boolean restored = true;
        String key = windowProvider.getTitle();

        try {
            // Keys are the setting name plus the window title; for a title "Main" the width key is
            // "window.width.Main".
            String value = store.getString("application.ui", "window.width."+key);
            if (value != null) {
                final double width = Double.parseDouble(value);
                this.width = width <= 0 ? 1400 : width;
            } else {
                restored = false;
            }

            value = store.getString("application.ui", "window.height."+key);
            if (value != null) {
                final double height = Double.parseDouble(value);
                this.height = height <= 0 ? 800 : height;
            } else {
                restored = false;
            }
            value = store.getString("application.ui", "window.x.pos."+key);
            if (value != null) {
                this.posX = Double.parseDouble(value);
                lastPosX = posX;
            } else {
                restored = false;
            }
            value = store.getString("application.ui", "window.y.pos."+key);
            if (value != null) {
                this.posY = Double.parseDouble(value);
            } else {
                restored = false;
            }
            value = store.getString("application.ui", "window.full.screen."+key);
            if (value != null) {
                this.fullScreen = Boolean.parseBoolean(value);
                // Derived from the loaded flags, so the listeners fired when the bounds are
                // applied below leave the fields alone if the window is to be full screen or
                // maximized.
                ignoreBounds = this.fullScreen || maximized || iconified;
            } else {
                restored = false;
            }
            value = store.getString("application.ui", "window.maximized.screen."+key);
            if (value != null) {
                this.maximized = Boolean.parseBoolean(value);
                ignoreBounds = this.fullScreen || maximized || iconified;
            } else {
                restored = false;
            }
        } catch (NumberFormatException e) {
            restored = false;
        }

        Stage stage = windowProvider.getStage();
        if (restored) {
            boolean available = true;
            // If no screen's visual bounds contain the saved top-left point, the window is moved
            // to (8,8) and keeps its size. For example, a saved (5000,100) with a single 1920x1080
            // screen at the origin becomes (8,8).
            for (Screen screen : Screen.getScreens()) {
                if (screen.getVisualBounds().contains(posX, posY)) {
                    available = false;
                    break;
                }
            }
            if (available) {
                posX = 8;
                posY = 8;
                logger.warn("Previously saved window origin was off-screen, moving to upper left.");
            }
            if (logger.isInfoEnabled()) {
                logger.info("Restoring "+toString());
            }
            // The normal bounds are applied first, and full screen or maximized is then set on top
            // of them.
            stage.setX(posX);
            stage.setY(posY);
            stage.setWidth(width);
            stage.setHeight(height);
            logger.debug("Set coordinates");

            if (fullScreen) {
                stage.setFullScreen(true);
                logger.debug("Set Fullscreen");
            } else if (maximized && !OSValidator.isMac()) {
                stage.setMaximized(true);
                logger.debug("Set Maximized");
            } else if (maximized) {
                maximized = false;
                ignoreBounds = iconified || fullScreen || maximized;
            }
        } else {
            if (logger.isWarnEnabled()) {
                logger.warn("No saved screen position, maximizing for "+key);
            }

            // Default path when anything was missing or unreadable: a 1400x800 window at (50,50),
            // then maximized.
            stage.setX(50);
            stage.setY(50);
            stage.setWidth(1400);
            stage.setHeight(800);
            stage.setFullScreen(false);
            stage.setMaximized(true);
        }

        // Set on both paths, which enables save() from here on.
        this.restored = true;
    }

    private void save() {
        // Also requires a positive size, so an instance whose width or height field is still 0
        // writes nothing.
        if (restored && width > 0 && height > 0) {
            String key = windowProvider.getTitle();
            // All six keys are written together in Java's default string form, such as "1400.0" or
            // "true", which restore() reads back with parseDouble and parseBoolean.
            store.setString("application.ui", "window.full.screen."+key, ""+fullScreen);
            store.setString("application.ui", "window.width."+key, ""+width);
            store.setString("application.ui", "window.height."+key, ""+height);
            store.setString("application.ui", "window.x.pos."+key, ""+posX);
            store.setString("application.ui", "window.y.pos."+key, ""+posY);
            store.setString("application.ui", "window.maximized.screen."+key, ""+maximized);
        }
    }

    @Override
    public String toString() {
        // Used for the restore log line; %.0f rounds the coordinates to whole numbers.
        return String.format("Window %s X,Y(%.0f,%.0f) WxH(%.0f,%.0f) %s", windowProvider.getTitle(),
            posX, posY, width, height, (fullScreen ? "Full screen" : maximized ? "Maximized" : ""));
    }

    @Override
    public int hashCode() {
        return Objects.hash(posX, posY, width, height, fullScreen, maximized, windowProvider.getTitle());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WindowState) {
            WindowState ws = (WindowState)o;
            if (fullScreen == ws.fullScreen) {
                if (maximized == ws.maximized) {
                    if (height == ws.height && width == ws.width) {
                        if (windowProvider.getTitle().equals(ws.windowProvider.getTitle())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
