/*
 * Blinks the title bar of an expand bar between a base color and a darker shade, as a
 * BlinkListener driven by turnOn and turnOff calls, and restores the default look on dispose.
 * Setting the color property computes the on, off and text colors and picks the header icon. It
 * then reapplies whichever state was last entered, so a color change shows at once. The state
 * field records the last call, and the listener reads it to decide which look to reapply.
 */
package net.dalnovan.iws.ui.element.incident;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.blink.BlinkListener;

class ExpandBarBlinker implements BlinkListener {

    private final TitledPane titledPane;
    private final IncidentExpandBarController controller;
    private final String completeIconPath;
    private final String defaultIconPath;
    /**
     * The style strings below are null until this property is first set, so set a color before
     * blinking starts.
     */
    private ObjectProperty<RgbColor> color = new SimpleObjectProperty<>();
    private BlinkState state = BlinkState.OFF;
    private String offColor;
    private String onColor;
    private String textColor;

    public ExpandBarBlinker(
            TitledPane titledPane,
            IncidentExpandBarController controller,
            String completeIconPath,
            String defaultIconPath
    ) {
        this.titledPane = titledPane;
        this.controller = controller;
        this.completeIconPath = completeIconPath;
        this.defaultIconPath = defaultIconPath;
        color.addListener((ob, ov, nv) -> {
            // The darkened shade is the off color and the base color the on color. Text and arrow
            // get a contrasting color so they stay readable on the on color.
            final Color baseColor = Color.rgb(nv.getRed(), nv.getGreen(), nv.getBlue());
            final Color darkenColor = ColorStyles.darken(baseColor);

            offColor = ColorStyles.toHex(darkenColor);
            onColor = ColorStyles.toHex(baseColor);
            textColor = ColorStyles.contrastTextColor(baseColor);
            // A light base color gets the complete icon and a dark one the default icon.
            if (ColorStyles.isLight(baseColor)) {
                controller.setIcon(new Image(this.completeIconPath));
            } else {
                controller.setIcon(new Image(this.defaultIconPath));
            }

            // Reapplying the current state puts the new colors on the header straight away instead
            // of waiting for the next blink.
            switch (state) {
                case ON:
                    this.turnOn();
                    break;
                case OFF:
                    this.turnOff();
                    break;
                // In the COMPLETE state, dispose clears every style and resets the icon to the
                // complete icon, overriding the choice made just above.
                case COMPLETE:
                    this.dispose();
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled blinker state: " + state);
            }
        });
    }

    public final ObjectProperty<RgbColor> getColorProperty() {
        return color;
    }

    @Override
    public void turnOn() {
        state = BlinkState.ON;
        final String onStyle = "-fx-background-color: " + onColor;

        // lookup returns null when no node matches, for example before the pane's skin has built
        // its title region, so each style is applied only when the node exists.
        Node titledPaneNode = titledPane.lookup(".title");
        if (titledPaneNode != null) {
            titledPaneNode.setStyle(onStyle);
        }

        Node titleLabelNode = titledPane.lookup("#expandBarTitleLabel");
        if (titleLabelNode != null) {
            titleLabelNode.setStyle("-fx-text-fill: " + textColor);
        }

        Node arrowButtonNode = titledPane.lookup(".title > .arrow-button .arrow");
        if (arrowButtonNode != null) {
            arrowButtonNode.setStyle("-fx-background-color: " + textColor);
        }
    }

    @Override
    public void turnOff() {
        state = BlinkState.OFF;
        // Only the title background changes here. The label text and arrow keep the contrast color
        // set by the last turnOn.
        final String offStyle = "-fx-background-color: " + offColor;

        Node titledPaneNode = titledPane.lookup(".title");
        if (titledPaneNode != null) {
            titledPaneNode.setStyle(offStyle);
        }
    }

    @Override
    public void dispose() {
        // Passing null to setStyle clears the inline styles, so the title, label and arrow fall
        // back to their stylesheet look.
        state = BlinkState.COMPLETE;
        Node titledPaneNode = titledPane.lookup(".title");
        if (titledPaneNode != null) {
            titledPaneNode.setStyle(null);
        }

        Node titleLabelNode = titledPane.lookup("#expandBarTitleLabel");
        if (titleLabelNode != null) {
            titleLabelNode.setStyle(null);
        }

        Node arrowButtonNode = titledPane.lookup(".title > .arrow-button .arrow");
        if (arrowButtonNode != null) {
            arrowButtonNode.setStyle(null);
        }
        controller.setIcon(new Image(completeIconPath));
    }
}
