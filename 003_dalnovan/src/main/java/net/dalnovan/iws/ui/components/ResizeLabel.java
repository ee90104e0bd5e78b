package net.dalnovan.iws.ui.components;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ResizeLabel extends Label {

  private static final int MIN_FONT_SIZE = 7;
  private Font mOriginalFont;

  public ResizeLabel() {
    super();
    setup();
  }

  public ResizeLabel(String text) {
    super(text);
    setup();
  }

  public ResizeLabel(String text, Node graphic) {
    super(text, graphic);
    setup();
  }

  protected void setup() {

    widthProperty().addListener((observable, oldValue, newValue) -> {
      // Recalculate the font size for the new width.
      String style = sanitizedStyle();
      setStyleResizable(style);
    });

    // The fitted size is only dropped here; a new one is computed on the next width change.
    textProperty().addListener((observable, oldValue, newValue) -> {
      // Allows for text to pass
      // width when new text set.
      setStyle(sanitizedStyle());
    });
  }

  /**
   * Removes the font size settings in style string.
   *
   * @return Style string with font size removed.
   */
  private String sanitizedStyle() {

    String styleStr;
    String search = "-fx-font-size";
    int index = getStyle().indexOf(search);

    if (index < 0) {
      // Font size style string not present
      styleStr = getStyle();
    } else {
      // Removes only the first -fx-font-size declaration through its ';'. Example: "-fx-text-fill:
      // red; -fx-font-size: 12.0;" becomes "-fx-text-fill: red; ".
      int endIndex = getStyle().substring(index).indexOf(';');
      String remove;
      if (endIndex < 0) {
        // End of style string is font size style call
        remove = getStyle().substring(index);
      } else {
        // Remove font size style string
        remove = getStyle().substring(index, index + endIndex + 1);
      }
      styleStr = getStyle().replace(remove, "");
    }

    return styleStr;
  }

  /**
   * Calculates best font size to fit width of label
   *
   * Assumes font size will not decrease below min font
   * size. 
   *
   * @return fontSize size of font that will fit the label
   */
  private double calculateFontSize() {

    if (mOriginalFont == null) {
      // Captured once, so later font changes are ignored and every fit starts from this size.
      mOriginalFont = getFont();
    }
    Text text = new Text(this.getText());
    text.setFont(mOriginalFont);
    double fontSize = mOriginalFont.getSize();

    if (getWidth() > 0) {
      // Skip shrinking while the width is still 0 on creation
      while ((getWidth() < text.getLayoutBounds().getWidth())
          && (fontSize > MIN_FONT_SIZE)) {
        // Stops once the size is at or below MIN_FONT_SIZE, so it can end up to 0.25 under it,
        // e.g. 7.1 to 6.85.
        fontSize -= .25;
        Font font = new Font(mOriginalFont.getName(), fontSize);
        text.setFont(font);
      }
    }

    return fontSize;
  }

  /**
   * Sets style with a font size fitting the label width
   *
   * @param style Style string to apply to label
   */
  public void setStyleResizable(String style) {
    // The size is prepended, so a -fx-font-size left in style comes later and overrides it; pass a
    // sanitized style.
    super.setStyle("-fx-font-size: " + calculateFontSize()
            + "; " + style);
  }
}
