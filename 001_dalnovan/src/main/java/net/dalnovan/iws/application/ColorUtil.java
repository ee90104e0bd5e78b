/*
 * Static helpers for JavaFX colors: hex text, a brightened copy that adds an offset to each 0–255
 * channel, and a black-or-white text color picked from the sum of the channels.
 */
package net.dalnovan.iws.application;

import javafx.scene.paint.Color;

public final class ColorUtil
{
  /** Color totals above this value get black text, otherwise white text */
  public static final int FONT_COLOR_FLIP = 382;
  private static final int DEFAULT_COLOR_DEVIATION = 50;

  private ColorUtil() { }

  public static String colorToHex(Color color)
  {
    return String.format("#%02X%02X%02X",
        (int)(color.getRed() * 255),
        (int)(color.getGreen() * 255),
        (int)(color.getBlue() * 255));
  }

  public static Color generateColorDeviation(int deviationValue, Color color)
  {
    int r = (int)(color.getRed() * 255);
    // A channel is raised only if the result stays below 255. With the default offset of 50, red
    // 100 becomes 150, while red 210 stays 210.
    if(r + deviationValue < 255) r += deviationValue;
    int g = (int)(color.getGreen() * 255);
    if(g + deviationValue < 255) g += deviationValue;
    int b = (int)(color.getBlue() * 255);
    if(b + deviationValue < 255) b += deviationValue;
    return Color.rgb(r, g, b);
  }

  public static Color generateColorDeviation(Color color)
  {
    return generateColorDeviation(DEFAULT_COLOR_DEVIATION, color);
  }

  public static String generateTextStyle(Color color)
  {
    String style;
    // Each channel is cut to an int before summing. For example, 200+90+100=390 is above 382 and
    // gives black.
    if(((int)(color.getRed() * 255)) + ((int)(color.getBlue() * 255)) + ((int)(color.getGreen()*255)) > FONT_COLOR_FLIP)
      style = "black";
    else
      style = "white";
    return style;
  }

}
